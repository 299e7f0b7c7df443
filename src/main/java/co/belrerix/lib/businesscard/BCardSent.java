/*
 * Shows the list of business cards the user has sent, with search, paging, a detail dialog and
 * deletion. The loadData task may first sync with BCardSentService, then reads media URLs and
 * cards from local tables. Its result goes to sentBCards, and each media item is queued on the
 * DownloadThread. Rows are added 20 at a time by loadItem, either at once when no media is queued
 * or, through handleDownloadThreadUpdate, once every queued download is done. The number of rows
 * in contentList is the paging cursor into sentBCards, so the two must change together.
 */
package co.belrerix.lib.businesscard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import co.belrerix.lib.R;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.InteractionTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.BCardSentService;
import co.belrerix.lib.service.utils.DownloadTask;
import co.belrerix.lib.service.utils.DownloadThread;
import co.belrerix.lib.service.utils.DownloadThreadListener;
import co.belrerix.lib.utils.CircularImageView;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.CustomTextViewScalable;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.pulltorefresh.PullToRefreshBase;
import co.belrerix.lib.utils.pulltorefresh.PullToRefreshScrollView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class BCardSent extends Fragment implements DownloadThreadListener {

    LinearLayout contentList;
    LinearLayout searchLay;
    EditText searchText;
    PullToRefreshScrollView scroll;
    CustomTextView noResult;
    FrameLayout progress;

    /**
     * Toggled by the search button on every click and used to choose between expanding and
     * collapsing the search bar.
     */
    boolean searchIsOpen = false;
    /**
     * Holds every card from the latest query, while contentList shows only a prefix of it.
     * loadItem reads index contentList.getChildCount() from this list, so rows and cards must be
     * removed together.
     */
    ArrayList<BusinessCard> sentBCards = new ArrayList<BusinessCard>();


    /**
     * Created and started in onCreateView, before any loadData can queue downloads on it.
     */
    private DownloadThread downloadThread;
    /**
     * Built in onCreateView on the main thread, so runnables posted from the download thread's
     * callback run where views may be touched.
     */
    private Handler handler;

    public BCardSent () {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.bcard_sent, container, false);
        contentList = (LinearLayout) layout.findViewById(R.id.bcard_sent_content_list);
        noResult = (CustomTextView) layout.findViewById(R.id.bcard_sent_no_result);
        progress = (FrameLayout) layout.findViewById(R.id.bcard_sent_loading);
        // The fragment is this thread's listener, so handleDownloadThreadUpdate receives its
        // progress callbacks.
        downloadThread = new DownloadThread(this);
        downloadThread.start();
        ClientMetricTable clientMetricTable = new ClientMetricTable();
        clientMetricTable.insertClientMetric (getActivity(), "bCard", "visualizzazione schermata", "Sent bCard", "1", null);

        handler = new Handler();
        scroll = (PullToRefreshScrollView) layout.findViewById(R.id.bcard_sent_scroll);
        scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull from the top reloads with time 0, so a sync runs unless no time has passed
                // since the stored sync. It restores Mode.BOTH because loadItem may have narrowed
                // the mode once everything was shown.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    noResult.setVisibility(View.GONE);
                    new loadData(searchText.getText().toString(), 0).execute();
                    scroll.setMode(PullToRefreshBase.Mode.BOTH);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Pull from the bottom appends the next page on the main thread, so the
                    // refresh indicator is closed right away.
                    loadItem();
                    scroll.onRefreshComplete();
                }
            }
        });


        searchLay = (LinearLayout) layout.findViewById(R.id.bcard_sent_content_search);
        searchText = (EditText) layout.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty text is used as the filter, while an empty field passes null. Both
                // use the UPDATE_TIME_BCARD threshold, so typing syncs only when the last sync is
                // older than that.
                if (s.toString().length() > 0) {
                    new loadData(searchText.getText().toString(), Const.UPDATE_TIME_BCARD).execute();
                }
                else {
                    new loadData(null, Const.UPDATE_TIME_BCARD).execute();
                }
            }
        });
        LogoTextView search = (LogoTextView) layout.findViewById(R.id.bcard_sent_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening expands the bar, focuses the field and forces the soft keyboard. Closing
                // collapses it and clears the text.
                if (!searchIsOpen) {
                    expand (searchLay);

                    searchText.requestFocus();

                    //Show keyboard
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
                else {
                    collapse (searchLay);
                    // Clearing the text fires afterTextChanged, which starts its own load with
                    // null, in addition to the load started on the next line.
                    searchText.setText("");
                    new loadData("", Const.UPDATE_TIME_BCARD).execute();
                }
                searchIsOpen = !searchIsOpen;
            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Both pull directions are enabled before the first load. loadItem switches to top-only
        // once every card is shown.
        scroll.setMode(PullToRefreshBase.Mode.BOTH);
        new loadData(searchText.getText().toString(), Const.UPDATE_TIME_BCARD).execute();
    }

    /**
     * Appends up to 20 rows, starting at the current child count. Example: 45 cards with 40 shown
     * gives total 60, clipped to 45, so rows 40 to 44 are added. Since 45 >= 45, the mode drops to
     * PULL_FROM_START. With no cards, nothing is added and the mode is narrowed the same way.
     */
    public void loadItem () {
        int total = contentList.getChildCount() + 20;
        if (total > sentBCards.size()) {
            total = sentBCards.size();
        }
        for (int i = contentList.getChildCount(); i < total; i++) {
            // initBCard needs the activity's inflater, so rows are skipped while the fragment is
            // detached.
            if (getActivity() != null) {
                View v = initBCard(sentBCards.get(i));
                contentList.addView(v);
            }
        }
        if (contentList.getChildCount() >= sentBCards.size()) {
            scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Grows the view from height 0 toward its measured height in step with interpolatedTime. On
     * the last frame it sets WRAP_CONTENT, so later changes to the content are not clipped.
     */
    public static void expand(final View v) {
        v.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? FrameLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks from the current measured height to 0 and sets GONE on the last frame. The height
     * parameter stays at its last value, and expand resets it to 0 before growing again.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * Background load with a search filter and a sync threshold in milliseconds. onPreExecute
     * clears the rows, the background step syncs and reads the tables, and onPostExecute publishes
     * the cards and queues the downloads.
     */
    private class loadData extends AsyncTask<String, Void, String> {
        private ArrayList<Media> medias;
        private ArrayList<BusinessCard> cards;
        private String text;
        private long time;

        public loadData (String text, long time){
            this.text = text;
            this.time = time;
        }

        @Override
        protected String doInBackground(String... params) {
            UpdateDateTable updateDateTable = new UpdateDateTable();


            try {
                // The last sync time is read under the BCARD_SENT_SYNC key. A stored value that
                // cannot be parsed ends in the catch block.
                Date dateSent = DateUtils.FORMAT_ISO_8601.parse(updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_SENT_SYNC));
                // Captured before the service call, so the stored sync time marks when this sync
                // began.
                Date sync = new Date();

                // Syncs only when more than time milliseconds have passed since the last sync. For
                // example, with time 0, any elapsed millisecond triggers it.
                if (new Date().getTime() - dateSent.getTime() > time) {
                    BCardSentService bCardSentService = new BCardSentService();
                    // The service receives the date stored under the separate BCARD_SENT key, not
                    // the sync time read above.
                    bCardSentService.getSentBCards(getActivity(),updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_SENT));
                    updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_SENT_SYNC, sync);
                }
                
                MediaTable mediaTable = new MediaTable();
                medias = mediaTable.getPersonMediaUrls();

                BusinessCardTable businessCardTable = new BusinessCardTable();
                // Read on the background thread and handed to sentBCards in onPostExecute, on the
                // UI thread.
                cards = businessCardTable.getSentBusinessCard(text);

            } catch (ParseException e) {
                e.printStackTrace();
                // On a parse failure cards stays null, so onPostExecute keeps the previous list.
                // The empty media list makes it hide the progress bar and show rows at once.
                medias = new ArrayList<Media>();
            }

            return null;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the fields and views can be updated here.
            scroll.onRefreshComplete();
            // A null result from a failed load leaves the previous cards in place.
            if (cards != null) {
                sentBCards = cards;
            }
            // Each media item becomes a download task. With any queued, rows appear only after
            // handleDownloadThreadUpdate sees every task completed.
            for (int i = 0; i < medias.size(); i++) {
                downloadThread.enqueueDownload(new DownloadTask(medias.get(i)));
            }
            // With nothing queued no download callback will follow, so the progress bar is hidden
            // and the first page is added here.
            if (medias.size() == 0) {
                progress.setVisibility(View.GONE);
                loadItem();
            }

            if (sentBCards.size() == 0) {
                noResult.setVisibility(View.VISIBLE);
            }
            else {
                noResult.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPreExecute() {
            // Removing every row resets loadItem's cursor to 0 before the new list arrives.
            contentList.removeAllViews();
            // Pull-to-refresh passes time 0 and shows its own indicator, so the full-screen
            // progress bar is only for loads that use a threshold.
            if (time > 0) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Fills the full-screen detail dialog for one card. The card's text and background colors must
     * be strings that Color.parseColor accepts, such as "#RRGGBB", or it throws
     * IllegalArgumentException.
     */
    public void initDialog (final Dialog d, final BusinessCard bCard) {

        // Both gradient stops are transparent, so only the 3 px stroke in the card's text color
        // shows as a border.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getResources().getColor(R.color.transparent), getResources().getColor(R.color.transparent)});
        gd.setStroke(3, Color.parseColor(bCard.getTextColor()));
        gd.setShape(GradientDrawable.RECTANGLE);
        LinearLayout content = (LinearLayout) d.findViewById(R.id.dialog_bcard_sent_content);
        content.setBackgroundDrawable(gd);


        CustomTextViewScalable company = (CustomTextViewScalable) d.findViewById(R.id.dialog_bcard_sent_item_company);
        company.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextViewScalable name = (CustomTextViewScalable) d.findViewById(R.id.dialog_bcard_sent_item_name_surname);
        name.setTextColor(Color.parseColor(bCard.getTextColor()));

        CustomTextViewScalable job = (CustomTextViewScalable) d.findViewById(R.id.dialog_bcard_sent_item_job);
        job.setTextColor(Color.parseColor(bCard.getTextColor()));

        ImageView imageHeader = (ImageView) d.findViewById(R.id.dialog_bcard_sent_item_image_header);
        CircularImageView imageProfile = (CircularImageView) d.findViewById(R.id.dialog_bcard_sent_item_user_image);
        imageProfile.setup (bCard.getTextColor(),  bCard.getUserImage());
        imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));

        // A missing company hides the field but keeps its space (INVISIBLE), while a missing job
        // below removes its space (GONE).
        if (bCard.getCompany() == null || bCard.getCompany().equalsIgnoreCase("")) {
            company.setVisibility(View.INVISIBLE);
        }
        else {
            company.setText(bCard.getCompany());
            company.setVisibility(View.VISIBLE);
        }

        // validateField is true for a missing value, so the card's image file is shown only when
        // both name and surname are missing. Otherwise the name text is shown.
        if ((validateField(bCard.getName()) && validateField(bCard.getSurname()))){
            imageHeader.setImageBitmap(BitmapFactory.decodeFile(bCard.getBCardImage()));
            imageHeader.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
        }
        else {
            name.setText(bCard.getName() +  " " + bCard.getSurname());
            imageHeader.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
        }

        if (bCard.getJob() == null ||  bCard.getJob().equalsIgnoreCase("")) {
            job.setVisibility(View.GONE);
        }
        else {
            job.setText(bCard.getJob());
            job.setVisibility(View.VISIBLE);
        }

        CustomTextView email = (CustomTextView) d.findViewById(R.id.dialog_bcard_sent_email);
        email.setText(bCard.getPerson().getEmail());

        CustomTextView dateTime = (CustomTextView) d.findViewById(R.id.dialog_bcard_sent_datetime);
        dateTime.setText(DateUtils.formatDateTimeSentBCardByLanguage(bCard.getDate()));

        RelativeLayout layMessage = (RelativeLayout) d.findViewById(R.id.dialog_bcard_sent_message_lay);
        CustomTextView message = (CustomTextView) d.findViewById(R.id.dialog_bcard_sent_message);
        if (bCard.getMessage() == null || bCard.getMessage().equalsIgnoreCase("")) {
            layMessage.setVisibility(View.GONE);
        }
        else {
            layMessage.setVisibility(View.VISIBLE);
            message.setText(bCard.getMessage());
        }

        RelativeLayout header = (RelativeLayout) d.findViewById(R.id.dialog_bcard_sent_header);
        header.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));

        ImageButton close = (ImageButton) d.findViewById(R.id.dialog_bcard_sent_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

    }


    /**
     * Returns true when the field is null or empty, which marks the value as missing rather than
     * valid.
     */
    boolean validateField(String field){
        if(field == null || field.equalsIgnoreCase("")){
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Builds one list row for a card and wires a tap to the detail dialog and a long press to the
     * delete confirmation.
     */
    public View initBCard (final BusinessCard bCard) {
        final View row = getActivity().getLayoutInflater().inflate(R.layout.bcard_sent_item, contentList, false);

        CustomTextView desc = (CustomTextView) row.findViewById(R.id.bcard_sent_item_desc);
        CustomTextView date = (CustomTextView) row.findViewById(R.id.bcard_sent_item_date);
        CustomTextView title = (CustomTextView) row.findViewById(R.id.bcard_sent_item_title);

        CircularImageView image = (CircularImageView) row.findViewById(R.id.bcard_sent_item_image);
        image.setup ("#FFFFFF",  bCard.getPerson().getImage());
        image.setBorderWidth(Const.dp2px(getActivity(), 3));


        // Without a card name, the description joins name and surname, each followed by a space.
        // For example, "Ada" and "" gives "Ada ". This fallback calls equalsIgnoreCase on both, so
        // they must not be null.
        if (bCard.getBusinessCardName() != null && !bCard.getBusinessCardName().equalsIgnoreCase("")) {
            desc.setText(bCard.getBusinessCardName());
        }
        else {
            desc.setText ((bCard.getName().equalsIgnoreCase("")?"":bCard.getName() + " ") + (bCard.getSurname().equalsIgnoreCase("")?"":bCard.getSurname() + " "));
        }

        // The recipient's email is the title when both of the recipient's name parts are missing.
        if (validateField(bCard.getPerson().getName()) && validateField(bCard.getPerson().getSurname())) {
            title.setText(bCard.getPerson().getEmail());
        }
        else {
            title.setText ((bCard.getPerson().getName().equalsIgnoreCase("")?"":bCard.getPerson().getName() + " ")  +  (bCard.getPerson().getSurname().equalsIgnoreCase("")?"":bCard.getPerson().getSurname() + " "));
        }

        date.setText(DateUtils.formatDateTimeReceivedBCardByLanguage(bCard.getDate()));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built fresh on each tap, and initDialog needs its content view set
                // first so the findViewById calls succeed.
                final Dialog dialog = new Dialog(getActivity(), R.style.dialogThemeFullScreen);
                dialog.setContentView(R.layout.dialog_bcard_sent);
                initDialog (dialog, bCard);
                dialog.show();
            }
        });


        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final Dialog dialog = new Dialog(getActivity(), R.style.dialogTheme);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.dialog_bcard_sent_delete);

                CustomTextView ok = (CustomTextView) dialog.findViewById(R.id.dialog_bcard_sent_delete_btn_ok);
                CustomTextView undo = (CustomTextView) dialog.findViewById(R.id.dialog_bcard_sent_delete_btn_undo);


                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is queued as a DELETE_SENT_BCARD request carrying the card id,
                        // the local revision as text and the formatted date, to be sent later. The
                        // local interaction is then removed.
                        Queue queue = new Queue();
                        queue.setIdModule(bCard.getIdBusinessCard());
                        queue.setIdLocal(bCard.getLocalRevision()+ "");
                        queue.setCall(DateUtils.FORMAT_DATE_TIME.format(bCard.getDate()));
                        queue.setMethodName(QueueSupport.DELETE_SENT_BCARD);
                        queue.setPriority(QueueSupport.PRIORITY_BCARD);
                        QueueTable queueTable = new QueueTable();
                        queueTable.addQueue(queue);

                        InteractionTable interactionTable = new InteractionTable();
                        interactionTable.deleteInteractionFromBCard(bCard.getIdBusinessCard(), bCard.getPerson().getEmail(), bCard.getDate());
                        // The card and its row go together, which keeps the child count aligned
                        // with sentBCards for loadItem.
                        sentBCards.remove(bCard);
                        contentList.removeView(row);
                        dialog.dismiss();
                    }
                });

                undo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();


                // Returning true consumes the long press, so the tap listener does not also open
                // the detail dialog.
                return true;
            }
        });

        return row;
    }


    @Override
    public void handleDownloadThreadUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int total = downloadThread.getTotalQueued();
                int completed = downloadThread.getTotalCompleted();
                // Rows are shown only when completed equals total. Callbacks before that change
                // nothing.
                if (completed == total) {
                    try {
                        BusinessCardTable businessCardTable = new BusinessCardTable();
                        // Re-reads the cards with the current search text. An exception leaves the
                        // previous list in place, and loadItem appends from the current child
                        // count without clearing rows.
                        sentBCards = businessCardTable.getSentBusinessCard(searchText.getText().toString());
                    } catch (Exception e) {

                    }
                    progress.setVisibility(View.GONE);
                    loadItem();
                }
            }
        });


    }

}
