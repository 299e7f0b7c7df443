/*
 * Replacement for android-vcard's VCardException: the text is not a well-formed vCard.
 */
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {

	private static final long serialVersionUID = 1L;

	public VCardException(String message) {
		super(message);
	}
}
