package co.belrerix.lib.businesscard;

import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;

import java.util.ArrayList;

/**
 * Callback with two overloads: a chosen card with its images, or the message data with the card's
 * ids and images.
 */
public interface OnButtonPressListener {
    void onButtonPressed(BusinessCard bCard, Media companyLogo, Media userImage, Media bCardImage, boolean goWhere);
    void onButtonPressed(ArrayList<String> data, String idBCard, String rev, int localRevision, String idEvent,
                         Media companyLogo, Media userImage, Media bCardImage, boolean goWhere, boolean forward);
}
