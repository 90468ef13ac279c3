package app.category;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.dialog4.BaseDialog;
import app.model.Category;

import java.io.Serializable;

public final class CategorySettingsFragment extends BaseDialog {

  private static final Companion Companion = new Companion();

  public static final int SPAN_COUNT = 8;
  // Clickable views; the tag of the clicked view is stored on the category settings.
  private static final int[] ITEM_IDS = {
      2131361971, 2131361982, 2131361984, 2131361985, 2131361986, 2131361987, 2131361988, 2131361989,
      2131361990, 2131361972, 2131361973, 2131361974, 2131361975, 2131361976, 2131361977, 2131361978,
      2131361979, 2131361980, 2131361981, 2131361983
  };

  private final Category categorySettings;

  public CategorySettingsFragment(Context context, Bundle args) {
    super();
    setId(2131362232);
    // A null args becomes an empty Bundle, so the getArgs() reads and copies below never see null.
    setArgs(args == null ? new Bundle() : args);
    Serializable serializable = getArgs().getSerializable("arg_category_settings");
    // A missing or non-Category value leaves this null, and every item click then only dismisses.
    this.categorySettings = serializable instanceof Category ? (Category) serializable : null;
    View dialogView = LayoutInflater.from(context).inflate(2131558579, null, false);
    TextView title = (TextView) dialogView.findViewById(2131362299);
    if (title != null) {
      title.setText(2131953161);
    }
    View root = dialogView;
    // Every listed view present in the layout gets the same listener; ids not found are skipped.
    for (int id : ITEM_IDS) {
      View item = root.findViewById(id);
      if (item != null) {
        item.setOnClickListener((view) -> { onCategoryClicked(this, view); });
      }
    }
    View cancel = root.findViewById(2131362225);
    if (cancel != null) {
      cancel.setOnClickListener((view) -> { onCancelClicked(this, view); });
    }
    setView(dialogView);
  }

  private static final void onCancelClicked(CategorySettingsFragment fragment, View view) {
    fragment.cancel();
  }

  private static final void onCategoryClicked(CategorySettingsFragment fragment, View view) {
    fragment.selectCategory(view);
  }

  private final void cancel() {
    // Cancel passes the original args on unchanged.
    sendEvent(2131362225, getArgs());
    runOnDismiss();
  }

  /**
   * The clicked view's tag string becomes the group; an untagged view sets the group to null.
   */
  private final void selectCategory(View view) {
    Category it = this.categorySettings;
    if (it == null) {
      runOnDismiss();
      return;
    }
    Object tag = view.getTag();
    it.setGroup(tag != null ? tag.toString() : null);
    Bundle result = new Bundle();
    // Copying the args first keeps the caller's other keys; only the category entry is replaced.
    result.putAll(getArgs());
    result.putSerializable("arg_category_settings", it);
    sendEvent(2131362229, result);
    runOnDismiss();
  }

  private static final class Companion {
    private Companion() {
    }
  }
}
