/*
 * Mutable record of an organisation's name, description, parent, categories, postal and phone
 * contacts, web and social links, logo, group colour, visibility window, favourite and note
 * references, and photo count. Each accessor reads or writes one field directly, with no
 * validation and no fields derived from others. Only the two visibility dates get a non-null value
 * at construction. Each of them comes from its own new Date() call, so the two are distinct
 * objects.
 */
package co.belrerix.lib.entities;

import java.util.Date;

/**
 * An exhibitor. The visibility dates start at the time of creation, so a partner always has
 * both; every other field stays null or 0 until set.
 */
public class Partner {

	private String id;
	private String name;
	private String description;
	/**
	 * The parent is a plain string. Nothing checks that it refers to an existing record or avoids
	 * cycles.
	 */
	private String parent;
	/**
	 * All categories share one string. This class neither splits nor validates it.
	 */
	private String categories;
	private String address;
	private String city;
	private String zipCode;
	private String provinceState;
	private String region;
	private String country;
	private String phoneNumber;
	private String mobileNumber;
	private String faxNumber;
	private String email;
	private String webSite;
	private String externalUrl;
	private String facebook;
	private String twitter;
	private String linkedIn;
	private String companyLogo;
	private String partnerGroupColor;
	/**
	 * Each initializer reads the clock when the object is built. An instance made at 10:00:00.000
	 * starts with both fields at that instant, or the end a millisecond later, which is a
	 * zero-length window until the setters run. The setters accept null and replace these
	 * defaults.
	 */
	private Date visibilityStart = new Date();
	private Date visibilityEnd = new Date();
	/**
	 * The favourite value is an int, not a boolean, and defaults to 0. Any int is stored as given.
	 */
	private int favourite;
	/**
	 * The favourite's id and revision default to null and are set independently of the favourite
	 * count.
	 */
	private String idFavourite;
	private String revFavourite;
	/**
	 * The note id, text and revision default to null and are stored independently.
	 */
	private String idNote;
	private String note;
	private String revNote;
	/**
	 * The photo count defaults to 0 and accepts negative values unchecked.
	 */
	private int photoCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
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

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getLinkedIn() {
		return linkedIn;
	}

	public void setLinkedIn(String linkedIn) {
		this.linkedIn = linkedIn;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public String getPartnerGroupColor() {
		return partnerGroupColor;
	}

	public void setPartnerGroupColor(String partnerGroupColor) {
		this.partnerGroupColor = partnerGroupColor;
	}

	/**
	 * Returns the stored Date itself, and Date is mutable, so changing the result changes this
	 * partner's window.
	 */
	public Date getVisibilityStart() {
		return visibilityStart;
	}

	public void setVisibilityStart(Date visibilityStart) {
		this.visibilityStart = visibilityStart;
	}

	public Date getVisibilityEnd() {
		return visibilityEnd;
	}

	public void setVisibilityEnd(Date visibilityEnd) {
		this.visibilityEnd = visibilityEnd;
	}

	public int getFavourite() {
		return favourite;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}

	public String getIdFavourite() {
		return idFavourite;
	}

	public void setIdFavourite(String idFavourite) {
		this.idFavourite = idFavourite;
	}

	public String getRevFavourite() {
		return revFavourite;
	}

	public void setRevFavourite(String revFavourite) {
		this.revFavourite = revFavourite;
	}

	public String getIdNote() {
		return idNote;
	}

	public void setIdNote(String idNote) {
		this.idNote = idNote;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setRevNote(String revNote) {
		this.revNote = revNote;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}
}
