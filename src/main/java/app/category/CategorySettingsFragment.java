/*
 * Dialog that lets the user pick a group for a Category passed in its argument bundle, by tapping
 * one of twenty views in an inflated layout. The constructor reads the category from the args,
 * inflates the layout, sets the title, and attaches click listeners to each item view and to the
 * cancel button. An item click writes the tapped view's tag into the category's group and sends an
 * OK event. Cancel sends a cancel event carrying the original args. Either path then dismisses the
 * dialog.
 */
package app.category;

import com.mellelor.pos.R;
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
      R.id.category_color_1, R.id.category_color_2, R.id.category_color_3, R.id.category_color_4, R.id.category_color_5, R.id.category_color_6, R.id.category_color_7, R.id.category_color_8,
      R.id.category_color_9, R.id.category_color_10, R.id.category_color_11, R.id.category_color_12, R.id.category_color_13, R.id.category_color_14, R.id.category_color_15, R.id.category_color_16,
      R.id.category_color_17, R.id.category_color_18, R.id.category_color_19, R.id.category_color_20
  };

  /**
   * Null when the args hold no object under the key or hold a non-Category value; selection
   * changes this object in place.
   */
  private final Category categorySettings;

  public CategorySettingsFragment(Context context, Bundle args) {
    super();
    setId(R.id.category_settings_dialog);
    // A missing bundle becomes an empty one, so later getArgs and putAll calls need no null check.
    setArgs(args == null ? new Bundle() : args);
    Serializable serializable = getArgs().getSerializable("arg_category_settings");
    this.categorySettings = serializable instanceof Category ? (Category) serializable : null;
    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_category_settings, null, false);
    TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
    if (title != null) {
      title.setText(R.string.title_category_color);
    }
    View root = dialogView;
    // Ids missing from the layout are skipped; every view that is found shares the same handler,
    // so only the clicked view's tag tells the items apart.
    for (int id : ITEM_IDS) {
      View item = root.findViewById(id);
      if (item != null) {
        item.setOnClickListener((view) -> { onCategoryClicked(this, view); });
      }
    }
    View cancel = root.findViewById(R.id.dialog_result_cancel);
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
    sendEvent(R.id.dialog_result_cancel, getArgs());
    runOnDismiss();
  }

  /**
   * With no category in the args, the dialog closes without sending any result event.
   */
  private final void selectCategory(View view) {
    Category it = this.categorySettings;
    if (it == null) {
      runOnDismiss();
      return;
    }
    Object tag = view.getTag();
    // A view with no tag clears the group to null; a tag of Integer 5 would become the group "5".
    it.setGroup(tag != null ? tag.toString() : null);
    Bundle result = new Bundle();
    result.putAll(getArgs());
    // All incoming args are copied first, then the category key is overwritten, so the receiver
    // gets its other args back with the updated category.
    result.putSerializable("arg_category_settings", it);
    sendEvent(R.id.dialog_result_ok, result);
    runOnDismiss();
  }

  private static final class Companion {
    private Companion() {
    }
  }
}
