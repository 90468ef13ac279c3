/*
 * Shows a list of settings rows in a RecyclerView, picking one of four row layouts and holders for
 * each item. getItemViewType turns each item's ItemType into its ordinal, onCreateViewHolder maps
 * that ordinal back to a holder, and onBindViewHolder hands the item to that holder's bind. Text
 * row holders forward clicks to the ItemClickListener given to the adapter, while checkbox rows
 * write the new state straight into their CheckBoxSetting. The adapter keeps the Context of the
 * last parent it inflated into, and bindItem uses it for logging.
 */
package com.mellelor.pos.settings;

import listeners.ItemClickListener;
import ui.ItemType;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are held raw and cast to BaseSetting on read, so every element must be a BaseSetting whose
 * type has a case in onCreateViewHolder.
 */
public class SettingsAdapter extends RecyclerView.Adapter {
    final String TAG = SettingsAdapter.class.getName();
    private ArrayList items;
    private final ItemClickListener listener;

    /**
     * Set in onCreateViewHolder, so it is null until the first holder has been created, and
     * bindItem relies on that having happened.
     */
    private Context context;

    public SettingsAdapter(List list, ItemClickListener listener) {
        // Copies the passed list, so later changes to the caller's list do not reach the adapter;
        // setItems, by contrast, keeps the given list itself.
        items = new ArrayList(list);
        this.listener = listener;
    }

    /**
     * Looks up the item at the position, logs its resolved title and hands it to the holder's
     * bind; the item must be of the class that holder's bind casts to.
     */
    public void bindItem(BaseViewHolder baseViewHolder, int position) {
        BaseSetting baseSetting = (BaseSetting) items.get(position);
        Log.d(TAG, "onBindViewHolder: " + context.getString(baseSetting.getTitleRes()));

        baseViewHolder.bind(baseSetting);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here because bindItem needs it for getString and has no parent
        // view of its own.
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;

        // viewType is the ordinal returned by getItemViewType and is turned back into an ItemType;
        // an ItemType with no case here reaches the default and throws.
        switch (ItemType.values()[viewType]) {
            case Header:
                itemView = inflater.inflate(R.layout.fptr_settings_header, parent, false);
                return new HeaderViewHolder(itemView);
            case CheckBox:
                itemView = inflater.inflate(R.layout.fptr_option_item_checkbox, parent, false);
                return new CheckBoxViewHolder(itemView);
            // ComposeTextItem and SimpleTextItem share one layout but use different holders: the
            // compose holder fills in values and handles long clicks, while the simple one shows
            // only the title.
            case ComposeTextItem:
                itemView = inflater.inflate(R.layout.fptr_option_item_text, parent, false);
                return new ComposeTextViewHolder(itemView, listener);
            case SimpleTextItem:
                itemView = inflater.inflate(R.layout.fptr_option_item_text, parent, false);
                return new SimpleTextViewHolder(itemView, listener);
            default:
                throw new IllegalStateException("Unexpected value: " + viewType);
        }
    }

    /**
     * Keeps the given list by reference rather than copying it, and does not notify the
     * RecyclerView of the change.
     */
    public void setItems(ArrayList arrayList) {
        items = arrayList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type code that onCreateViewHolder decodes, so the same ItemType
        // always gets the same holder class.
        return ((BaseSetting) items.get(position)).getType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder) viewHolder, position);
    }

    /**
     * Section title row; a setting that is not visible collapses it with GONE, so it takes no
     * space.
     */
    public static class HeaderViewHolder extends BaseViewHolder {
        public TextView title;

        public HeaderViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.settings_header_title);
            title.setClickable(false);
        }

        @Override
        public void bind(BaseSetting baseSetting) {
            title.setText(baseSetting.getTitleRes());
            title.setVisibility(baseSetting.isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    public static class CheckBoxViewHolder extends BaseViewHolder {
        public CheckBox checkBox;
        public TextView subtitle;
        public TextView title;

        public CheckBoxViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.text);
            subtitle = view.findViewById(R.id.textHint);
            checkBox = view.findViewById(R.id.checkBox);
        }

        /**
         * Writes the toggled state back into the setting, so the model keeps the checkbox value
         * when the row is rebound.
         */
        private static void onCheckChanged(BaseSetting baseSetting, CompoundButton compoundButton, boolean z) {
            ((CheckBoxSetting) baseSetting).setChecked(z);
        }

        @Override
        public void bind(BaseSetting baseSetting) {
            CheckBoxSetting checkBoxSetting = (CheckBoxSetting) baseSetting;
            title.setText(baseSetting.getTitleRes());
            if (checkBoxSetting.hasSubtitle()) {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(baseSetting.getSubtitleId());
            } else {
                subtitle.setVisibility(View.GONE);
            }

            // detach the previous item's listener so setChecked does not change that item
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkBoxSetting.isChecked());
            checkBox.setClickable(true);

            // The lambda captures this bind's setting, so after recycling, a toggle changes only
            // the item currently shown.
            checkBox.setOnCheckedChangeListener((compoundButton, z) -> onCheckChanged(baseSetting, compoundButton, z));
        }
    }

    /**
     * Row whose title and subtitle can be formatted with a value: the list appearance title from
     * LibUtils, a stored preference, or the setting's own value.
     */
    public static class ComposeTextViewHolder extends BaseViewHolder {
        Context context;
        TextView title;
        TextView subtitle;

        public ComposeTextViewHolder(View view, ItemClickListener itemClickListener) {
            super(view);

            title = view.findViewById(R.id.text);
            subtitle = view.findViewById(R.id.textHint);
            subtitle.setVisibility(View.GONE);

            context = view.getContext();
            setListener(itemClickListener);
        }

        /**
         * Click and long click pass the bound setting to the listener set in the constructor; the
         * long-click result decides whether the event counts as consumed.
         */
        private void onClick(TextSetting textSetting, View view) {
            listener.onItemClick(textSetting);
        }

        private boolean onLongClick(TextSetting textSetting, View view) {
            return listener.onItemLongClick(textSetting);
        }

        @Override
        public void bind(BaseSetting baseSetting) {
            TextSetting textSetting = (TextSetting) baseSetting;
            // Without a value, the title and subtitle resources are shown as plain text; with one,
            // they are used as format strings that take that value.
            if (textSetting.hasValue()) {
                SharedPreferences preferences = LibApp.getPreferences();

                // getText acts as a key here, and this one key takes its argument from LibUtils
                // instead of from preferences.
                if ("list_apperance_type".equals(textSetting.getText())) {
                    String string = context.getString(LibUtils.getListAppearanceTitleRes());
                    title.setText(context.getString(textSetting.getTitleRes(), string));
                    if (textSetting.hasSubtitle()) {
                        subtitle.setVisibility(View.VISIBLE);
                        subtitle.setText(context.getString(textSetting.getSubtitleId(), string));
                    } else {
                        subtitle.setVisibility(View.GONE);
                    }
                } else if (textSetting.getValue() instanceof String) {
                    String stringFromPreference;
                    // Without a preference key, the setting's value is shown directly; with a key,
                    // the stored preference string is used, and the setting's value is the default
                    // when the key is absent.
                    if (textSetting.getText() == null) {
                        stringFromPreference = (String) textSetting.getValue();
                    } else {
                        stringFromPreference = preferences.getString(textSetting.getText(), (String) textSetting.getValue());
                    }
                    title.setText(context.getString(textSetting.getTitleRes(), stringFromPreference));
                    if (textSetting.hasSubtitle()) {
                        subtitle.setVisibility(View.VISIBLE);
                        subtitle.setText(context.getString(textSetting.getSubtitleId(), stringFromPreference));
                    } else {
                        subtitle.setVisibility(View.GONE);
                    }
                }
            } else {
                title.setText(textSetting.getTitleRes());
                if (textSetting.hasSubtitle()) {
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(textSetting.getSubtitleId());
                } else {
                    subtitle.setVisibility(View.GONE);
                }
            }
            // Listeners are replaced on every bind, so a recycled row reports the setting it now
            // shows.
            itemView.setClickable(true);
            itemView.setOnClickListener(view -> onClick(textSetting, view));
            itemView.setOnLongClickListener(view -> onLongClick(textSetting, view));
        }
    }

    /**
     * Title-only row; the subtitle view is hidden once at creation, and bind never shows it.
     */
    public static class SimpleTextViewHolder extends BaseViewHolder {
        public TextView subtitle;
        public TextView title;

        public SimpleTextViewHolder(View view, ItemClickListener itemClickListener) {
            super(view);

            title = view.findViewById(R.id.text);
            subtitle = view.findViewById(R.id.textHint);
            subtitle.setVisibility(View.GONE);

            setListener(itemClickListener);
        }

        private void onClick(BaseSetting baseSetting, View view) {
            // A null listener turns clicks into a no-op.
            if (listener != null) {
                listener.onItemClick(baseSetting);
            }
        }

        @Override
        public void bind(BaseSetting baseSetting) {
            title.setText(baseSetting.getTitleRes());
            itemView.setClickable(true);
            itemView.setOnClickListener(view -> onClick(baseSetting, view));
        }
    }

    /**
     * Common base for the row holders; the listener is set through setListener, which the text
     * holders call in their constructors, while the header and checkbox holder constructors leave
     * it null.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        ItemClickListener listener;

        public BaseViewHolder(View view) {
            super(view);
        }

        public abstract void bind(BaseSetting baseSetting);

        public void setListener(ItemClickListener itemClickListener) {
            listener = itemClickListener;
        }
    }
}
