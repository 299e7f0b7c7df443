/*
 * A base support Fragment for the business-card screens, with two package-private hooks that do
 * nothing by default. One receives the card with its logo, user image and card image, and the
 * other receives the send data with a forward flag. Subclasses override only the hooks they use.
 */
package co.belrerix.lib.businesscard;

import android.support.v4.app.Fragment;

import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;

import java.util.ArrayList;

public class BCardGenericFragment extends Fragment {

    void setBusinessCard(BusinessCard bCard,
                         Media companyLogo,
                         Media userImage,
                         Media bCardImage) {
    }

    void setSendData(ArrayList<String> data,
                     String idBCard,
                     String rev,
                     int localRevision,
                     String idEvent,
                     Media companyLogo,
                     Media userImage,
                     Media bCardImage,
                     boolean forward) {

    }
}
