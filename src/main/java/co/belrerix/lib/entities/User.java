package co.belrerix.lib.entities;

/**
 * The signed-in user; only the id is kept.
 */
public class User {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
