/*
 * Lists the user's own business cards with a dot for each, preselects the first, and lets a tap
 * pick another, keeping the chosen card's id, revisions and email. setSendData, called by the host
 * activity, supplies the rest of the send values. Continue starts a background fetch of the user's
 * emails and at once asks the host, through OnButtonPressListener, to move to the next page with
 * the current values; cancel finishes the host activity.
 */
package co.belrerix.lib.businesscard;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.belrerix.lib.R;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.service.UserService;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.LogoTextView;

import java.util.ArrayList;

public final class BCardSendChooseBCardFragment extends BCardGenericFragment {

    LinearLayout content;
    ArrayList<BusinessCard> bCards;
    /**
     * Set in onAttach to the host activity; every callback from this fragment goes through it.
     */
    OnButtonPressListener buttonListener;

    //manage the send options for the business card
    String idBCard;
    String idEvent;
    Media companyLogo;
    Media userImage;
    Media bCardImage;
    int localRevision;
    String rev;
    ArrayList<String> data;
    String emailBcard;
    boolean forward;

    /**
     * Dot views in the same order as bCards, so an index into one is also an index into the other.
     */
    ArrayList<LogoTextView> checks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnButtonPressListener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            buttonListener = (OnButtonPressListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //set the view
        View layout = inflater.inflate(R.layout.bcard_send_choose_bcard, container, false);
        //set the container
        content = (LinearLayout) layout.findViewById(R.id.bcard_send_choose_bcard_content);
        //prints the business card available
        BusinessCardTable table = new BusinessCardTable();
        // Expects at least one card, because the first one is read unconditionally below.
        bCards = table.getAllMyBusinessCard();

        //set first card selected
        idBCard = bCards.get(0).getIdBusinessCard();
        localRevision = bCards.get(0).getLocalRevision();
        rev = bCards.get(0).getRevisionNumber();
        emailBcard = bCards.get(0).getEmail();

        for (int i=0; i<bCards.size(); i++) {
            View lay = inflater.inflate(R.layout.bcard_send_choose_bcard_item, content, false);
            CustomTextView name = (CustomTextView) lay.findViewById(R.id.bcard_send_choose_bcard_item_name);
            name.setText(bCards.get(i).getBusinessCardName());

            final LogoTextView check = (LogoTextView) lay.findViewById(R.id.bcard_send_choose_bcard_item_check);
            // The tag keeps the item's index so the click handler can find its card.
            check.setTag(i);
            if (i==0)
                check.setText(R.string.icon_indicator_full);
            else
                check.setText(R.string.icon_indicator_empty);

            checks.add(check);

            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the already filled dot does nothing; any other dot becomes the only
                    // selected one.
                    if (!check.getText().toString().equalsIgnoreCase(getString(R.string.icon_indicator_full)))
                        setChecked((Integer) check.getTag());
                }
            });
            content.addView(lay);
        }

        //set the continue button
        RelativeLayout next = (RelativeLayout) layout.findViewById(R.id.bcard_create_continue);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fetch runs in the background, and the callback below does not wait for it,
                // so the next page is shown right away.
                new loadData().execute();
                //initialize the callback
                buttonListener.onButtonPressed(data,idBCard,rev,localRevision,idEvent, companyLogo, userImage, bCardImage, true, forward);
            }
        });
        //set the cancel button
        RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.bcard_create_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);
            }
        });
        return layout;
    }

    /**
     * Clears every dot, fills the one at pos, and copies that card's id, revisions and email; pos
     * must be a valid index of both checks and bCards.
     */
    public void setChecked(int pos){

        for (int i=0; i<checks.size(); i++){
            checks.get(i).setText(R.string.icon_indicator_empty);
        }

        checks.get(pos).setText(R.string.icon_indicator_full);

        idBCard = bCards.get(pos).getIdBusinessCard();
        localRevision = bCards.get(pos).getLocalRevision();
        rev = bCards.get(pos).getRevisionNumber();
        emailBcard = bCards.get(pos).getEmail();
    }

    @Override
    void setSendData(ArrayList<String> data, String idBCard, String rev, int localRevision, String idEvent, Media companyLogo, Media userImage, Media bCardImage, boolean forward){
        super.setSendData(data, idBCard, rev, localRevision, idEvent, companyLogo, userImage, bCardImage, forward);
        // Copies are kept here because the continue button reads these fields when it calls the
        // host.
        this.data = data;
        this.idBCard = idBCard;
        this.idEvent = idEvent;
        this.companyLogo = companyLogo;
        this.userImage = userImage;
        this.bCardImage = bCardImage;
        this.localRevision = localRevision;
        this.rev = rev;
        this.forward = forward;
    }

    private class loadData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // fetch the user's emails
            UserService userService = new UserService();
            // doInBackground returns null and the task defines no completion step, so only the
            // side effects of getEmails matter.
            userService.getEmails(getActivity());
            return null;
        }
    }
}
