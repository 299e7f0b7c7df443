/*
 * Mutable record of one metric event: application and device ids, category, action, name, a value,
 * segmentation text and a timestamp. Each accessor reads or writes one field directly, with no
 * parsing.
 */
package co.belrerix.lib.entities;

import java.util.Date;

/**
 * A client metric waiting to be sent; segmentations hold JSON text.
 */
public class Metric {

	private String id;
	private String applicationId;
	private String deviceId;
	private String category;
	private String action;
	private String name;
	/**
	 * The value is kept as text even when it is numeric. Conversion, if any, happens outside this
	 * class.
	 */
	private String value;
	/**
	 * Held as an opaque string. Nothing here parses or validates its content.
	 */
	private String segmentations;
	/**
	 * The timestamp is stored and returned by reference, so changes to the Date object after
	 * setting show up here.
	 */
	private Date timestamp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSegmentations() {
		return segmentations;
	}

	public void setSegmentations(String segmentations) {
		this.segmentations = segmentations;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
