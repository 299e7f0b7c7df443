/*
 * Replacement for android-vcard's VCardParser. Reading the vCard text (2.1 and 3.0 line syntax,
 * folding, quoted-printable) is handed on to vinnie (com.github.mangstadt:vinnie), the vCard reader
 * of ez-vcard; this class splits the parameters and values the way the project reads them and
 * fills a VDataBuilder.
 */
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Context;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataAdapter;
import com.github.mangstadt.vinnie.io.VObjectPropertyValues;
import com.github.mangstadt.vinnie.io.VObjectReader;
import com.github.mangstadt.vinnie.io.Warning;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VCardParser {

	private static final String VCARD = "VCARD";

	/**
	 * Reads every card in data into builder.
	 * 
	 * @param charset the charset of quoted-printable values that name none
	 * @return false when data holds no card
	 * @throws VCardException on a line that is no property, or a card that is not ended
	 */
	public boolean parse(String data, String charset, final VDataBuilder builder)
			throws VCardException, IOException {
		final int[] cards = new int[2]; // begun, ended
		final VCardException[] failure = new VCardException[1];
		VObjectReader reader = new VObjectReader(new StringReader(data), SyntaxRules.vcard());
		try {
			reader.setDefaultQuotedPrintableCharset(Charset.forName(charset));
			reader.parse(new VObjectDataAdapter() {
				@Override
				public void onComponentBegin(String name, Context context) {
					// A card nested in a property (AGENT) is not a record of its own.
					if (VCARD.equalsIgnoreCase(name) && context.getParentComponents().isEmpty()) {
						cards[0]++;
						builder.startRecord();
					}
				}

				@Override
				public void onComponentEnd(String name, Context context) {
					if (VCARD.equalsIgnoreCase(name) && context.getParentComponents().isEmpty()) {
						cards[1]++;
						builder.endRecord();
					}
				}

				@Override
				public void onProperty(VObjectProperty property, Context context) {
					List<String> parents = context.getParentComponents();
					if (parents.size() == 1 && VCARD.equalsIgnoreCase(parents.get(0))) {
						builder.addProperty(toNode(property));
					}
				}

				@Override
				public void onWarning(Warning warning, VObjectProperty property, Exception thrown,
						Context context) {
					if (warning == Warning.MALFORMED_LINE || warning == Warning.UNMATCHED_END) {
						failure[0] = new VCardException("line " + context.getLineNumber() + ": "
								+ warning.getMessage() + ": " + context.getUnfoldedLine());
						context.stop();
					}
				}
			});
		} finally {
			reader.close();
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		if (cards[0] != cards[1]) {
			throw new VCardException("END:VCARD missing");
		}
		return cards[0] > 0;
	}

	private static PropertyNode toNode(VObjectProperty property) {
		PropertyNode node = new PropertyNode();
		node.propName = property.getName();
		for (Map.Entry<String, List<String>> parameter : property.getParameters()) {
			String name = parameter.getKey();
			for (String value : parameter.getValue()) {
				// A bare parameter (vCard 2.1 "TEL;WORK;VOICE:") is a type, as is each TYPE value.
				if (name == null || name.equalsIgnoreCase("TYPE")) {
					for (String type : value.split(",")) {
						if (type.trim().length() > 0) {
							node.paramMap_TYPE.add(type.trim().toUpperCase(Locale.US));
						}
					}
				} else {
					node.paramMap.put(name, value);
				}
			}
		}
		// Splits on the unescaped ';', resolves the escapes of each part and joins the parts again.
		StringBuilder value = new StringBuilder();
		List<String> parts = VObjectPropertyValues.parseSemiStructured(property.getValue());
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				value.append(';');
			}
			value.append(parts.get(i));
		}
		node.propValue = value.toString();
		return node;
	}
}
