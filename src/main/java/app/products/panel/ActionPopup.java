package app.products.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellelor.pos.R;

import java.util.ArrayList;
import java.util.List;

// ActionPopup class manages a popup menu with actions
public class ActionPopup {

    // Listener interface for handling action selection
    public interface ActionListener {
        void onActionSelected(int actionId);
    }

    // Enum defining possible actions
    public enum Action {
        PRINT,
        SHARE,
        RETURN
    }

    // ListView to display actions
    private ListView list;
    // Adapter for list items
    private ActionAdapter adapter;
    // PopupWindow to display the menu
    private PopupWindow popup;
    // Button that triggers the popup
    private ImageButton button;

    // Listener for action selection events
    private ActionListener listener;

    // Icon resources for open and closed states
    private int openedIcon;
    private int closedIcon;

    // Constructor initializes the popup menu
    public ActionPopup(Context context, List<ActionInfo> infos, ImageButton actionButton) {
        button = actionButton;

        // Inflate popup layout
        ViewGroup popupContent = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.popup_action_list, null, false);

        // The inflated root itself is the list, so the layout's root view must be a ListView or
        // this cast throws.
        list = (ListView) popupContent;
        // The adapter must exist before the PopupWindow is built, because measureContentWidth
        // reads it.
        adapter = new ActionAdapter(context, infos);

        // Set icons for button states
        closedIcon = R.drawable.ic_actions_closed;
        openedIcon = R.drawable.ic_actions_opened;

        // Create popup window
        popup = new PopupWindow(popupContent,
                measureContentWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable means a tap outside or the back key closes the popup,
        // which runs onDismiss.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setElevation(20);
        popup.setOutsideTouchable(true);

        // Every way of closing goes through here, so the closed icon is restored in one place
        // rather than in each close path.
        popup.setOnDismissListener(() -> onDismiss());

        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                onItemClick(parent, view, position, id));

        button.setOnClickListener(b -> onButtonClick(b));
    }

    // Measures and returns the width needed for popup content
    private int measureContentWidth() {
        int maxWidth = 0;

        // With no items the width stays 0.
        for (int i = 0; i < adapter.getCount(); ++i) {
            // A null convertView gives each row a fresh view. measure(0, 0) is UNSPECIFIED in both
            // directions, so each row reports its natural width.
            View itemView = adapter.getView(i, null, list);
            itemView.measure(0, 0);
            int measuredWidth = itemView.getMeasuredWidth();
            if (measuredWidth > maxWidth) {
                maxWidth = measuredWidth;
            }
        }

        return maxWidth;
    }

    // Creates ActionInfo based on action type
    public static ActionInfo getActionInfo(Action action) {
        ActionInfo info;
        switch (action) {
            case SHARE:
                info = new ActionInfo(R.id.action_share, R.string.action_label_share, R.drawable.ic_action_share);
                break;
            case RETURN:
                info = new ActionInfo(R.id.action_return, R.string.action_label_return, R.drawable.ic_action_return);
                break;
            default:
                info = new ActionInfo(R.id.action_print, R.string.action_label_print, R.drawable.ic_action_print);
                break;
        }
        return info;
    }

    // Called when popup is dismissed
    private void onDismiss() {
        list.scheduleLayoutAnimation();
        button.setImageResource(closedIcon);
    }

    // Handles item click events
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The id is what getItemId returned, the entry's action id, not the row position.
            int actionId = (int) id;
            listener.onActionSelected(actionId);
        }
        // The popup closes after a pick even when no listener is set.
        popup.dismiss();
    }

    // Shows the popup menu
    private void showPopup() {
        popup.showAsDropDown(button, 0, 0, Gravity.END);
        button.setImageResource(openedIcon);
    }

    // Handles button click events
    private void onButtonClick(View button) {
        // The popup is shown on a later pass of the button's message queue, after this click has
        // been handled.
        button.post(() -> showPopup());
    }

    // Updates the list of items in popup
    public void setItems(List<ActionInfo> items) {
        // The popup width is re-measured for the new items.
        adapter.clear();
        adapter.addAll(items);
        // Keep the id lookup list in step with the shown items
        adapter.items.clear();
        adapter.items.addAll(items);
        popup.setWidth(measureContentWidth());
    }

    // Sets the listener for action selection
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    // Adapter class for displaying actions in the popup
    private static class ActionAdapter extends ArrayAdapter<ActionInfo> {

        /**
         * This mirrors the ArrayAdapter's own list in the same order, because getItemId reads it
         * by position. Both lists must change together, as setItems does.
         */
        private ArrayList<ActionInfo> items = new ArrayList<>();

        // Constructor initializes the adapter with items
        ActionAdapter(@NonNull Context context, List<ActionInfo> list) {
            super(context, R.layout.item_action_popup, list);
            items.addAll(list);
        }

        @Override
        public long getItemId(int position) {
            // A position past the end of items throws IndexOutOfBoundsException.
            return items.get(position).getActionId();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_action_popup, parent, false);
            } else {
                view = convertView;
            }

            ActionInfo info = getItem(position);
            // A null entry leaves a recycled row showing its previous icon and text.
            if (info != null) {
                ImageView imageView = view.findViewById(R.id.imageView);
                imageView.setImageResource(info.getIconResId());
                TextView textView = view.findViewById(R.id.textView);
                textView.setText(info.getText());
            }

            view.measure(0, 0);

            return view;
        }
    }
}
