/*
 * Holds one business card as a serializable bean that the card wizard reads from its BCARD intent
 * extra and hands from page to page. The state field picks how the wizard treats the card. A null
 * or empty state marks the user's own card, whose email must then be valid.
 * BusinessCardHandleSupport.BCARD_RECEIVED_PHOTO marks a card made from a photo, which needs that
 * photo instead of a name and surname. The image fields hold file paths that the wizard decodes
 * with BitmapFactory.
 */
package co.belrerix.lib.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A business card, with its contact fields, colours, media paths and revisions. idBusinessCard
 * starts as "" and the colours as black text on white, so a new card can be shown and saved;
 * every other field stays null, 0 or false until set. The String constructor sets the state.
 */
public class BusinessCard implements Serializable {

	/**
	 * An unsaved card keeps "" here; the wizard starts from such a card when it gets no BCARD
	 * extra.
	 */
	private String idBusinessCard = "";
	/**
	 * Two revisions are kept side by side: this one as a String, and localRevision as an int that
	 * is 0 on a new card.
	 */
	private String revisionNumber;
	private int localRevision;
	private String businessCardName;
	private String name;
	private String surname;
	private String company;
	private String job;
	private String email;
	private String mobile;
	private String office;
	private String fax;
	private String address;
	private String city;
	private String zipCode;
	private String provinceState;
	private String country;
	private String webSite;
	private String facebook;
	private String twitter;
	private String linkedIn;
	private String message;
	private String note;
	private String noteId;
	private String noteRevision;
	/**
	 * Hex colour strings in the "#RRGGBB" form, as the defaults show; nothing here checks the
	 * format of a value set later.
	 */
	private String textColor = "#000000";
	private String backgroundColor = "#FFFFFF";
	/**
	 * The image fields are file paths, not image data; the wizard decodes them with
	 * BitmapFactory.decodeFile.
	 */
	private String userImage;
	private String companyLogo;
	private String bCardImage;
	private Date date;
	private boolean defaultBCard;
	private int isMine;
	private int sentCount;
	private String sendTo;
	/**
	 * A null or empty value marks the user's own card, for which step 1 of the wizard demands a
	 * valid email.
	 */
	private String state;
	private String root;
	/**
	 * Serialized along with the card, so a Person set here must itself be Serializable, or writing
	 * the card as an intent extra throws NotSerializableException.
	 */
	private Person person;

	public BusinessCard() {
	}

	/**
	 * Sets only the state; every other field keeps the defaults above, including the "" id.
	 */
	public BusinessCard(String state) {
		this.state = state;
	}

	public String getIdBusinessCard() {
		return idBusinessCard;
	}

	public void setIdBusinessCard(String idBusinessCard) {
		this.idBusinessCard = idBusinessCard;
	}

	public String getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(String revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	public int getLocalRevision() {
		return localRevision;
	}

	public void setLocalRevision(int localRevision) {
		this.localRevision = localRevision;
	}

	public String getBusinessCardName() {
		return businessCardName;
	}

	public void setBusinessCardName(String businessCardName) {
		this.businessCardName = businessCardName;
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

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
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

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public void setNoteRevision(String noteRevision) {
		this.noteRevision = noteRevision;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	/**
	 * The logo page passes the absolute path of the JPEG it stored after a gallery pick, or null
	 * from its delete button. On that page this path takes precedence over the Media's, so setting
	 * null here is what clears the logo.
	 */
	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public String getBCardImage() {
		return bCardImage;
	}

	/**
	 * Step 1 of the wizard accepts a photo card only once this holds a non-empty path, which it
	 * sets to the camera file's absolute path.
	 */
	public void setBCardImage(String bCardImage) {
		this.bCardImage = bCardImage;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isDefaultBCard() {
		return defaultBCard;
	}

	public void setDefaultBCard(boolean defaultBCard) {
		this.defaultBCard = defaultBCard;
	}

	public int getIsMine() {
		return isMine;
	}

	public void setIsMine(int isMine) {
		this.isMine = isMine;
	}

	public int getSentCount() {
		return sentCount;
	}

	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}

	public void setSendTo(String sendTo) {
		this.sendTo = sendTo;
	}

	/**
	 * May return null; the wizard calls equalsIgnoreCase on the BCARD_RECEIVED_PHOTO constant
	 * rather than on this value, so a null state simply fails the match.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}
}
