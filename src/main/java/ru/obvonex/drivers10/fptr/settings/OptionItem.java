/*
 * Abstract base for one settings row. It holds a name, a label, a hint, an enabled flag and a
 * changed flag, and its type is set by each subclass constructor. Subclasses turn their value to
 * and from a string through getValueAsString and setValueAsString.
 */
package ru.obvonex.drivers10.fptr.settings;

public abstract class OptionItem {
	public enum itemType {
		itNone,
		itNumericEdit,
		itCheckBox,
		itDevice,
		itSpinner,
		itLineEdit,
		itHeader,
		itLineChooseFolder
	}

	private String name;
	/**
	 * Subclass constructors overwrite this. It stays itNone only if a subclass does not set it.
	 */
	protected itemType type;
	private String text;
	private String textHint;
	/**
	 * This changes only through setValueChanged. OptionItemSpinner computes it instead.
	 */
	private boolean isValueChanged = false;
	private boolean isEnabled = true;

	public OptionItem(String name, String text, String textHint) {
		this.name = name;
		type = itemType.itNone;
		this.text = text;
		this.textHint = textHint;
	}

	public abstract String getValueAsString();

	public abstract void setValueAsString(String value);

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getTextHint() {
		return textHint;
	}

	public itemType getType() {
		return type;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public boolean isValueChanged() {
		return isValueChanged;
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	public void setValueChanged(boolean value) {
		isValueChanged = value;
	}
}
