/*
 * Holds the language-specific title, description and attachment of a schedule item as plain
 * fields, filled and read through setters and getters with no checks.
 */
package co.belrerix.lib.entities;

/**
 * One language of a schedule item, keyed by its id; the attachment is a media id.
 */
public class ScheduleTranslation {

	private String id;
	/**
	 * The language is stored as given with no format check, so matching on it depends on callers
	 * using the same form.
	 */
	private String language;
	private String title;
	private String description;
	private String attachment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}
