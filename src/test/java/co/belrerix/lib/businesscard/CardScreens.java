package co.belrerix.lib.businesscard;

import android.content.Intent;

import co.belrerix.lib.TestSetup;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.utils.IntentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the card screens: the card home opened on a tab as its callers open it, and a
 * card as the screens fill one.
 */
class CardScreens {

	static BCardHome home(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardHome.class).putExtra(IntentName.ID_TAB, tab);
		BCardHome activity = Robolectric.buildActivity(BCardHome.class, intent).setup().get();
		TestSetup.idle();
		return activity;
	}

	static BusinessCard card(String name, String email) {
		BusinessCard card = new BusinessCard();
		card.setName(name);
		card.setSurname("Rossi");
		card.setEmail(email);
		card.setBusinessCardName(name + " card");
		card.setTextColor("#000000");
		card.setBackgroundColor("#ffffff");
		return card;
	}
}
