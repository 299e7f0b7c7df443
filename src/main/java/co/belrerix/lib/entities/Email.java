/*
 * Holds one address record as four mutable fields behind plain getters and setters, with no
 * validation or copying, so any string, including null, is stored as given.
 */
package co.belrerix.lib.entities;

/**
 * An e-mail address of the user. The two-argument constructor takes the address and its id.
 */
public class Email {

	private String idEmail;
	private String email;
	/**
	 * Both flags default to false, and they still read false after the two-argument constructor,
	 * which assigns only the address and the id.
	 */
	private boolean confirmed;
	private boolean primary;

	public Email() {
	}

	public Email(String email, String idEmail) {
		this.email = email;
		this.idEmail = idEmail;
	}

	public String getIdEmail() {
		return idEmail;
	}

	public void setIdEmail(String idEmail) {
		this.idEmail = idEmail;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}
}
