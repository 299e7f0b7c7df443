/*
 * Replacement for android-vcard's VDataBuilder: collects the records that VCardParser reads, one
 * VNode per card, in the order of the text.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {

	public List<VNode> vNodeList = new ArrayList<VNode>();
	private VNode current;

	/** Opens a new record; the properties that follow belong to it. */
	public void startRecord() {
		current = new VNode();
		vNodeList.add(current);
	}

	public void endRecord() {
		current = null;
	}

	/** Adds a property to the open record. Properties outside a record are dropped. */
	public void addProperty(PropertyNode property) {
		if (current != null) {
			current.propList.add(property);
		}
	}
}
