/*
 * Lets the user reorder categories by dragging, pick each category's color group in a settings
 * dialog, and check which categories are shown. Category names and settings come from saved state
 * or the launching intent, and settings fall back to LibCache. CategoryAdapter pairs each name
 * with a Category setting and keeps the row order. FilterState tracks the hidden names and the
 * show-hidden switch against their starting values. Checkbox changes and dialog results are saved
 * to LibCache as they happen, and refreshViews recomputes the all-categories header from the
 * adapter's settings. Both exits reload products in the background when FilterState reports a
 * change.
 */
package com.mellelor.pos;

import app.category.CategorySettingsFragment;
import app.model.Category;
import app.products.panel.HolderBinder;
import app.products.panel.IndexListener;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import printer2.LibCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Screen to reorder the categories, choose their color group and which ones are shown.
 */
public class ActCategories extends BaseDialogActivity implements View.OnClickListener,
        HolderBinder {

    private ArrayList categories; // To save the retrieved category names
    /**
     * Replaced by a copy of the adapter's list on each refreshViews, so it is what
     * onSaveInstanceState stores and what FilterState.applyToAll reads.
     */
    private ArrayList settings; // To save the settings for the categories

    /**
     * Represents all categories at once: it is enabled only when every setting is enabled, and it
     * holds the group they all share or category_default; the apply-all button passes it to the
     * dialog.
     */
    private Category newCategory;

    private ImageButton colorButton;
    private CheckBox selectAllBox;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;

    private ItemTouchHelper touchHelper;

    /**
     * Built in onCreate from the show-hidden preference and LibCache's hidden names; saveSettings
     * writes its hidden set back.
     */
    FilterState filterState;
    private SwitchCompat showHiddenSwitch;

    /**
     * Writes the adapter's settings and the hidden name set to LibCache; only the adapter is
     * null-checked, so filterState must already exist when this runs.
     */
    private void saveSettings() {
        if (null != adapter) {

            LibCache.saveCategorySettings(adapter.getSettings());

        }

        LibCache.saveHiddenCategories(filterState.hiddenNames);
    }

    /**
     * Rebuilds the header row from the adapter's current settings and also replaces the settings
     * field with a copy of that list; runs at the end of onCreate, after each row toggle and after
     * each accepted dialog.
     */
    private void refreshViews() {

        // 1. Update the main category
        settings = new ArrayList(adapter.getSettings());
        if (settings.size() > 0) {

            // Copies each flag and stops at the first disabled one, so newCategory ends up enabled
            // only if every setting is; [true, false, true] leaves it false.
            for (int i = 0; i < settings.size(); i++) {

                newCategory.setEnabled(((Category) settings.get(i)).isEnabled());
                if (!((Category) settings.get(i)).isEnabled()) {

                    break;
                }
            }

            selectAllBox.setChecked(newCategory.isEnabled());

            // 1.1. Use the group shared by all categories, or the default one
            String temp = ((Category) settings.get(0)).getGroup();
            newCategory.setGroup(temp);
            // Compares each group with the previous one; a single mismatch, as in groups a, a, b,
            // switches to category_default and stops, otherwise the shared group remains.
            for (int i = 1; i < settings.size(); i++) {

                if (!TextUtils.equals(temp, ((Category) settings.get(i)).getGroup())) {

                    newCategory.setGroup("category_default");
                    break;
                }
                newCategory.setGroup(((Category) settings.get(i)).getGroup());
                temp = ((Category) settings.get(i)).getGroup();
            }

            // set the color using the new category group name
            int resourceId = LibUtils.getResourceId(
                    newCategory.getGroup(), "color");
            if (resourceId == 0) {

                // If the resource is not a valid one, the default is set
                // instead
                resourceId = LibUtils.getResourceId(
                        "category_default", "color");
            }

            int background = resourceId;
            colorButton.setImageResource(background);
        } else {

            // With no settings the header is unchecked and shows the default group's color.
            newCategory.setEnabled(false);
            newCategory.setGroup("category_default");

            selectAllBox.setChecked(newCategory.isEnabled());

            // set the color using the new category group name
            colorButton.setImageResource(LibUtils.getResourceId(
                    newCategory.getGroup(), "color"));
        }
    }

    /**
     * Reloads products in the background only when FilterState reports a change; the category
     * settings themselves are written separately by saveSettings.
     */
    private void saveIfChanged() {

        if (filterState.hasChanges()) {

            (new SaveTask()).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_categories);

        // Runs before the LibCache reads below, which supply the fallback settings and the hidden
        // set.
        LibCache.init(this, LibUtils.getClient());

        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Saved state wins over intent extras, so a recreated screen uses the lists stored by
        // onSaveInstanceState rather than the ones it was opened with.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        if (state != null) {

            categories =
                    (ArrayList) state.getSerializable("arg_categories");
            settings =
                    (ArrayList) state.getSerializable("arg_category_settings");
        }

        // Missing names give an empty list and so no rows; missing settings are taken from
        // LibCache.
        if (categories == null) {
            categories = new ArrayList();
        }

        if (settings == null) {
            settings = new ArrayList(LibCache.getCategorySettings());
        }


        // The preference defaults to true; the set LibCache returns is kept by FilterState and
        // edited in place.
        filterState = new FilterState(LibApp.getPreferences().getBoolean("show_items_from_hidden_categories", true), LibCache.getHiddenCategories());

        newCategory = new Category(getString(R.string.all_categories));

        colorButton = findViewById(R.id.actCategoryApplyAll);

        selectAllBox = findViewById(R.id.actCategorySelectAll);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider_category);

        // Draws the divider drawable under every row; see DividerDecoration.
        recyclerView.addItemDecoration(new CategoryAdapter.DividerDecoration(divider));

        recyclerView.setLayoutManager(layoutManager);

        // The adapter copies both lists, so its edits go to its own settings list, but the
        // Category objects inside are the same instances.
        adapter = new CategoryAdapter(categories, settings);
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);

        // Long press is off in ReorderCallback, so drags start only from a row's handle, which
        // calls bind on this activity, which in turn calls startDrag.
        touchHelper = new ItemTouchHelper(new ReorderCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);

        // Tapping the label area flips the switch, which then runs the same change listener as a
        // direct tap.
        findViewById(R.id.actCategoryShowItemsLabelWrapper).setOnClickListener(v -> toggleShowHidden(v));

        showHiddenSwitch = findViewById(R.id.actCategoryShowItems);
        // The switch is checked before its listener is attached, so setting the starting value
        // neither reaches FilterState nor rewrites the preference.
        showHiddenSwitch.setChecked(LibApp.getPreferences().getBoolean("show_items_from_hidden_categories", true));

        showHiddenSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onShowHiddenChanged(buttonView, isChecked));

        // Initial pass that sets the select-all box and the apply-all color from the loaded
        // settings.
        refreshViews();
    }

    private void toggleShowHidden(View v) {

        showHiddenSwitch.setChecked(!showHiddenSwitch.isChecked());
    }

    private void onShowHiddenChanged(CompoundButton buttonView, boolean isChecked) {

        // FilterState compares the new value with the starting one; the preference is written at
        // once, whichever way the screen is later left.
        filterState.setShowHidden(isChecked);
        // Store the new value in the preferences
        LibApp.getPreferences().edit().putBoolean("show_items_from_hidden_categories", isChecked).apply();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {

        // The settings saved here are the copy taken by the most recent refreshViews.
        if (null != categories) {

            out.putSerializable("arg_categories", categories);
        }
        if (null != settings) {

            out.putSerializable("arg_category_settings",
                    settings);
        }

        super.onSaveInstanceState(out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Unlike back, this exit writes the row order into the settings, sorts them, and sets
            // RESULT_OK before finishing.
            case android.R.id.home:

                // Store the current row order as sort order
                adapter.renumberPositions();

                // Negative sort orders count as Integer.MAX_VALUE so they sort last, and
                // Integer.compare avoids the overflow a subtraction would hit with that value;
                // orders 2, -1, 0 sort as 0, 2, -1.
                Collections.sort(adapter.getSettings(), new Comparator<Category>() {

                    @Override
                    public int compare(final Category object1, final Category object2) {

                        int priority1 = object1.getSortOrder();
                        int priority2 = object2.getSortOrder();

                        if (priority1 < 0) {
                            priority1 = Integer.MAX_VALUE;
                        }

                        if (priority2 < 0) {
                            priority2 = Integer.MAX_VALUE;
                        }

                        return Integer.compare(priority1, priority2);
                    }
                });
                // Saved after sorting so LibCache receives the settings in row order;
                // saveIfChanged then reloads products if the filter changed.
                saveSettings();
                saveIfChanged();
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {

        // A null view maps to id 0 and falls through to the default case.
        switch (v != null ? v.getId() : 0) {

            // The row's color icon carries its Category under key_1, set in bindRow.
            case R.id.actCategoryColor:

                Bundle params = new Bundle();
                params.putSerializable("arg_category_settings",
                        (Category) v.getTag(R.id.key_1));

                openDialog(R.id.category_settings_dialog, params);
                break;
            case R.id.actCategoryApplyAll:

                Bundle params2 = new Bundle();
                params2.putSerializable("arg_category_settings",
                        newCategory);
                // arg_id marks the request as apply-all; onDialogResult uses it to copy the chosen
                // group to every setting.
                params2.putInt("arg_id", v.getId());

                openDialog(R.id.category_settings_dialog, params2);
                break;
            case R.id.actCategoryRow:

                // The checkbox's tag is its CategoryRow; that row's setting is edited in place,
                // then put back by name into the adapter list.
                CategoryAdapter.CategoryRow tag =
                        (CategoryAdapter.CategoryRow) v.getTag(R.id.key_1);
                tag.setting
                        .setEnabled(((CheckBox) v).isChecked());
                adapter.replaceSetting(tag.name,
                        tag.setting);

                // Unchecked names go into the hidden set and checked ones leave it; refreshViews
                // then updates the select-all box.
                filterState.toggleRow(((CheckBox) v).isChecked(), tag);

                saveSettings();
                refreshViews();
                break;
            case R.id.actCategorySelectAll:

                // Sets every setting's enabled flag and, through applyToAll, empties or fills the
                // hidden set; notifyDataSetChanged then rebinds the row checkboxes.
                newCategory
                        .setEnabled(((CheckBox) v)
                                .isChecked());
                // This local list shadows the field and is the adapter's live list, so the loop
                // edits the adapter's Category objects directly.
                ArrayList settings =
                        adapter.getSettings();

                for (Category item : (ArrayList<Category>)settings) {

                    item.setEnabled(newCategory
                            .isEnabled());
                }
                filterState.applyToAll(((CheckBox) v)
                        .isChecked());

                // replaceSettings installs a copy of that same list, so its contents stay the
                // same.
                adapter.replaceSettings(settings);

                adapter.notifyDataSetChanged();

                saveSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder) {

        // Called by the drag handle's touch listener; hands the holder to ItemTouchHelper to begin
        // a drag.
        touchHelper.startDrag(holder);
    }

    @Override
    public void onDialogResult(int id, int resultCode,
                               Bundle returnValues) {

        // A null bundle is replaced so the lookups below need no null checks.
        if (returnValues == null) {
            returnValues = new Bundle();
        }

        // Only an OK result from the category settings dialog changes anything; other results are
        // ignored.
        if (id == R.id.category_settings_dialog
                && resultCode == R.id.ok) {

            Category category = (Category) returnValues
                    .getSerializable("arg_category_settings");
            if (category != null) {

                // When arg_id is present, only the group is copied to every setting, and only if
                // arg_id names the apply-all button; enabled flags stay as they are. Without
                // arg_id, the returned Category replaces the setting of the same name.
                if (returnValues.containsKey("arg_id")) {

                    if (returnValues.getInt("arg_id", 0) == R.id.actCategoryApplyAll) {

                        ArrayList settings = adapter.getSettings();
                        for (Category temp : (ArrayList<Category>)settings) {

                            temp.setGroup(category.getGroup());
                        }

                        adapter.replaceSettings(settings);
                        adapter.notifyDataSetChanged();
                        saveSettings();
                    }
                } else {

                    // replaceSetting changes nothing when no setting has that name.
                    adapter.replaceSetting(category.getName(), category);
                    adapter.notifyDataSetChanged();
                    saveSettings();
                }
                // Updates the header's shared group and color after either kind of edit.
                refreshViews();
            }
        }
    }

    @Override
    public void onDialogDismiss(int id, int resultCode,
                                @Nullable Bundle extraArgs) {

    }

    @Override
    public void openDialog(int id, @Nullable Bundle params) {

        if (params == null) {
            params = new Bundle();
        }
        // Every dialog gets its id in params under arg_dialog_id; the settings dialog is built
        // here, and other dialogs are left to the base class.
        params.putInt("arg_dialog_id", id);

        switch (id) {

            case R.id.category_settings_dialog:

                CategorySettingsFragment fragment = new CategorySettingsFragment(this, params);
                processItem(fragment);
                break;
            default:

                super.openDialog(id, params);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Saves settings and filter changes, but leaves sort orders as they were and sets no
        // result.
        saveSettings();
        saveIfChanged();
        super.onBackPressed();
    }

    /**
     * Tracks the hidden category names and the show-hidden switch, keeping their starting values
     * so hasChanges can tell whether products need reloading.
     */
    private class FilterState {

        private final boolean initialShowHidden;
        private final Set initialHidden;
        boolean showHidden;
        /**
         * This flag and allSelectedChanged are only ever set to true, so once raised they stay
         * raised for the life of the screen.
         */
        boolean showHiddenChanged = false;

        boolean allSelectedChanged = false;

        HashSet hiddenNames;

        boolean hasPendingChanges = false;

        FilterState(boolean showHidden, HashSet hiddenNames) {

            this.showHidden = showHidden;
            this.hiddenNames = hiddenNames;
            this.initialShowHidden = showHidden;
            // A separate copy, because hiddenNames is the live set that the toggles edit.
            this.initialHidden = new HashSet(hiddenNames);
        }

        public void setShowHidden(boolean isChecked) {

            // Turning the switch on counts only if it started off with names already hidden;
            // turning it off counts only if it started on and some names are hidden now.
            if (isChecked && !initialShowHidden && !initialHidden.isEmpty()) {

                showHiddenChanged = true;
            } else if (!isChecked && initialShowHidden && !hiddenNames.isEmpty()) {

                allSelectedChanged = true;
            }
            this.showHidden = isChecked;
        }

        /**
         * Checked clears every hidden name; unchecked hides every name in the activity's settings
         * field, the list taken by the last refreshViews.
         */
        public void applyToAll(boolean isChecked) {

            if (isChecked) {

                hiddenNames.clear();
            } else {

                for (Category s : (ArrayList<Category> ) ActCategories.this.settings) {

                    hiddenNames.add(s.getName());
                }
            }
        }

        /**
         * Keeps the set in step with one row's checkbox; repeating an add or remove has no further
         * effect, since a set holds each name once.
         */
        public void toggleRow(boolean isChecked, CategoryAdapter.CategoryRow tag) {

            if (isChecked) {

                hiddenNames.remove(tag.name);
            } else {

                hiddenNames.add(tag.name);
            }
        }

        public boolean hasChanges() {

            // Recomputed from the current switch on each call, while the other two flags keep
            // whatever setShowHidden raised.
            hasPendingChanges = !showHidden && !initialShowHidden && hiddenNames != initialHidden;
            return hasPendingChanges || showHiddenChanged || allSelectedChanged;
        }
    }

    /**
     * Holds the rows shown in the list, each a name paired with its Category, plus the settings
     * list that gets saved; rows are sorted by sort order, then reordered in place by drags.
     */
    private static class CategoryAdapter extends RecyclerView.Adapter implements IndexListener {

        private ArrayList settings;
        private ArrayList categoryNames;
        private ArrayList rows;

        private HolderBinder listener;

        public CategoryAdapter(ArrayList categories,
                               ArrayList settings) {

            setItems(categories, settings);
        }

        /**
         * Linear search by name; a name with no setting gets a new Category appended to the list,
         * so every row's setting is in the list that is saved.
         */
        public Category findOrCreateSetting(String name) {

            Category setting;
            for (Category s : (ArrayList<Category> )settings) {

                if (TextUtils.equals(s.getName(), name)) {

                    setting = s;
                    return setting;
                }
            }

            setting = new Category(name);
            settings.add(setting);
            return setting;
        }

        /**
         * Returns the live list rather than a copy; the activity edits and sorts it directly.
         */
        public ArrayList getSettings() {

            return settings;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindRow((CategoryViewHolder) holder, position);
        }

        public void bindRow(final CategoryViewHolder holder, int position) {

            final CategoryRow row = (CategoryRow) rows.get(position);
            // The row whose name equals the category_default string is labelled with
            // category_general; every other row shows its name as is.
            if (TextUtils.equals(row.name,
                    LibApp.getResourcesFromApp().getString(R.string.category_default))) {

                holder.label.setText(R.string.category_general);
            } else {

                holder.label.setText(row.name);
            }

            // Same color lookup and default fallback as refreshViews.
            int resourceId = LibUtils.getResourceId(row.setting.getGroup(), "color");
            if (resourceId == 0) {

                // If the resource is not a valid one, the default is set instead
                resourceId = LibUtils.getResourceId("category_default", "color");
            }
            int background = resourceId;
            holder.icon.setImageResource(background);
            // The tags let onClick find the data: the icon carries the Category, and the checkbox
            // carries the whole CategoryRow.
            holder.icon.setTag(R.id.key_1, row.setting);
            holder.checkBox.setChecked(row.setting.isEnabled());
            holder.checkBox.setTag(R.id.key_1, row);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View root = inflater.inflate(R.layout.layout_category_item, parent, false);

            final CategoryViewHolder holder = new CategoryViewHolder(root);
            View handle = root.findViewById(R.id.drag_handle);
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Only ACTION_DOWN starts a drag; returning false leaves the event unconsumed
                    // for the view's normal handling.
                    if ((event != null) && event.getAction() == MotionEvent.ACTION_DOWN
                            && (listener != null)) {

                        // Start a drag whenever the handle view is touched
                        listener.bind(holder);
                    }

                    return false;
                }
            });

            return holder;
        }

        public void setItems(ArrayList categories,
                             ArrayList settings) {

            // Both lists are copied, so appending missing settings leaves the caller's lists
            // unchanged.
            categoryNames =
                    new ArrayList(categories);
            this.settings =
                    new ArrayList(settings);
            rows =
                    new ArrayList();

            // Rows start in name order, then a stable sort by sort order puts negatives last and
            // keeps ties in their given order; orders 1, -1, 0 put the third name first, then the
            // first, then the second.
            if (!categoryNames.isEmpty()) {

                for (String item: (ArrayList<String>)categoryNames) {

                    rows.add(new CategoryRow(item, findOrCreateSetting(item)));
                }

                Collections.sort(rows, new Comparator<CategoryRow>() {

                    @Override
                    public int compare(final CategoryRow object1, final CategoryRow object2) {

                        int priority1 = object1.setting.getSortOrder();
                        int priority2 = object2.setting.getSortOrder();

                        if (priority1 < 0) priority1 = Integer.MAX_VALUE;

                        if (priority2 < 0) priority2 = Integer.MAX_VALUE;

                        return Integer.compare(priority1, priority2);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        public void setListener(HolderBinder listener) {

            this.listener = listener;
        }

        /**
         * Replaces a setting from the internal array by its name.
         *
         * @param key
         *            Should be the setting's name
         * @param newSetting
         *            should be a new instance of the category
         */
        public void replaceSetting(String key, Category newSetting) {

            // Only the first setting with a matching name is replaced; when no name matches, the
            // list is left as is.
            for (int i = 0; i < settings.size(); i++) {

                if (TextUtils.equals(((Category) settings.get(i))
                        .getName(), key)) {

                    settings.set(i, newSetting);
                    break;
                }
            }
        }

        /**
         * Stores a copy of the given list; the Category objects in it are the same ones the rows
         * use.
         */
        public void replaceSettings(ArrayList newSettings) {
            settings = new ArrayList(newSettings);
        }

        /**
         * Stores each row's current position as the sort order of its category.
         */
        public void renumberPositions() {

            // Each row's index becomes its sort order, so the top row gets 0; settings without a
            // row keep their old order.
            for (int i = 0; i < rows.size(); i++) {

                ((CategoryRow) rows.get(i)).setting.setSortOrder(i);
            }
        }

        /**
         * Called for a swipe; the row leaves the list shown, but its setting stays in the settings
         * list and is still saved.
         */
        @Override
        public void onIndexSelected(int position) {

            // Deleting an item
            rows.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Called from ReorderCallback.onMove; the resulting row order is what renumberPositions
         * later stores as sort order.
         */
        @Override
        public void onRangeChanged(int from, int to) {

            // Swap the elements in the list
            Collections.swap(rows, from, to);

            // Notify the dataset
            notifyItemMoved(from, to);
        }

        /**
         * Draws the divider as a strip just below each attached child, spanning the list's width
         * inside its left and right padding, at the drawable's intrinsic height.
         */
        private static class DividerDecoration extends RecyclerView.ItemDecoration {

            private Drawable divider;

            public DividerDecoration(Drawable divider) {

                this.divider = divider;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);

                    RecyclerView.LayoutParams params =
                            (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The divider starts under the child's bottom margin: a child ending at 120
                    // with a margin of 4 gets a divider from 124 down to 124 plus the drawable's
                    // height.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + divider.getIntrinsicHeight();

                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }

        /**
         * Looks up the label, color icon and checkbox once per inflated row; their ids are the
         * ones onClick switches on.
         */
        public static class CategoryViewHolder extends RecyclerView.ViewHolder {

            private TextView label;
            private ImageButton icon;
            private CheckBox checkBox;

            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.category_label);
                icon = itemView.findViewById(R.id.actCategoryColor);
                checkBox = itemView.findViewById(R.id.actCategoryRow);
            }
        }

        /**
         * Pairs a displayed name with its Category; set as the checkbox tag, so onClick can reach
         * both.
         */
        private static class CategoryRow {

            private String name;
            private Category setting;

            public CategoryRow(String name, Category setting) {

                this.name = name;
                this.setting = setting;
            }
        }
    }

    /**
     * Connects ItemTouchHelper gestures to the adapter through IndexListener: moves swap rows and
     * swipes remove one.
     */
    private class ReorderCallback extends ItemTouchHelper.Callback {

        private final IndexListener listener;

        public ReorderCallback(IndexListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {

            listener.onRangeChanged(viewHolder.getAdapterPosition(),
                    target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            listener.onIndexSelected(viewHolder.getAdapterPosition());
        }

        /**
         * Long press is off, so drags start only from the handle through startDrag.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder) {

            // Allows up and down drags; the swipe flags are 0, so no swipe direction is offered.
            return ItemTouchHelper.Callback.makeMovementFlags(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }

    /**
     * Reloads products through LibCache off the main thread; it returns nothing and has no
     * completion step.
     */
    private static class SaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... v) {

            LibCache.loadProducts();
            return null;
        }
    }

}
