/*
 * Immutable record of an event id, a module name, an active flag and a priority: the constructor
 * sets all four fields once, and the class has no setters.
 */
package co.belrerix.lib.entities;

/**
 * A module of an event, fixed when built.
 */
public class EventModule {

	private String idEvent;
	private String module;
	private boolean active;
	private int priority;

	public EventModule(String idEvent, String module, boolean active, int priority) {
		this.idEvent = idEvent;
		this.module = module;
		this.active = active;
		this.priority = priority;
	}

	public String getIdEvent() {
		return idEvent;
	}

	public String getModule() {
		return module;
	}

	public boolean isActive() {
		return active;
	}

	public int getPriority() {
		return priority;
	}
}
