/*
 * Mutable record of an event's identity, postal and contact details, coordinates, start and end
 * dates, visibility dates, display colours, images and an integer size. Each accessor reads or
 * writes one field directly, with no checks, defaults or derived values, so the object holds
 * exactly what was last set. It implements Serializable with no explicit serialVersionUID, so the
 * JVM computes one from the class shape. Adding, removing or retyping a field therefore changes
 * that version and stops older serialized instances from being read back.
 */
package co.belrerix.lib.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * Plain data holder for an event; fields stay null or 0 until set.
 */
public class Event implements Serializable {

	private String idEvent;
	private String name;
	private String slogan;
	private String description;
	private String logo;
	private String address;
	private String city;
	private String zipCode;
	private String provinceState;
	private String country;
	private String phoneNumber;
	private String faxNumber;
	private String email;
	private String webSite;
	/**
	 * Both coordinates default to 0.0, so an unset coordinate cannot be told apart from one whose
	 * value really is zero.
	 */
	private double gpsCoordsX;
	private double gpsCoordsY;
	/**
	 * The four Date fields are stored and returned by reference, and java.util.Date is mutable. A
	 * caller that changes a Date after passing it in, or after reading it back, changes this
	 * event's date too.
	 */
	private Date eventStartDate;
	private Date eventEndDate;
	private Date eventVisibilityStartDate;
	private Date eventVisibilityEndDate;
	/**
	 * The colour fields are plain strings. Nothing here checks their format or gives a fallback
	 * when they are null.
	 */
	private String textColor;
	private String barColor;
	private String pageBackgroundColor;
	private String pageIconColor;
	private String pageLinkColor;
	private String homePageServiceColor;
	private String backgroundImage;
	private String infoBackgroundImage;
	/**
	 * The size defaults to 0 and accepts any int, including negative values.
	 */
	private int size;

	public String getIdEvent() {
		return idEvent;
	}

	public void setIdEvent(String idEvent) {
		this.idEvent = idEvent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getProvinceState() {
		return provinceState;
	}

	public void setProvinceState(String provinceState) {
		this.provinceState = provinceState;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public String getEmail() {
		return email;
	}

	public String getWebSite() {
		return webSite;
	}

	public double getGpsCoordsX() {
		return gpsCoordsX;
	}

	public double getGpsCoordsY() {
		return gpsCoordsY;
	}

	public Date getEventStartDate() {
		return eventStartDate;
	}

	/**
	 * No check runs against eventEndDate, so a start after the end is stored as given.
	 */
	public void setEventStartDate(Date eventStartDate) {
		this.eventStartDate = eventStartDate;
	}

	public Date getEventEndDate() {
		return eventEndDate;
	}

	public void setEventEndDate(Date eventEndDate) {
		this.eventEndDate = eventEndDate;
	}

	public Date getEventVisibilityStartDate() {
		return eventVisibilityStartDate;
	}

	public Date getEventVisibilityEndDate() {
		return eventVisibilityEndDate;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getBarColor() {
		return barColor;
	}

	public void setBarColor(String barColor) {
		this.barColor = barColor;
	}

	public String getPageBackgroundColor() {
		return pageBackgroundColor;
	}

	public void setPageBackgroundColor(String pageBackgroundColor) {
		this.pageBackgroundColor = pageBackgroundColor;
	}

	public String getPageIconColor() {
		return pageIconColor;
	}

	public void setPageIconColor(String pageIconColor) {
		this.pageIconColor = pageIconColor;
	}

	public String getPageLinkColor() {
		return pageLinkColor;
	}

	public void setPageLinkColor(String pageLinkColor) {
		this.pageLinkColor = pageLinkColor;
	}

	public String getHomePageServiceColor() {
		return homePageServiceColor;
	}

	public void setHomePageServiceColor(String homePageServiceColor) {
		this.homePageServiceColor = homePageServiceColor;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getInfoBackgroundImage() {
		return infoBackgroundImage;
	}

	public void setInfoBackgroundImage(String infoBackgroundImage) {
		this.infoBackgroundImage = infoBackgroundImage;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
