/*
 * Holds a category's id, module id, parent, name and countSub; CategoryTranslation carries a name
 * per language under the same id.
 */
package co.belrerix.lib.entities;

/**
 * Plain data holder; fields stay null and countSub 0 until set.
 */
public class Category {

	private String id;
	private String idModule;
	private String parent;
	private String name;
	/**
	 * Because this is an int, a value of 0 cannot be told apart from one that was never set.
	 */
	private int countSub;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdModule() {
		return idModule;
	}

	public void setIdModule(String idModule) {
		this.idModule = idModule;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCountSub(int countSub) {
		this.countSub = countSub;
	}
}
