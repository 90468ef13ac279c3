/*
 * Builds one row view for each OptionItem, with a layout chosen by its itemType. Each widget is
 * tagged with its item, and its listener writes edits back into that item. Text fields are saved
 * only when they lose focus. focusedPosition records the row that was last focused or toggled.
 * Folder rows hand focus to SettingsActivity.ChooseFolderClick.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import ru.obvonex.drivers10.fptr.R;

public class OptionItemArrayAdapter extends ArrayAdapter<OptionItem> {
	private final Activity activity;
	private final List<OptionItem> list;
	/**
	 * -1 means no row has been focused yet. Focus gains and checkbox toggles update it.
	 */
	private int focusedPosition = -1;

	public OptionItemArrayAdapter(Activity context, List<OptionItem> list) {
		// This layout id is only the ArrayAdapter default. getView picks its own layout for each
		// row.
		super(context, R.layout.fptr_option_item_text, list);
		this.activity = context;
		this.list = list;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// itNone and any type the switch below does not list fall back to this plain text layout.
		int layoutId = R.layout.fptr_option_item_text;

		switch (list.get(position).getType()) {
			case itHeader:
				layoutId = R.layout.fptr_option_item_header;
				break;

			case itCheckBox:
				layoutId = R.layout.fptr_option_item_checkbox;
				break;

			case itSpinner:
				layoutId = R.layout.fptr_option_item_spinner;
				break;

			case itNumericEdit:
				layoutId = R.layout.fptr_option_item_numeric_edit;
				break;

			case itLineEdit:
				layoutId = R.layout.fptr_option_item_line_edit;
				break;

			case itDevice:
				layoutId = R.layout.fptr_option_item_device;
				break;
			case itLineChooseFolder:
				layoutId = R.layout.fptr_option_item_choose_folder;
				break;
		}

		// A fresh row is inflated on every call, and the passed-in view is not reused. Listeners
		// and tags are therefore always bound to the item at this position.
		final View rowView = inflater.inflate(layoutId, parent, false);

		// Header rows skip the label and hint, because their text goes into R.id.header below.
		if (list.get(position).getType() != OptionItem.itemType.itHeader) {
			TextView textView = (TextView) rowView.findViewById(R.id.text);
			TextView textViewHint = (TextView) rowView.findViewById(R.id.textHint);

			textView.setText(list.get(position).getText());
			textViewHint.setText(list.get(position).getTextHint());
		}

		switch (list.get(position).getType()) {
			case itHeader:
				final OptionItemHeader header = (OptionItemHeader) list.get(position);

				// Clearing the click handlers keeps header rows from reacting to taps or long
				// presses.
				rowView.setOnClickListener(null);
				rowView.setOnLongClickListener(null);
				rowView.setLongClickable(false);

				TextView textView = (TextView) rowView.findViewById(R.id.header);
				textView.setText(header.getValueAsString());

				break;

			case itNumericEdit:
				final OptionItemNumericEdit numericEdit = (OptionItemNumericEdit) list.get(position);
				EditText editText = (EditText) rowView.findViewById(R.id.edit);

				// InputFilterMinMax limits what can be typed only when both bounds are set. A -1
				// for either bound leaves the field unfiltered.
				if ((numericEdit.getMin() != -1) && (numericEdit.getMax() != -1)) {
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilterMinMax(numericEdit.getMin(), numericEdit.getMax());
					editText.setFilters(FilterArray);
				}
				editText.setText(numericEdit.getEdit());
				editText.setEnabled(numericEdit.isEnabled());
				// The tag lets the listener recover the item from the view alone.
				editText.setTag(numericEdit);

				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Clearing focus on Done fires the focus listener below, which saves the
						// text. The method returns true for every action, so no editor action
						// reaches default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager inputMethodManager =
									(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							v.clearFocus();
						}
						return true;
					}
				});

				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText editText = (EditText) v;
						// Text is copied into the item only when focus leaves the field, so typing
						// that has not yet lost focus is not in the item.
						if (!hasFocus) {
							final OptionItemNumericEdit optionItem = ((OptionItemNumericEdit) v.getTag());
							optionItem.setEdit(editText.getText().toString());
						} else focusedPosition = position;
					}
				});

				break;

			case itCheckBox:
				final OptionItemCheckbox checkbox = (OptionItemCheckbox) list.get(position);

				CompoundButton checkBox = (CompoundButton) rowView.findViewById(R.id.checkBox);
				checkBox.setChecked(checkbox.isChecked());
				checkBox.setEnabled(checkbox.isEnabled());
				checkBox.setTag(checkbox);

				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						final OptionItemCheckbox optionItem = ((OptionItemCheckbox) buttonView.getTag());
						optionItem.setChecked(isChecked);
						// A toggle also counts as focusing this row, even though a checkbox takes
						// no text focus.
						focusedPosition = position;
					}
				});

				break;

			case itSpinner:
				final OptionItemSpinner customList = (OptionItemSpinner) list.get(position);
				final Spinner spinner = (Spinner) rowView.findViewById(R.id.spinner);
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, customList.getNames());
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(arrayAdapter);
				spinner.setEnabled(customList.isEnabled());
				spinner.setPrompt(customList.getPrompt());
				// Spinner reports its initial selection to the listener set below, so
				// setSelectedItem usually first receives this restored index, and that index
				// becomes the spinner item's baseline.
				spinner.setSelection(customList.getSelectedItem());

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						customList.setSelectedItem(position);
						// Each selection is applied to the item at once and then reported to the
						// activity, unlike text fields, which wait for focus loss.
						activity.onContentChanged();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						// With -1, the item's getValueAsString and getLabel both return an empty
						// string.
						customList.setSelectedItem(-1);
					}
				});

				break;

			case itLineEdit:
				OptionItemLineEdit lineEdit = (OptionItemLineEdit) list.get(position);
				final EditText edText = (EditText) rowView.findViewById(R.id.edit);
				edText.setEnabled(lineEdit.isEnabled());
				edText.setText(lineEdit.getEdit());
				edText.setTag(lineEdit);

				edText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager inputMethodManager =
									(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
							v.clearFocus();
						}
						return true;
					}
				});

				edText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText editText = (EditText) v;
						if (!hasFocus) {
                final OptionItemLineEdit optionItem = ((OptionItemLineEdit) v.getTag());
							optionItem.setEdit(editText.getText().toString());
						} else focusedPosition = position;
					}
				});

				break;
			case itDevice:
				final OptionItemDevice optionItemDevice = (OptionItemDevice) list.get(position);
				// The row only displays the address. This case sets no listener, so nothing here
				// edits the device.
				String addr = optionItemDevice.getDeviceAddr();
				TextView deviceAddrTextView = (TextView) rowView.findViewById(R.id.textDeviceAddr);
				deviceAddrTextView.setText(addr);
				break;
			case itLineChooseFolder:
				final OptionItemLineChooseFolder comm = (OptionItemLineChooseFolder) list.get(position);
				final EditText editText_Folder = (EditText) rowView.findViewById(R.id.edit);
				editText_Folder.setText(comm.getEdit());
				editText_Folder.setEnabled(comm.isEnabled());
				editText_Folder.setTag(comm);
				editText_Folder
						.setOnFocusChangeListener(
								new View.OnFocusChangeListener() {
									@Override
									public void onFocusChange(View view, boolean b) {
										// Gaining focus opens the folder chooser instead of the
										// keyboard. The cast requires the adapter to be used from
										// SettingsActivity.
										if (b) {
											SettingsActivity ss = (SettingsActivity) activity;
											ss.ChooseFolderClick(view);
										} else {
											// On focus loss, the field text is saved into the
											// item, the same way as line edits.
											final OptionItemLineChooseFolder pa = (OptionItemLineChooseFolder) view.getTag();
											pa.setEdit(((EditText) view).getText().toString());
										}
									}
								});
				Button clear_btn = (Button) rowView.findViewById(R.id.clear_btn);
				clear_btn.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Clearing updates both the field and the item at once, so it does
								// not depend on a later focus change.
								editText_Folder.setText("");
								comm.setEdit("");
							}
						});
				break;
		}

		return rowView;
	}
}
