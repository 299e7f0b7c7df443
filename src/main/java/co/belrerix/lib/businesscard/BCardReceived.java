/*
 * Shows the user's received and locally added business cards as a paged, searchable list of
 * expandable rows, and keeps that list in step with remote services. loadData reads cards from the
 * local tables, sorts them newest first and hands them to loadItem, which adds rows ten at a time;
 * it then starts loadDataFromWeb. That task runs each of four syncs whose last run is older than a
 * time window, collects media URLs and runs a second card query. The cards from that query are
 * prepended at once when no media is queued, or else in handleDownloadThreadUpdate once the
 * DownloadThread reports every queued download complete. Row buttons dial, mail, browse, map,
 * edit, reply, delete, save to contacts and store a personal note; deletes and note changes are
 * written locally and also added to QueueTable as entries named by a QueueSupport method, while
 * the static contentList and scroll are shared with the static expand animation.
 */
package co.belrerix.lib.businesscard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import co.belrerix.lib.R;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.BCardLocalService;
import co.belrerix.lib.service.BCardReceivedService;
import co.belrerix.lib.service.utils.DownloadTask;
import co.belrerix.lib.service.utils.DownloadThread;
import co.belrerix.lib.service.utils.DownloadThreadListener;
import co.belrerix.lib.utils.CircularImageView;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.CustomTextViewScalable;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.lib.utils.pulltorefresh.PullToRefreshBase;
import co.belrerix.lib.utils.pulltorefresh.PullToRefreshBase.Mode;
import co.belrerix.lib.utils.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import co.belrerix.lib.utils.pulltorefresh.PullToRefreshScrollView;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the card list and listens to its DownloadThread; it must be hosted by an
 * activity whose intent may carry the card id, revision and update window, and a reply result
 * assumes the host is a BCardHome.
 */
public class BCardReceived extends Fragment implements DownloadThreadListener {

    /**
     * Request code for the reply screen; onActivityResult switches the host to tab 2 only for this
     * code with RESULT_OK, and reloads the list for any other code.
     */
    public static final int SEND_BCARD = 0;

    /**
     * Static so the static expand method and its posted scroll can reach the rows; it therefore
     * refers to the views of the most recently created instance.
     */
    static LinearLayout contentList;
    /**
     * Toggled by the search button; true while the search bar is expanded.
     */
    boolean searchIsOpen = false;
    /**
     * Read by the add button: while false the add dialog is shown, otherwise dismissed.
     */
    boolean addIsOpen = false;
    CustomTextView noResult;
    LinearLayout searchLay;

    FrameLayout progress;
    EditText searchText;
    Dialog addNewBCard;
    /**
     * Cards from the last loadData, in display order; loadItem pages through this list by index.
     */
    ArrayList<BusinessCard> bCards = new ArrayList<BusinessCard>();
    /**
     * Cards found by the last web sync; they are prepended above the paged rows rather than merged
     * into bCards.
     */
    ArrayList<BusinessCard> bCardsNew;
    /**
     * Number of rows inserted at the top by the web sync; loadItem subtracts it from the child
     * count so paging indices stay aligned with bCards. Reset to zero whenever loadData empties
     * the list.
     */
    private int prependedRows;
    /**
     * Static for the same reason as contentList: expand and focusOnView scroll it directly.
     */
    static PullToRefreshScrollView scroll;
    /**
     * Id of the card to reveal on first load; starts non-null so onCreateView reads it from the
     * intent, and loadItem sets it to null after scrolling to that card once.
     */
    String idBcard="";
    private DownloadThread downloadThread;
    /**
     * Created in onCreateView on the UI thread, so download updates posted through it run on that
     * thread.
     */
    private Handler handler;

    private ImageFetcher mImageFetcher;

    /**
     * Inflates the layout, records a view metric, starts the download thread, and wires
     * pull-to-refresh, search, the image fetcher and the add dialog; the first data load is left
     * to onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.bcard_received, container, false);
        // idBcard is "" on a fresh instance, so the extra is read; getStringExtra yields null when
        // the intent carries no id, which turns off targeting in loadItem.
        if(idBcard!=null){
            idBcard=getActivity().getIntent().getStringExtra(IntentName.ID_BCARD);
        }
        ClientMetricTable clientMetricTable=new ClientMetricTable();
        clientMetricTable.insertClientMetric(getActivity(), "bCard", "visualizzazione schermata", "Received bCards", "1", null);

        contentList = (LinearLayout) layout.findViewById(R.id.bcard_received_content_list);
        noResult = (CustomTextView) layout.findViewById(R.id.bcard_received_no_result);
        progress = (FrameLayout) layout.findViewById(R.id.bcard_received_loading);
        // The thread calls back handleDownloadThreadUpdate as downloads progress; it is started
        // here and fed by loadDataFromWeb.
        downloadThread = new DownloadThread(this);
        downloadThread.start();

        handler = new Handler();

        scroll = (PullToRefreshScrollView) layout.findViewById(R.id.bcard_received_scroll);
        scroll.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling from the top forces a web sync: a window of 0 means any positive elapsed
                // time since the last sync exceeds it, so each of the four syncs runs. Mode goes
                // back to BOTH so paging from the bottom works again after loadItem had limited
                // it.
                if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
                    noResult.setVisibility(View.GONE);
                    new loadDataFromWeb(searchText.getText().toString(),0).execute();
                    scroll.setMode(Mode.BOTH);
                } else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
                    loadItem();
                    scroll.onRefreshComplete();
                }
            }
        });
        searchLay = (LinearLayout) layout.findViewById(R.id.bcard_received_content_search);
        // The image cache is configured with .25f as its memory-cache percent and the fetcher is
        // sized to the device width; icon_empty is shown while an image loads.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                Const.FOLDER_PATH_CACHE);
        cacheParams.setMemCacheSizePercent(.25f);
        mImageFetcher = new ImageFetcher(getActivity(), Const.getDeviceWidth(getActivity()));
        mImageFetcher.setLoadingImage(R.drawable.icon_empty);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

        searchText = (EditText) layout.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Each change that leaves text starts a fresh loadData filtered by it, which
                // empties the list and re-pages it; text that becomes empty starts no load here,
                // and the close button reloads with an empty filter instead.
                if (arg0.toString().length()>0) {
                    new loadData(searchText.getText().toString()).execute();
                } else if (arg0.toString()==null){
                    new loadData(null).execute();
                }
            }
        });

        // Built once here and reused by each tap of the add button.
        initDialogAddNewBCard();

        LogoTextView search = (LogoTextView) layout.findViewById(R.id.bcard_received_search);
        search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the search bar expands it with position -1, so no row is scrolled to,
                // then focuses the field and forces the keyboard. Closing collapses it, clears the
                // text and reloads the full list with an empty filter.
                if (!searchIsOpen) {
                    expand(searchLay,-1);
                    searchText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                } else {
                    collapse(searchLay);
                    searchText.setText("");
                    new loadData("").execute();
                }

                // Flips the open flag after acting on its old value.
                searchIsOpen = !searchIsOpen ? true : false;

            }
        });

        LogoTextView add = (LogoTextView) layout.findViewById(R.id.bcard_received_new_bcard);
        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // addIsOpen is not changed in this class, so each tap normally shows the dialog;
                // the dialog closes itself on outside touch or when an option is chosen.
                if (!addIsOpen) {
                    addNewBCard.show();
                } else {
                    addNewBCard.dismiss();
                }
            }
        });

        return layout;
    }

    /**
     * Runs after onCreateView, so searchText and scroll exist; the first load uses the current
     * search text, which is empty on a fresh view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);

        scroll.setMode(Mode.BOTH);
        new loadData(searchText.getText().toString()).execute();
    }

    /**
     * Asks for confirmation before deleting; on confirm a server-side delete is queued according
     * to the card's state, the card is deleted from the local table in every case, and the list is
     * reloaded with an empty filter.
     */
    public void initDeleteBCard(final BusinessCard bCard){
        final Dialog alert=new Dialog(getActivity(), R.style.dialogTheme);
        alert.setContentView(R.layout.dialog_bcard_delete);
        CustomTextView confirm=(CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_delete_btn_ok);
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
                // A received card is queued for deletion by its root; a card in any state other
                // than received or sent is queued by its own id. Sent cards and cards with a null
                // state queue nothing but are still removed locally below.
                if(bCard.getState()!=null && bCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_RECEIVED)){
                    Queue queue=new Queue();
                    queue.setRoot(bCard.getRoot());
                    queue.setMethodName(QueueSupport.DELETE_RECEIVED_BCARD);
                    queue.setPriority(QueueSupport.PRIORITY_BCARD);
                    QueueTable queueTable=new QueueTable();
                    queueTable.addQueue(queue);
                }else if(bCard.getState()!=null &&
                        !bCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_RECEIVED) &&
                        !bCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_SENT)){
                    Queue queue=new Queue();
                    queue.setIdModule(bCard.getIdBusinessCard());
                    queue.setMethodName(QueueSupport.DELETE_LOCAL_BCARD);
                    queue.setPriority(QueueSupport.PRIORITY_BCARD);
                    QueueTable queueTable=new QueueTable();
                    queueTable.addQueue(queue);
                }
                BusinessCardHandleTable businessCardHandleTable=new BusinessCardHandleTable();
                businessCardHandleTable.deleteBusinessCard(bCard.getIdBusinessCard(), bCard.getRevisionNumber(),bCard.getRoot());
                // BOTH is restored because the reload re-pages from the first row and more pages
                // may exist again.
                scroll.setMode(Mode.BOTH);
                new loadData("").execute();
            }
        });

        CustomTextView undo=(CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_delete_btn_undo);
        undo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();

            }
        });
        alert.show();
    }

    /**
     * Scrolls the list so the row at index is at the top; -1 means no target. The post defers the
     * scroll until after the caller finishes adding rows, so the row exists when it runs.
     */
    public void focusOnView(final int index){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(index!=-1){
                    scroll.getRefreshableView().scrollTo(0, contentList.getChildAt(index).getTop());
                }

            }
        });
    }

    /**
     * Appends the next page of rows from bCards. Normally a page is 10 rows past those already
     * paged; on the first load with a target card, enough rows are added to include it and the
     * list scrolls there.
     */
    public void loadItem(){
        int limit=-1;
        if(idBcard!=null){
            for (int i = 0; i < bCards.size(); i++) {
                if(bCards.get(i).getIdBusinessCard().equalsIgnoreCase(idBcard)){
                    // The revision must match too. When the intent carries no REV_BCARD, null is
                    // compared, and no card matches it.
                    if(bCards.get(i).getRevisionNumber().equals(getActivity().getIntent().getStringExtra(IntentName.REV_BCARD))){
                        limit=i;
                    }
                }
            }
        }
        int index;
        // Example without a target: 25 cards and 10 paged rows give index 20, so rows 10 to 19 are
        // built; a later call gives 30, clamped to 25.
        if(limit==-1){
            index = contentList.getChildCount() - prependedRows + 10;
        }else{
            // With a target at position 14, index is 15 so rows 0 to 14 are built; a target at 3
            // still shows a full first page of 10. Clearing idBcard makes later pages ignore the
            // target.
            index=limit+1;
            if(limit<10){
                index = 10;
            }
            idBcard=null;
        }
        // Clamps the page end to the list size so the loop never reads past bCards.
        if (index > bCards.size()) {
            index = bCards.size();
        }
        // Starts after the paged rows, not counting prepended new cards, so rows already shown are
        // never rebuilt. This relies on contentList having been emptied by loadData.onPreExecute
        // before the first page.
        for (int i = contentList.getChildCount() - prependedRows; i < index; i++) {
            View v = initBCard(bCards.get(i), contentList, i);
            ((MarginLayoutParams) v.getLayoutParams()).bottomMargin = 15;
            contentList.addView(v);
        }
        // The no-result label depends only on bCards; prepended rows from the web sync update it
        // separately.
        if (bCards.size() > 0) {
            focusOnView(limit);
            noResult.setVisibility(View.GONE);
        } else {
            noResult.setVisibility(View.VISIBLE);
        }
        // Once every card is shown, pull from the bottom is turned off so no empty page is
        // requested; a pull from the top or a reload restores BOTH.
        if (contentList.getChildCount() - prependedRows >= bCards.size()) {
            scroll.setMode(Mode.PULL_FROM_START);
        }


    }

    /**
     * Grows v from zero to its measured height. At the last frame the height becomes WRAP_CONTENT,
     * so later content changes inside v resize it. Each frame also posts a scroll to the row at
     * position, unless position is -1.
     */
    public static void expand(final View v,final int position) {

        v.measure(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(position!=-1){
                            scroll.getRefreshableView().scrollTo(0, contentList.getChildAt(position).getTop());
                        }

                    }
                });
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is one millisecond per density-independent pixel of height: a 300 px view at
        // density 2 animates for 150 ms.
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks v from its current measured height to zero and hides it on the last frame; the same
     * duration rule as expand applies. expand later resets the height to 0 before growing, so the
     * leftover height is not reused.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Builds one row for bCard. Every colour string on the card must be accepted by
     * Color.parseColor, which throws on an unknown format. Field rows are shown only when their
     * value is non-empty, and the expandable part starts hidden. position is passed to expand so
     * opening the row scrolls to it.
     */
    public View initBCard(final BusinessCard bCard, LinearLayout v, final int position) {

        View row;

        row = getActivity().getLayoutInflater().inflate(R.layout.bcard_received_item, v, false);

        // A transparent fill with a 3 px stroke in the card's text colour draws only the card
        // border.
        GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {getResources().getColor(R.color.transparent), getResources().getColor(R.color.transparent)});
        gd.setStroke(3, Color.parseColor(bCard.getTextColor()));
        gd.setShape(GradientDrawable.RECTANGLE);
        LinearLayout content = (LinearLayout) row.findViewById(R.id.bcard_received_item_content);
        content.setBackgroundDrawable(gd);

        CustomTextView receivedDate = (CustomTextView) row.findViewById(R.id.bcard_received_item_date);


        CustomTextViewScalable company = (CustomTextViewScalable) row.findViewById(R.id.bcard_received_item_company);
        company.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextViewScalable name = (CustomTextViewScalable) row.findViewById(R.id.bcard_received_item_name_surname);
        name.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextViewScalable job = (CustomTextViewScalable) row.findViewById(R.id.bcard_received_item_job);
        job.setTextColor(Color.parseColor(bCard.getTextColor()));



        CustomTextView mobile = (CustomTextView) row.findViewById(R.id.bcard_received_item_mobile);
        mobile.setTextColor(Color.parseColor(bCard.getTextColor()));

        LogoTextView icMobile = (LogoTextView) row.findViewById(R.id.bcard_received_item_ic_mobile);
        icMobile.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextView office = (CustomTextView) row.findViewById(R.id.bcard_received_item_office);
        office.setTextColor(Color.parseColor(bCard.getTextColor()));

        LogoTextView icOffice = (LogoTextView) row.findViewById(R.id.bcard_received_item_ic_office);
        icOffice.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextView email = (CustomTextView) row.findViewById(R.id.bcard_received_item_email);
        email.setTextColor(Color.parseColor(bCard.getTextColor()));

        LogoTextView icEmail = (LogoTextView) row.findViewById(R.id.bcard_received_item_ic_email);
        icEmail.setTextColor(Color.parseColor(bCard.getTextColor()));

        LogoTextView icAddress = (LogoTextView) row.findViewById(R.id.bcard_received_item_ic_address);
        icAddress.setTextColor(Color.parseColor(bCard.getTextColor()));

        final CustomTextView address = (CustomTextView) row.findViewById(R.id.bcard_received_item_address);
        address.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextView webSite = (CustomTextView) row.findViewById(R.id.bcard_received_item_website);
        webSite.setTextColor(Color.parseColor(bCard.getTextColor()));

        LogoTextView icWebSite = (LogoTextView) row.findViewById(R.id.bcard_received_item_ic_website);
        icWebSite.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextView twitter = (CustomTextView) row.findViewById(R.id.bcard_received_item_twitter);
        twitter.setTextColor(Color.parseColor(bCard.getTextColor()));

        LogoTextView icTwitter = (LogoTextView) row.findViewById(R.id.bcard_received_item_ic_twitter);
        icTwitter.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextView fax = (CustomTextView) row.findViewById(R.id.bcard_received_item_fax);
        fax.setTextColor(Color.parseColor(bCard.getTextColor()));

        LogoTextView icFax = (LogoTextView) row.findViewById(R.id.bcard_received_item_ic_fax);
        icFax.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextView facebook = (CustomTextView) row.findViewById(R.id.bcard_received_item_facebook);
        facebook.setTextColor(Color.parseColor(bCard.getTextColor()));

        LogoTextView icFacebook = (LogoTextView) row.findViewById(R.id.bcard_received_item_ic_facebook);
        icFacebook.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextView linkedIn = (CustomTextView) row.findViewById(R.id.bcard_received_item_linkedin);
        linkedIn.setTextColor(Color.parseColor(bCard.getTextColor()));

        LogoTextView icLinkedIn = (LogoTextView) row.findViewById(R.id.bcard_received_item_ic_linkedin);
        icLinkedIn.setTextColor(Color.parseColor(bCard.getTextColor()));

        final LogoTextView note = (LogoTextView) row.findViewById(R.id.bcard_received_item_note);

        LogoTextView attch = (LogoTextView) row.findViewById(R.id.bcard_received_item_attach);

        RecyclingImageView imageHeader = (RecyclingImageView) row.findViewById(R.id.bcard_received_item_image_header);

        receivedDate.setText(DateUtils.formatDateTimeReceivedBCardByLanguage(bCard.getDate()));

        // validateField returns true for null or empty, so this branch runs when both name and
        // surname are missing: the card image is shown in the header in place of the name.
        if (validateField(bCard.getName()) && validateField(bCard.getSurname())) {
            mImageFetcher.loadImage(bCard.getBCardImage(), imageHeader);
            imageHeader.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
        } else {
            name.setText(bCard.getName() + " " + bCard.getSurname());
            imageHeader.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
        }

        // The header image's visibility was just set above, so company and job appear only when
        // the name is shown as text; this check depends on that order.
        if(bCard.getCompany()!=null && !bCard.getCompany().equalsIgnoreCase("") && imageHeader.getVisibility()==View.GONE){
            company.setText(bCard.getCompany());
            company.setVisibility(View.VISIBLE);
        }else{
            company.setVisibility(View.GONE);
        }

        if(bCard.getJob()!=null && !bCard.getJob().equalsIgnoreCase("") && imageHeader.getVisibility()==View.GONE){
            job.setText(bCard.getJob());
            job.setVisibility(View.VISIBLE);
        }else{
            job.setVisibility(View.GONE);
        }

        RelativeLayout header=(RelativeLayout) row.findViewById(R.id.bcard_received_item_header);
        header.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));

        final LinearLayout expandable=(LinearLayout) row.findViewById(R.id.bcard_received_item_expandable_lay);
        // Every row starts collapsed; the header and the expand button both toggle it.
        expandable.setVisibility(View.GONE);

        header.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(expandable.getVisibility()==View.GONE){
                    expand(expandable,position);
                }else{
                    collapse(expandable);
                }

            }
        });

        CircularImageView imageProfile=(CircularImageView) row.findViewById(R.id.bcard_received_item_user_image);
        imageProfile.setup(
                bCard.getTextColor(),
                bCard.getUserImage()
        );
        imageProfile.setBorderWidth(Const.dp2px(getActivity(),3));

        RelativeLayout layMobile=(RelativeLayout) row.findViewById(R.id.bcard_received_item_mobile_lay);
        layMobile.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        layMobile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; no call is placed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+bCard.getMobile()));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        if(bCard.getMobile()!=null && !bCard.getMobile().equalsIgnoreCase("")){
            mobile.setText(bCard.getMobile());
            layMobile.setVisibility(View.VISIBLE);
        }else{
            layMobile.setVisibility(View.GONE);
        }

        RelativeLayout layEmail=(RelativeLayout) row.findViewById(R.id.bcard_received_item_email_lay);
        layEmail.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        layEmail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
                // The address goes in EXTRA_EMAIL as a one-element array and the user picks a mail
                // app through the chooser.
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { bCard.getEmail() });
                startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
            }
        });
        if(bCard.getEmail()!=null && !bCard.getEmail().equalsIgnoreCase("")){
            email.setText(bCard.getEmail());
            layEmail.setVisibility(View.VISIBLE);
        }else{
            layEmail.setVisibility(View.GONE);
        }

        RelativeLayout layWebSite=(RelativeLayout) row.findViewById(R.id.bcard_received_item_website_lay);
        layWebSite.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        layWebSite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String url="";
                if(!bCard.getWebSite().startsWith("http://") && !bCard.getWebSite().startsWith("https://"))
                    url="http://";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url+bCard.getWebSite()));
                startActivity(browserIntent);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        if(bCard.getWebSite()!=null && !bCard.getWebSite().equalsIgnoreCase("")){
            webSite.setText(bCard.getWebSite());
            layWebSite.setVisibility(View.VISIBLE);
        }else{
            layWebSite.setVisibility(View.GONE);
        }

        RelativeLayout layTwitter=(RelativeLayout) row.findViewById(R.id.bcard_received_item_twitter_lay);
        layTwitter.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        layTwitter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The app-scheme URI is tried first; if starting it throws, as when no app handles
                // it, the web profile URL is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + bCard.getTwitter())));
                    getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + bCard.getTwitter())));
                    getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
                }
            }
        });
        if(bCard.getTwitter()!=null && !bCard.getTwitter().equalsIgnoreCase("")){
            twitter.setText(bCard.getTwitter());
            layTwitter.setVisibility(View.VISIBLE);
        }else{
            layTwitter.setVisibility(View.GONE);
        }

        RelativeLayout layOffice=(RelativeLayout) row.findViewById(R.id.bcard_received_item_office_lay);
        layOffice.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        layOffice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+bCard.getOffice()));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        if(bCard.getOffice()!=null && !bCard.getOffice().equalsIgnoreCase("")){
            office.setText(bCard.getOffice());
            layOffice.setVisibility(View.VISIBLE);
        }else{
            layOffice.setVisibility(View.GONE);
        }

        RelativeLayout layFax=(RelativeLayout) row.findViewById(R.id.bcard_received_item_fax_lay);
        layFax.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        // Fax, Facebook and LinkedIn rows only display their value; they have no click action.
        if(bCard.getFax()!=null && !bCard.getFax().equalsIgnoreCase("")){
            fax.setText(bCard.getFax());
            layFax.setVisibility(View.VISIBLE);
        }else{
            layFax.setVisibility(View.GONE);
        }

        // Parts are joined with their separators only when present. Example: street "Main St 1",
        // zip "12345", city "Springfield", province "ST", country "Land" give "Main St 1\n12345
        // Springfield (ST)\nLand". With every part empty the text is empty and the row is hidden
        // below.
        address.setText((validateField(bCard.getAddress()) ? "" : bCard.getAddress()+"\n")
                        + (validateField(bCard.getZipCode()) ? "" : bCard.getZipCode())
                        + (validateField(bCard.getCity()) ? "" : " " + bCard.getCity())
                        + (validateField(bCard.getProvinceState()) ? "" : " (" + bCard.getProvinceState() + ")" + "\n")
                        + (validateField(bCard.getCountry()) ? "" : "" + bCard.getCountry())
        );

        RelativeLayout layAddress=(RelativeLayout) row.findViewById(R.id.bcard_received_item_address_lay);
        layAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // reverseGeocode returns null only after an IOException; an empty lookup still
                // returns a Location with unset coordinates, so the map intent then opens with
                // those coordinates and the address as query. Nothing happens when Google Maps is
                // not installed.
                Location location = reverseGeocode(address.getText().toString());
                if (location != null && Const.isGoogleMapsInstalled(getActivity())) {
                    String uri = "geo:"+ location.getLatitude() + "," +location.getLongitude() + "?q=" + address.getText().toString();
                    getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri)));
                }
            }
        });
        layAddress.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        // Visibility is decided from the assembled text, so the row shows when any one address
        // part is present.
        if(address.getText().length()==0){
            layAddress.setVisibility(View.GONE);
        }else{
            layAddress.setVisibility(View.VISIBLE);
        }

        RelativeLayout layFacebook=(RelativeLayout) row.findViewById(R.id.bcard_received_item_facebook_lay);
        layFacebook.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        if(bCard.getFacebook()!=null && !bCard.getFacebook().equalsIgnoreCase("")){
            facebook.setText(bCard.getFacebook());
            layFacebook.setVisibility(View.VISIBLE);
        }else{
            layFacebook.setVisibility(View.GONE);
        }

        RelativeLayout layLinkedIn=(RelativeLayout) row.findViewById(R.id.bcard_received_item_linkedin_lay);
        layLinkedIn.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        if(bCard.getLinkedIn()!=null && !bCard.getLinkedIn().equalsIgnoreCase("")){
            linkedIn.setText(bCard.getLinkedIn());
            layLinkedIn.setVisibility(View.VISIBLE);
        }else{
            layLinkedIn.setVisibility(View.GONE);
        }

        RelativeLayout layLogo=(RelativeLayout) row.findViewById(R.id.bcard_received_item_company_logo_lay);
        layLogo.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        RecyclingImageView logo=(RecyclingImageView) row.findViewById(R.id.bcard_received_item_company_logo);
        // The logo row is shown as soon as a URL exists; the image itself arrives asynchronously
        // through the fetcher.
        if(bCard.getCompanyLogo()!=null && !bCard.getCompanyLogo().equalsIgnoreCase("")){
            mImageFetcher.loadImage(bCard.getCompanyLogo(), logo);
            layLogo.setVisibility(View.VISIBLE);
        }else{
            layLogo.setVisibility(View.GONE);
        }

        LogoTextView delete=(LogoTextView) row.findViewById(R.id.bcard_received_item_btn_delete);
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records a metric before opening the confirmation dialog; the delete itself
                // happens only on confirm.
                ClientMetricTable clientMetricTable=new ClientMetricTable();
                clientMetricTable.insertClientMetric(getActivity(), "Received bCards", "eliminazione", "", "1", null);
                initDeleteBCard(bCard);
            }
        });

        LogoTextView saveToAddressBook=(LogoTextView) row.findViewById(R.id.bcard_received_item_btn_add_contatc);
        saveToAddressBook.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ClientMetricTable clientMetricTable=new ClientMetricTable();
                clientMetricTable.insertClientMetric(getActivity(), "Received bCards", "salvataggio in rubrica", "", "1", null);
                final Dialog alert=new Dialog(getActivity(), R.style.dialogTheme);
                alert.setContentView(R.layout.dialog_alert_generic);
                LogoTextView logo=(LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
                CustomTextView text=(CustomTextView)alert.findViewById(R.id.dialog_alert_generic_text);
                CustomTextView title=(CustomTextView)alert.findViewById(R.id.dialog_alert_generic_title);
                // With both name and surname empty nothing is inserted and a warning is shown;
                // otherwise the contact is inserted before the info dialog appears, so the
                // dialog's text does not reflect a failed insert.
                if(validateField(bCard.getName())&&validateField(bCard.getSurname())){
                    title.setText(R.string.dialog_warning);
                    logo.setText(R.string.icon_warning);
                    text.setText(R.string.bcard_received_error_added_contact);
                }else{
                    title.setText(R.string.dialog_info);
                    logo.setText(R.string.icon_info);
                    text.setText(R.string.bcard_received_added_contact);
                    insertIntoAddressBook(bCard);
                }
                CustomTextView btnOk=(CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);
                btnOk.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        alert.dismiss();

                    }
                });
                alert.show();
            }
        });

        LogoTextView forwards =(LogoTextView) row.findViewById(R.id.bcard_received_item_btn_forward);
        // The forward button is hidden on every row.
        forwards.setVisibility(View.GONE);

        LogoTextView reply =(LogoTextView) row.findViewById(R.id.bcard_received_item_btn_reply);
        reply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BusinessCardTable table=new BusinessCardTable();
                // Replying needs at least one card of the user's own to send; otherwise an error
                // dialog explains why.
                if(table.getAllMyBusinessCard().size()>0){
                    Intent intent = new Intent(getActivity(), BCardSend.class);
                    intent.putExtra(IntentName.ID_BCARD,bCard.getIdBusinessCard());
                    intent.putExtra(IntentName.LOCAL_REVISION,bCard.getLocalRevision());
                    intent.putExtra(IntentName.NUMBER_REVISION,bCard.getRevisionNumber());
                    intent.putExtra(IntentName.EMAIL, bCard.getEmail());
                    intent.putExtra(IntentName.TITLE, R.string.bcard_send_reply_title);
                    // Started for result so onActivityResult can switch tabs after a successful
                    // send.
                    startActivityForResult(intent, SEND_BCARD);
                    getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
                }else{
                    initDialogErrorBCardReply();
                }

            }
        });

        LogoTextView edit =(LogoTextView) row.findViewById(R.id.bcard_received_item_btn_edit);
        // Editing is offered only for cards whose state is set and is neither sent nor received;
        // those cards are opened in the create screen with the card itself.
        if(bCard.getState()==null || bCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_SENT) ||
                bCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_RECEIVED)){
            edit.setVisibility(View.GONE);
        }else{
            edit.setVisibility(View.VISIBLE);
        }
        edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ClientMetricTable clientMetricTable=new ClientMetricTable();
                clientMetricTable.insertClientMetric(getActivity(), "Received bCards", "modifica", "", "1", null);
                Intent intent = new Intent(getActivity(), BCardCreateMainInfo.class);
                intent.putExtra(IntentName.BCARD, bCard);
                intent.putExtra(IntentName.TITLE, R.string.bcard_edit_title);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        LogoTextView expand=(LogoTextView) row.findViewById(R.id.bcard_received_item_btn_expand);
        expand.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
        expand.setTextColor(Color.parseColor(bCard.getTextColor()));
        expand.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(expandable.getVisibility()==View.GONE){
                    expand(expandable,position);
                }else{
                    collapse(expandable);
                }

            }
        });

        final EditText personalNote=(EditText) row.findViewById(R.id.bcard_received_item_personal_note);

        // The note icon in the header signals that a note exists; saveNote keeps it in step when
        // the note changes.
        if(bCard.getNote()!=null && !bCard.getNote().equalsIgnoreCase("")){
            personalNote.setText(bCard.getNote());
            note.setVisibility(View.VISIBLE);

        }else{
            note.setVisibility(View.GONE);
        }

        // the note is saved when the field loses focus
        personalNote.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    ClientMetricTable clientMetricTable=new ClientMetricTable();
                    clientMetricTable.insertClientMetric(getActivity(), "Received bCards", "aggiungi nota", "", "1", null);
                    // note is the header icon and bCard this row's card, so the id assigned by a
                    // first save is kept for later saves of the same row.
                    saveNote(personalNote.getText().toString(), note, bCard);
                }
            }
        });

        RelativeLayout layMessage=(RelativeLayout) row.findViewById(R.id.bcard_received_item_message_lay);

        CustomTextView message=(CustomTextView) row.findViewById(R.id.bcard_received_item_message);
        if(bCard.getMessage()!=null && !bCard.getMessage().equalsIgnoreCase("")){
            message.setText(bCard.getMessage());
            layMessage.setVisibility(View.VISIBLE);
        }else{
            layMessage.setVisibility(View.GONE);
        }

        RelativeLayout layImage=(RelativeLayout) row.findViewById(R.id.bcard_received_item_image_lay);
        RecyclingImageView image=(RecyclingImageView) row.findViewById(R.id.bcard_received_item_image);
        // The attachment icon and the image row share one condition, so they appear and hide
        // together.
        if(bCard.getBCardImage()!=null && !bCard.getBCardImage().equalsIgnoreCase("")){
            attch.setVisibility(View.VISIBLE);
            mImageFetcher.loadImage(bCard.getBCardImage(), image);
            layImage.setVisibility(View.VISIBLE);
        }else{
            layImage.setVisibility(View.GONE);
            attch.setVisibility(View.GONE);

        }

        return row;
    }

    /**
     * Returns true when field is null or empty, so callers treat true as missing, not as valid.
     */
    boolean validateField(String field) {
        if (field == null || field.equalsIgnoreCase(""))
            return true;
        else
            return false;
    }

    /**
     * Looks up the first match for address with the default locale. Returns a Location with the
     * match's coordinates, an unset Location when there is no match or address is null, and null
     * only when the lookup throws IOException.
     */
    public Location reverseGeocode(String address){
        Location location = new Location("reverseGeocoded");

        if((address!=null)){

            Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addressResult;

            try {
                addressResult = coder.getFromLocationName(address, 1);
                if ((addressResult == null) || addressResult.isEmpty()) {

                }
                else
                {
                    Address resultAddress = addressResult.get(0);
                    location.setLatitude( resultAddress.getLatitude() );
                    location.setLongitude( resultAddress.getLongitude() );
                }

            } catch (IOException ex) {
                Log.d("Contact Location Lookup Failed", ex.getMessage());
                location=null;
            }
        }
        return location;
    }

    /**
     * Inserts bCard as a new contact in one batch: a raw contact followed by name, mobile, work
     * phone and work email rows. Null fields are stored as empty strings, and a name with no
     * surname still gets the joining space.
     */
    @SuppressLint("InlinedApi")
    public void insertIntoAddressBook(BusinessCard bCard) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // The raw contact is the first operation, index 0; each later row refers back to that
        // index so it is attached to the id produced by the first insert.
        int rawContactID = ops.size();

        // Adding insert operation to operations list
        // to insert a new raw contact in the table ContactsContract.RawContacts
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        // to insert Display name of a contact in the table ContactsContract.Data

        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        rawContactID)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        (bCard.getName()!=null ? bCard.getName() : "")+" "+(bCard.getSurname()!=null ? bCard.getSurname() : "")).build());

        // Adding insert operation to operations list
        // to insert Mobile Number in the table ContactsContract.Data
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, bCard.getMobile()!=null ? bCard.getMobile() : "")
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)

                .build());

        // Adding insert operation to operations list
        // to insert Office Phone Number in the table ContactsContract.Data
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, bCard.getOffice()!=null ? bCard.getOffice() : "")
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .build());

        // creating work email
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, bCard.getEmail()!=null ? bCard.getEmail() : "")
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());

        // Executing all the insert operations as a single database transaction
        try {
            // A failed batch is only printed; the caller has already prepared the success dialog.
            getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the bottom-anchored add dialog once. Each of its three options dismisses it and opens
     * another screen: manual entry and photo entry open the create screen with a new card in the
     * matching state, and the QR option opens the barcode scanner.
     */
    public void initDialogAddNewBCard() {
        addNewBCard = new Dialog(getActivity(), R.style.dialogSlideAnim);
        addNewBCard.setContentView(R.layout.dialog_add_received_bcard);
        addNewBCard.setCanceledOnTouchOutside(true);
        android.view.WindowManager.LayoutParams params = addNewBCard
                .getWindow().getAttributes();
        // Anchors the dialog at the bottom centre of the window.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        LinearLayout manually = (LinearLayout) addNewBCard
                .findViewById(R.id.dialog_add_received_bcard_manually);
        manually.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addNewBCard.dismiss();
                ClientMetricTable clientMetricTable=new ClientMetricTable();
                clientMetricTable.insertClientMetric(getActivity(), "Received bCards", "aggiunta manuale", "", "1", null);
                Intent intent = new Intent(getActivity(), BCardCreateMainInfo.class);
                intent.putExtra(IntentName.TITLE,R.string.bcard_create_title);
                intent.putExtra(IntentName.BCARD,new BusinessCard(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);

            }
        });

        LinearLayout photo = (LinearLayout) addNewBCard
                .findViewById(R.id.dialog_add_received_bcard_photo);
        photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ClientMetricTable clientMetricTable=new ClientMetricTable();
                clientMetricTable.insertClientMetric(getActivity(), "Received bCards", "aggiunta da foto", "", "1", null);
                addNewBCard.dismiss();
                Intent intent = new Intent(getActivity(), BCardCreateMainInfo.class);
                intent.putExtra(IntentName.TITLE,R.string.bcard_create_title);
                intent.putExtra(IntentName.BCARD,new BusinessCard(BusinessCardHandleSupport.BCARD_RECEIVED_PHOTO));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);

            }
        });

        LinearLayout qr = (LinearLayout) addNewBCard.findViewById(R.id.dialog_add_received_bcard_qr);
        qr.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ClientMetricTable clientMetricTable=new ClientMetricTable();
                clientMetricTable.insertClientMetric(getActivity(), "Received bCards", "aggiunta da QRcode", "", "1", null);
                addNewBCard.dismiss();
                Intent intent = new Intent(getActivity(), co.belrerix.lib.businesscard.BCardBarcodeScan.class);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
    }

    /**
     * Shows the alert used when a reply is attempted without any card of the user's own.
     */
    public void initDialogErrorBCardReply(){
        final Dialog alert=new Dialog(getActivity(), R.style.dialogTheme);
        alert.setContentView(R.layout.dialog_alert_bcard_set_default);
        CustomTextView msg=(CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_set_default_text);
        msg.setText(R.string.dialog_bcard_error_reply);
        CustomTextView ok=(CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_set_deafult_btn_ok);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();

    }

    /**
     * Lets in-flight image loads end early and writes the cache out while the fragment is not
     * visible; onResume lets loads run again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    /**
     * The fetcher may be null if the fragment is destroyed before onCreateView created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    /**
     * A successful reply moves the host to tab 2. Any other request code, such as returning from
     * edit or create screens, reloads the list with the current search text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEND_BCARD) {
            if (resultCode == Activity.RESULT_OK) {
                ((BCardHome)getActivity()).switchTab(2);
            }

        }else{
            new loadData(searchText.getText().toString()).execute();
        }
    }

    /**
     * Called by the download thread after each download; the work is posted to the UI-thread
     * handler. Rows are added only once completed equals total, which prepends bCardsNew above the
     * paged rows in their sorted order.
     */
    @Override
    public void handleDownloadThreadUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int total = downloadThread.getTotalQueued();
                int completed = downloadThread.getTotalCompleted();
                if (completed == total) {

                    BusinessCardTable businessCardTable = new BusinessCardTable();

                    for (int i = 0; i < bCardsNew.size(); i++) {
                        if (getActivity() != null) {
                            // Each card goes through initWithLogo before its row is built; rows
                            // are inserted at index i so the first new card ends up at the top.
                            View v = initBCard(businessCardTable.initWithLogo(bCardsNew.get(i)), contentList, i);
                            ((MarginLayoutParams) v.getLayoutParams()).bottomMargin = 15;
                            contentList.addView(v, i);
                            // Counting prepended rows keeps loadItem's next page starting after
                            // the paged rows instead of repeating or skipping cards.
                            prependedRows++;
                        }
                    }
                    progress.setVisibility(View.GONE);
                    scroll.onRefreshComplete();
                    if (contentList.getChildCount() == 0) {
                        noResult.setVisibility(View.VISIBLE);
                    } else {
                        noResult.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Stores or removes the personal note of bCard locally and queues the matching server call. A
     * note id exists once a note was created, so the first non-empty save creates it with a new
     * UUID and later saves update it. bCard.getState() must be non-null here.
     */
    public void saveNote(String text, LogoTextView note, BusinessCard bCard){
        BusinessCardTable businessCardTable = new BusinessCardTable();
        if(!text.equalsIgnoreCase("")){
            note.setVisibility(View.VISIBLE);
            try {
                Queue queue=new Queue();
                queue.setIdModule(bCard.getIdBusinessCard());
                queue.setIdLocal(""+bCard.getLocalRevision());
                queue.setRoot(bCard.getRoot());
                // Received cards use the received-note methods and other states use the local-note
                // methods; the JSON body has the same shape in both cases.
                if(bCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_RECEIVED)){
                    if(bCard.getNoteId()!=null && !bCard.getNoteId().equalsIgnoreCase("")){
                        queue.setMethodName(QueueSupport.UPDATE_RECEIVED_BCARD_NOTE);
                        queue.setCall(new JSONObject().put("id", bCard.getNoteId()).put("note_text", text).toString());
                        businessCardTable.addPersonalNote(bCard.getIdBusinessCard(), bCard.getLocalRevision(), bCard.getRevisionNumber(), text,bCard.getNoteId(),null);
                    }else{
                        queue.setMethodName(QueueSupport.CREATE_RECEIVED_BCARD_NOTE);
                        String id=UUID.randomUUID().toString();
                        queue.setCall(new JSONObject().put("id", id).put("note_text", text).toString());
                        businessCardTable.addPersonalNote(bCard.getIdBusinessCard(), bCard.getLocalRevision(), bCard.getRevisionNumber(), text,id,null);
                        // Storing the new id on the card makes the next save of this row send an
                        // update instead of a second create.
                        bCard.setNoteId(id);
                    }
                }else{
                    if(bCard.getNoteId()!=null && !bCard.getNoteId().equalsIgnoreCase("")){
                        queue.setMethodName(QueueSupport.UPDATE_LOCAL_BCARD_NOTE);
                        queue.setCall(new JSONObject().put("id", bCard.getNoteId()).put("note_text", text).toString());
                        businessCardTable.addPersonalNote(bCard.getIdBusinessCard(), bCard.getLocalRevision(), bCard.getRevisionNumber(), text,bCard.getNoteId(),null);
                    }else{
                        queue.setMethodName(QueueSupport.CREATE_LOCAL_BCARD_NOTE);
                        String id=UUID.randomUUID().toString();
                        queue.setCall(new JSONObject().put("id", id).put("note_text", text).toString());
                        businessCardTable.addPersonalNote(bCard.getIdBusinessCard(), bCard.getLocalRevision(), bCard.getRevisionNumber(), text,id,null);
                        bCard.setNoteId(id);
                    }
                }

                QueueTable queueTable=new QueueTable();
                queueTable.addQueue(queue);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }else{
            // Empty text hides the note icon, queues a delete and clears the stored note text. The
            // note id is kept, as the delete's answer keeps it.
            note.setVisibility(View.GONE);
            Queue queue=new Queue();
            queue.setIdModule(bCard.getIdBusinessCard());
            queue.setRoot(bCard.getRoot());
            if(bCard.getState().equalsIgnoreCase(BusinessCardHandleSupport.BCARD_RECEIVED)){
                queue.setMethodName(QueueSupport.DELETE_RECEIVED_BCARD_NOTE);
            }else{
                queue.setMethodName(QueueSupport.DELETE_LOCAL_BCARD_NOTE);
            }
            QueueTable queueTable=new QueueTable();
            queueTable.addQueue(queue);
            businessCardTable.addPersonalNote(bCard.getIdBusinessCard(), bCard.getLocalRevision(), bCard.getRevisionNumber(), null, bCard.getNoteId(), null);
        }
    }

    /**
     * Loads the full local list for a search text: clears the rows, queries local and received
     * cards, sorts them, pages them in and then starts a web sync limited by the update window.
     */
    private class loadData extends AsyncTask<String, Void, String> {

        private String text;
        private ArrayList<BusinessCard> cards;

        public loadData(String text) {

            this.text = text;
        }

        @Override
        protected String doInBackground(String... params) {
            BusinessCardTable businessCardTable = new BusinessCardTable();
            // cards is reset before the try, so a date that fails to parse leaves an empty list
            // rather than stale rows.
            cards = new ArrayList<BusinessCard>();
            try {
                UpdateDateTable updateDateTable = new UpdateDateTable();
                // The last sync dates bound the local queries; a ParseException on either leaves
                // cards empty.
                Date dateLocal = DateUtils.FORMAT_ISO_8601.parse(updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_SYNC));
                Date dateReceived = DateUtils.FORMAT_ISO_8601.parse(updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_SYNC));

                cards = businessCardTable.getLocalBCards(text,dateLocal,false);
                // Local and received cards are merged into one list before sorting.
                cards.addAll(businessCardTable.getReceivedBCards(text,dateReceived,false));
                // Newest date first. Cards without a date come last.
                Collections.sort(cards,new Comparator<BusinessCard>() {

                    @Override
                    public int compare(BusinessCard o1, BusinessCard o2) {
                        if(o1.getDate()!=null && o2.getDate()!=null){
                        int d = o1.getDate().compareTo(o2.getDate());
                        // A later date compares greater, d > 0, and returns -1, so it sorts ahead
                        // of an earlier one.
                        return d > 0 ? -1 : (d < 0 ? 1 : 0);
                        }else{
                            return o1.getDate()!=null ? -1 : (o2.getDate()!=null ? 1 : 0);
                        }
                    }
                });

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(final String result) {
            if (getActivity() == null) {
                return;
            }
            // Replaces the paged source; rows were already cleared in onPreExecute, so loadItem
            // starts from row 0.
            bCards = cards;
            loadItem();

            // The default window is UPDATE_TIME_BCARD, 1,800,000 ms, that is 30 minutes.
            long time = getActivity().getIntent().getLongExtra(IntentName.UPDATE_TIME, Const.UPDATE_TIME_BCARD);
            // The sync runs after the local rows are on screen; its new cards are prepended on top
            // of them.
            new loadDataFromWeb(text, time).execute();

        }

        /**
         * Runs before doInBackground: shows the spinner, empties the list and resets the prepended
         * count, which keeps loadItem's start index at 0. The spinner is hidden when the web sync
         * adds its rows.
         */
        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            contentList.removeAllViews();
            prependedRows = 0;
        }
    }

    /**
     * Refreshes the local tables from the services when their last sync is older than time
     * milliseconds, then gathers media URLs and a second card query for prepending.
     */
    private class loadDataFromWeb extends AsyncTask<String, Void, String> {

        private long time;
        private String text;
        private ArrayList<Media> medias = new ArrayList<Media>();
        private ArrayList<BusinessCard> newCards = new ArrayList<BusinessCard>();

        public loadDataFromWeb(String text, long time) {
            this.time = time;
            this.text=text;
        }

        @Override
        protected String doInBackground(String... params) {
            UpdateDateTable updateDateTable = new UpdateDateTable();
            try {
                //Local
                Date dateLocal = DateUtils.FORMAT_ISO_8601.parse(updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_SYNC));
                //Received
                Date dateReceived = DateUtils.FORMAT_ISO_8601.parse(updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_SYNC));
                //Received note
                Date dateReceivedNote = DateUtils.FORMAT_ISO_8601.parse(updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_NOTE_SYNC));
                //Local note
                Date dateLocalNote = DateUtils.FORMAT_ISO_8601.parse(updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_NOTE_SYNC));

                // One timestamp taken before the service calls is recorded for every sync that
                // runs.
                Date sync=new Date();
                // Example with a 30-minute window: a last sync 40 minutes ago is 2,400,000 ms old,
                // above 1,800,000, so it runs; one 10 minutes ago is skipped.
                if (new Date().getTime() - dateLocal.getTime() > time) {
                    BCardLocalService bCardLocalService = new BCardLocalService();
                    // The service gets the stored update date under the BCARD_LOCAL key, not the
                    // sync timestamp compared above.
                    bCardLocalService.getLocalBCards(getActivity(), updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL));
                    updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_SYNC, sync);
                }
                if (new Date().getTime() - dateLocalNote.getTime() > time) {
                    BCardLocalService bCardLocalService = new BCardLocalService();
                    bCardLocalService.getLocalBCardsNotes(getActivity(), updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_NOTE));
                    updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_LOCAL_NOTE_SYNC, sync);
                }

                if (new Date().getTime() - dateReceived.getTime() > time) {
                    BCardReceivedService bCardReceivedService = new BCardReceivedService();
                    bCardReceivedService.getReceivedBCards(getActivity(), updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED));
                    updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_SYNC, sync);
                }
                if (new Date().getTime() - dateReceivedNote.getTime() > time) {
                    BCardReceivedService bCardReceivedService = new BCardReceivedService();
                    bCardReceivedService.getReceivedBCardsNotes(getActivity(), updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_NOTE));
                    updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_RECEIVED_NOTE_SYNC, sync);
                }
                // Every media URL from both tables is returned and later queued for download,
                // whether or not a sync ran.
                MediaTable mediaTable=new MediaTable();
                medias=mediaTable.getBCardMediaUrls();
                medias.addAll(mediaTable.getPersonMediaUrls());

                BusinessCardTable businessCardTable = new BusinessCardTable();
                // A ParseException here leaves newCards empty while medias is kept.
                try {
                    newCards = businessCardTable.getLocalBCards(text,dateLocal,true);
                    newCards.addAll(businessCardTable.getReceivedBCards(text, dateReceived,true));
                    Collections.sort(newCards,new Comparator<BusinessCard>() {

                        @Override
                        public int compare(BusinessCard o1, BusinessCard o2) {
                            if(o1.getDate()!=null && o2.getDate()!=null){
                                int d = o1.getDate().compareTo(o2.getDate());
                                return d > 0 ? -1 : (d < 0 ? 1 : 0);
                            }else{
                                return o1.getDate()!=null ? -1 : (o2.getDate()!=null ? 1 : 0);
                            }
                        }
                    });
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(final String result) {
            if (getActivity() == null) {
                return;
            }
            // Kept in a field so handleDownloadThreadUpdate can build the rows after the downloads
            // finish.
            bCardsNew = newCards;
            for (int i = 0; i < medias.size(); i++) {
                downloadThread.enqueueDownload(new DownloadTask(medias.get(i)));
            }
            // With nothing to download no update callback would build the rows, so they are
            // prepended here and the spinner and refresh indicator are closed.
            if(medias.size()==0){
                for (int i = 0; i < bCardsNew.size(); i++) {
                    View v = initBCard(bCardsNew.get(i), contentList, i);
                    ((MarginLayoutParams) v.getLayoutParams()).bottomMargin = 15;
                    contentList.addView(v, i);
                    prependedRows++;
                }
                progress.setVisibility(View.GONE);
                scroll.onRefreshComplete();
                if (contentList.getChildCount() == 0) {
                    noResult.setVisibility(View.VISIBLE);
                } else {
                    noResult.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Nothing is prepared before the sync; the spinner shown by loadData stays up until new
         * rows are added.
         */
        @Override
        protected void onPreExecute() {

        }
    }
}
