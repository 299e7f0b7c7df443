package co.belrerix.lib.adapter;

import java.util.Date;

/**
 * One entry of a selection list: a value (string or date), the label shown and whether it is
 * checked.
 */
public class ObjectHelper {

	private String valueString;
	private String visualValue;
	private Date valueDate;
	private boolean checked;

	public String getValueString() {
		return valueString;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	public String getVisualValue() {
		return visualValue;
	}

	public void setVisualValue(String visualValue) {
		this.visualValue = visualValue;
	}

	public Date getValueDate() {
		return valueDate;
	}

	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
