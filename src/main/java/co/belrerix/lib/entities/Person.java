package co.belrerix.lib.entities;

import java.io.Serializable;

/**
 * A recipient of a business card; checked marks it as selected in a list. No caller sets the id,
 * so it stays null: the Person table is keyed by the e-mail.
 */
public class Person implements Serializable {

	private String id;
	private String name;
	private String surname;
	private String company;
	private String email;
	private String image;
	private boolean checked;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
