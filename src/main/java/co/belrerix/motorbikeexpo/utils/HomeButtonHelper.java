package co.belrerix.motorbikeexpo.utils;

/**
 * One module button of the event home: the module code, its priority and the colours it is drawn
 * with ("#RRGGBB").
 */
public class HomeButtonHelper {

	private String name;
	private int priority;
	private String textColor;
	private String backgroundColor;

	public HomeButtonHelper() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
