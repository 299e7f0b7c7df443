/*
 * Mutable record of a pending call: an id, the call content, a method name, a module id, a local
 * id, a root string and an integer priority, each stored as given.
 */
package co.belrerix.lib.entities;

/**
 * A call waiting to be sent. The call is JSON text or a file path; priority starts at 0.
 */
public class Queue {

	private String id;
	/**
	 * The call is kept as one string. Nothing here tells JSON content from a path; readers must
	 * decide.
	 */
	private String call;
	private String methodName;
	private String idModule;
	private String idLocal;
	private String root;
	/**
	 * Accepts any int, including negatives. This class never orders entries by it.
	 */
	private int priority;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCall() {
		return call;
	}

	public void setCall(String call) {
		this.call = call;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getIdModule() {
		return idModule;
	}

	public void setIdModule(String idModule) {
		this.idModule = idModule;
	}

	public String getIdLocal() {
		return idLocal;
	}

	public void setIdLocal(String idLocal) {
		this.idLocal = idLocal;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
