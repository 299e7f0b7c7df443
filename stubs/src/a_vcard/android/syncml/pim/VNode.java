/*
 * Replacement for android-vcard's VNode: one BEGIN:VCARD ... END:VCARD record and its properties.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;

public class VNode {

	public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
