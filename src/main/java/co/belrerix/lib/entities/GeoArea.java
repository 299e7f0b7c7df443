/*
 * Mutable area record holding an id, a module id, a parent id, a code and a name, each stored as
 * given with no checks.
 */
package co.belrerix.lib.entities;

/**
 * Plain data holder; fields stay null until set.
 */
public class GeoArea {

	private String id;
	private String idModule;
	/**
	 * Stored as a plain string. Nothing here checks that it names an existing area or that parent
	 * links form no cycle.
	 */
	private String parentId;
	private String code;
	private String name;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
