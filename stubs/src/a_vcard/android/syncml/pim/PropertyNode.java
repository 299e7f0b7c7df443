/*
 * Replacement for android-vcard's PropertyNode: one property line of a vCard, as VCardParser reads
 * it. Only the fields the project reads.
 */
package a_vcard.android.syncml.pim;

import android.content.ContentValues;

import java.util.HashSet;
import java.util.Set;

public class PropertyNode {

	/** The property name as written, without its group prefix ("item1."). */
	public String propName;

	/**
	 * The unescaped, decoded value. The parts of a structured value (N, ADR, ORG) stay joined with
	 * ';'.
	 */
	public String propValue;

	/** Named parameters (NAME=VALUE) other than TYPE. */
	public ContentValues paramMap = new ContentValues();

	/** Upper-cased TYPE values and bare parameters, such as "WORK" and "VOICE" in TEL;WORK;VOICE. */
	public Set<String> paramMap_TYPE = new HashSet<String>();
}
