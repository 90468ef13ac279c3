/*
 * A settings row whose choices come from a JSONArray of objects with "key" and "description".
 * selectedItem is an index into that array. getValueAsString returns the key at that index and
 * getLabel returns the description. firstValue records the first index ever set, and
 * isValueChanged compares the current selection against it.
 */
package ru.obvonex.drivers10.fptr.settings;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OptionItemSpinner extends OptionItem {
    private String prompt;
    private JSONArray values;
    /**
     * -1 means no baseline has been recorded yet, and while it stays -1, isValueChanged is false.
     */
    private int firstValue = -1;
    /**
     * This starts at 0, the first entry, until a value or selection is applied.
     */
    private int selectedItem;

    public OptionItemSpinner(String name, String text, String textHint, JSONArray values) {
        super(name, text, textHint);
        type = OptionItem.itemType.itSpinner;
        this.values = values;
    }

    public String getLabel() {
        if (selectedItem >= 0 && selectedItem < values.length())
            try {
                return values.getJSONObject(selectedItem).getString("description");
            } catch (JSONException e) {
                return "";
            }
        return "";
    }

    public String[] getNames() {
        List<String> list = new LinkedList<String>();
        for (int i = 0; i < values.length(); ++i)
            try {
                list.add(values.getJSONObject(i).getString("description"));
            } catch (JSONException ignored) {
            }
        return list.toArray(new String[0]);
    }

    public String getPrompt() {
        return prompt;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    public String getValueAsString() {
        if (selectedItem >= 0 && selectedItem < values.length())
            try {
                return values.getJSONObject(selectedItem).getString("key");
            } catch (JSONException e) {
                return "";
            }
        return "";
    }

    @Override
    public boolean isValueChanged() {
        // With keys "a", "b" and "c", setValueAsString("b") sets firstValue and selectedItem to 1,
        // which gives false. A later setSelectedItem(2) makes it true.
        return firstValue != -1 && firstValue != (selectedItem);
    }

    public void setPrompt(String value) {
        prompt = value;
    }

    public void setSelectedItem(int value) {
        // Only the first assignment sets the baseline. Later selections change selectedItem alone.
        if (firstValue == -1) firstValue = value;
        selectedItem = value;
    }

    @Override
    public void setValueAsString(String value) {
        try {
            // The first entry whose key matches is selected. If no key matches, the current
            // selection and baseline stay as they were.
            for (int i = 0; i < values.length(); i++)
                if (values.getJSONObject(i).getString("key").equals(value)) {
                    if (firstValue == -1) firstValue = i;
                    selectedItem = i;
                    break;
                }
        } catch (NumberFormatException e) {
            firstValue = 0;
            selectedItem = 0;
        } catch (JSONException e) {
        }
    }
}
