/*
 * Runs the steps of sending a business card as pages of a pager that cannot be swiped, so pages
 * change only through onButtonPressed. When the intent carries an email, the flow starts on a
 * card-choosing page and shows the step indicator; without one it starts on the recipient page and
 * hides the indicator. Each fragment reports its values back through onButtonPressed, which moves
 * one page forward or back, stores the values for later back steps, updates the two indicator dots
 * and hands the values to the newly shown fragment. Back closes a drawer, steps back a page, or
 * finishes on the first page.
 */
package co.belrerix.lib.businesscard;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.R;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.NonSwipeableViewPager;

import java.util.ArrayList;

public class BCardSend extends BaseActivity implements OnButtonPressListener {

    BcardIndicatorFragmentAdapter mAdapter;
    NonSwipeableViewPager mPager;

    LinearLayout indicator;

    // parameters for send businesscard to mail addresses
    String idBCard;
    String idEvent;
    String rev;
    String email;
    /**
     * Holds the send form values passed between pages; it is rebuilt in onCreate and then replaced
     * by whatever list a fragment passes to onButtonPressed.
     */
    ArrayList<String> data = new ArrayList<>();
    int localRevision;
    Media companyLogo;
    Media userImage;
    Media bCardImage;
    /**
     * True only when the title extra is the forward title resource.
     */
    boolean forward;

    /**
     * Two dots showing progress through the pages; only btnAction sets their state.
     */
    private LogoTextView btn1;
    private LogoTextView btn2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcard_send);
        mappingWidgets(getIntent().getIntExtra(IntentName.TITLE,-1), "#FF666666", "#FFFFFF", null);

        if (getIntent().getIntExtra(IntentName.TITLE,-1) == R.string.bcard_send_forward_title)
            forward = true;
        else
            forward = false;

        indicator = (LinearLayout) findViewById(R.id.bcard_send_indicator);

        idBCard = getIntent().getStringExtra(IntentName.ID_BCARD);
        idEvent = getIntent().getStringExtra(IntentName.ID_EVENT);
        // Defaults to -1 when the extra is absent.
        localRevision = getIntent().getIntExtra(IntentName.LOCAL_REVISION, -1);
        rev = getIntent().getStringExtra(IntentName.NUMBER_REVISION);
        email = getIntent().getStringExtra(IntentName.EMAIL);

        MediaTable mediaTable = new MediaTable();
        // Each media is looked up by the id from its intent extra, within the business card
        // table's media.
        companyLogo = mediaTable.getMedia(getIntent().getStringExtra(IntentName.COMPANY_LOGO), BusinessCardSupport.TABLE_NAME);
        userImage = mediaTable.getMedia(getIntent().getStringExtra(IntentName.USER_IMAGE), BusinessCardSupport.TABLE_NAME);
        bCardImage = mediaTable.getMedia(getIntent().getStringExtra(IntentName.BCARD_IMAGE), BusinessCardSupport.TABLE_NAME);

        // Must run before any onButtonPressed call, because btnAction uses btn1 and btn2.
        initButton();

        //email null is for send to user in this case there aren't choose bcard fragment
        if (email != null) {
            mAdapter = new BcardIndicatorFragmentAdapter(getSupportFragmentManager(), Const.getSendForwardBcardFragments());
            mPager = (NonSwipeableViewPager) findViewById(R.id.bcard_send_pager);
            mPager.setAdapter(mAdapter);
            // The adapter's first item is cast to the choose-card fragment and given the data now,
            // before the pager shows it.
            BCardSendChooseBCardFragment fragment = (BCardSendChooseBCardFragment) mAdapter.getItem(0);

            // email is declared
            data = new ArrayList<>();
            // Four entries, with the email first and the card name third; the recipient path below
            // starts with three empty strings instead.
            data.add(email);
            data.add("");
            data.add(getIntent().getStringExtra(IntentName.BCARD_NAME));
            data.add("");

            // forward is passed as false here, whatever the title extra said.
            fragment.setSendData(data, idBCard, rev, localRevision, idEvent, companyLogo, userImage, bCardImage, false);
            indicator.setVisibility(View.VISIBLE);
        }else
        {
            //send directly to user
            mAdapter = new BcardIndicatorFragmentAdapter(getSupportFragmentManager(), Const.getSendBcardFragments());
            mPager = (NonSwipeableViewPager) findViewById(R.id.bcard_send_pager);
            mPager.setAdapter(mAdapter);
            // email is not declared
            data = new ArrayList<>();
            data.add("");
            data.add("");
            data.add("");

            BCardSendRecipientFragment fragment = (BCardSendRecipientFragment) mAdapter.getItem(0);
            fragment.setSendData(data, idBCard, rev, localRevision, idEvent, companyLogo, userImage, bCardImage, forward);
            // This path has a single starting page, so the step indicator is hidden.
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onButtonPressed(BusinessCard bCard, Media companyLogo, Media userImage,Media bCardImage, boolean goWhere) {
        //not used now
    }

    @Override
    public void onButtonPressed (ArrayList<String> data, String idBCard, String rev, int localRevision, String idEvent, Media companyLogo, Media userImage,Media bCardImage, boolean goWhere, boolean forward){
        // Moves exactly one page: goWhere true goes forward, false goes back. Example: from page 0
        // with true the pager moves to 1, and btnAction(1) marks the first dot done and the second
        // selected.
        int current = mPager.getCurrentItem();

        if (goWhere)
            //next
            mPager.setCurrentItem(current + 1);
        else
            //prev
            mPager.setCurrentItem(current - 1);

        // save data for back action
        this.data = data;
        this.idBCard = idBCard;
        this.idEvent = idEvent;
        this.localRevision = localRevision;
        this.rev = rev;
        this.forward = forward;

        //set page
        btnAction(mPager.getCurrentItem());

        // The fragment now shown receives the same values, so each page starts from what the
        // previous page produced.
        BCardGenericFragment fragment = mAdapter.getItem(mPager.getCurrentItem());
        fragment.setSendData(data, idBCard, rev, localRevision, idEvent, companyLogo, userImage, bCardImage, forward);
    }

    private void btnAction(int action){
        // Only pages 0 and 1 change the dots; any other index leaves them as they were.
        switch (action){
            case 0:
                setSelected(btn1);
                setNone(btn2);
                break;
            case 1:
                setDone(btn1);
                setSelected(btn2);
                break;
        }
    }

    private void initButton(){
        btn1= (LogoTextView) findViewById(R.id.btn1);
        btn2= (LogoTextView) findViewById(R.id.btn2);

        btnAction(0);
    }

    /**
     * A full dot in the accent colour marks the current page; setDone keeps the dot full but white
     * for a finished page, and setNone shows an empty white dot for a page not yet reached.
     */
    private void setSelected(LogoTextView logo){
        logo.setText(R.string.icon_indicator_full);
        logo.setTextColor(getResources().getColor(R.color.bcard_button_user_image_sep));
    }

    private void setDone(LogoTextView logo){
        logo.setText(R.string.icon_indicator_full);
        logo.setTextColor(getResources().getColor(R.color.white));
    }

    private void setNone(LogoTextView logo){
        logo.setText(R.string.icon_indicator_empty);
        logo.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Uses the same outside-tap test as BCardHome, but after hiding the keyboard it leaves
        // focus where it is.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                    .getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        if (!mNav.isClosed()){
            if (mNav.getLeftBehindView().isShown()){
                mNav.toggleLeftDrawer();
            } else if (mNav.getRightBehindView().isShown()) {
                mNav.toggleRightDrawer();
            }
        } else {
            // Past the first page, back replays the stored values with goWhere false, which moves
            // one page back and resends them to that fragment; back finishes only on the first
            // page.
            int current = mPager.getCurrentItem();
            if (current!=0)
                onButtonPressed(data,idBCard,rev,localRevision, idEvent,companyLogo,userImage,bCardImage,false, forward);
            else {
                finish();
                overridePendingTransition(R.anim.right_out, R.anim.right_in);
            }
        }
    }
}
