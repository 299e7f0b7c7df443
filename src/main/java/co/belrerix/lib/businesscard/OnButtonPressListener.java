package co.belrerix.lib.businesscard;

import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;

import java.util.ArrayList;

/**
 * Callback with two overloads: a chosen card with its images, or message fields with person
 * images.
 */
public interface OnButtonPressListener {
    void onButtonPressed(BusinessCard selectBCard, Media heroImage, Media callImage, Media businessLogoImage, boolean adjustFont);
    void onButtonPressed(ArrayList<String> msg, String businessName, String businessWeb, int language, String idBusiness,
                         Media personImage, Media personLogoImage, Media personHeroImage, boolean adjustSlogan, boolean adjustMessage);
}
