/*
 * Lets the user pick which saved persons should receive a business card, then records and queues
 * one send for each person who is checked. onCreate reads the card from the launching intent,
 * looks up its card image and wires the buttons. It then starts loadData, which fills persons from
 * PersonTable on a worker thread and binds them to the list adapter. The send button uses the
 * adapter's checked flags on those same Person objects; the select-all box drives the adapter. The
 * activity closes once at least one send is queued, and otherwise shows a warning dialog.
 */
package co.belrerix.lib.businesscard;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.R;
import co.belrerix.lib.adapter.BCardCreateSendNotifyListAdapter;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;

import java.util.ArrayList;

import org.json.JSONException;

public class BCardCreateSendNotify extends BaseActivity {
    /**
     * Static, so it can be reached without this instance; onDestroy clears it only while it still
     * points at this activity's own view.
     */
    public static CheckBox checkUncheck;
    BCardCreateSendNotifyListAdapter adapter;
    BusinessCard bCard;
    Media bCardImage;
    ListView list;
    /**
     * Stays null until loadData finishes; it is written on the worker thread and later read on the
     * UI thread by the send button and by onPostExecute.
     */
    ArrayList<Person> persons;
    CustomTextView selectAllDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcard_create_send_notify);

        mappingWidgets(R.string.bcard_send_title, "#FF666666", "#FFFFFF", null);

        // The intent must carry the card, because the next line dereferences it straight away.
        bCard = (BusinessCard) getIntent().getSerializableExtra(IntentName.BCARD);

        MediaTable mediaTable = new MediaTable();
        // Looked up once here; the same Media is attached to every sent record that the send
        // button creates.
        this.bCardImage = mediaTable.getMedia(bCard.getBCardImage(), BusinessCardSupport.TABLE_NAME);
        CustomTextView title = (CustomTextView) findViewById(R.id.bcard_create_send_notify_title);
        title.setText(getIntent().getIntExtra(IntentName.TITLE, -1));
        this.selectAllDesc = (CustomTextView) findViewById(R.id.bcard_create_send_notify_select_all_desc);
        RelativeLayout next = (RelativeLayout) findViewById(R.id.bcard_create_save);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that arrives before the background load has finished does nothing.
                if (persons == null) {
                    return;
                }
                // Becomes true after the first checked person is queued. So the dialog appears
                // both when nobody is checked and when every checked person failed with
                // JSONException.
                boolean done = false;
                BusinessCardHandleTable businessCardHandleTable = new BusinessCardHandleTable();
                for (int i = 0; i < persons.size(); i++) {
                    if (persons.get(i).isChecked()) {
                        try {
                            // Stores the sent-card record for this recipient; the string it
                            // returns becomes the queue entry's root, which ties the two together.
                            String root = businessCardHandleTable.addSentBusinessCard(bCard.getIdBusinessCard(), bCard.getRevisionNumber(), bCard.getLocalRevision(), persons.get(i), "", "", bCardImage, "");

                            Queue queue = new Queue();
                            queue.setIdModule(bCard.getIdBusinessCard());
                            // The int local revision is turned into text by concatenation, so
                            // revision 3 is stored as "3".
                            queue.setIdLocal(bCard.getLocalRevision() + "");
                            String call;
                            BCardMyService bCardMyService = new BCardMyService();
                            // Builds the request payload from the recipient's email, with an empty
                            // string as the second argument; a JSONException here skips this
                            // person only.
                            call = bCardMyService.createSendMyBCardjson(persons.get(i).getEmail(), "");
                            queue.setCall(call);
                            queue.setMethodName(QueueSupport.SEND_MY_BCARD);
                            queue.setPriority(QueueSupport.PRIORITY_BCARD);
                            queue.setRoot(root);
                            QueueTable queueTable = new QueueTable();
                            // One queue row is added for each checked person, so three checked
                            // persons give three sent records and three queue rows.
                            queueTable.addQueue(queue);
                            done = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (done){
                    // Leaves through the overridden onBackPressed, so the FROM_SIDE check below
                    // also applies after a successful send.
                    onBackPressed();
                } else {
                    // dialog
                    initDialog();
                }
            }
        });

        RelativeLayout cancel = (RelativeLayout) findViewById(R.id.bcard_create_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        list = (ListView) findViewById(R.id.bcard_create_send_notify_list);

        checkUncheck = (CheckBox) findViewById(R.id.bcard_create_send_notify_select_all);
        checkUncheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the list is loaded there is nothing to select, so the tick the user just
                // made is undone.
                if (adapter == null) {
                    checkUncheck.setChecked(false);
                    return;
                }
                if (checkUncheck.isChecked()) {
                    adapter.selectAll();
                } else {
                    adapter.uncheckAll();
                }
                // Setting the adapter again makes the ListView rebuild its rows, so the changed
                // check states show at once.
                list.setAdapter(adapter);
            }
        });

        // Started only after every listener is wired; until it completes, the send button and the
        // select-all box both treat the list as empty.
        new loadData().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With a FROM_SIDE extra of 1, BCardHome is started before this screen finishes. Any other
        // value, or a missing extra (default 0), just closes the screen.
        if (getIntent().getIntExtra(IntentName.FROM_SIDE, 0) == 1) {
            startActivity(new Intent(BCardCreateSendNotify.this, BCardHome.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's checkbox in place if that instance was
        // created before this one is destroyed.
        if (checkUncheck != null && checkUncheck.getContext() == this) {
            checkUncheck = null;
        }
        super.onDestroy();
    }

    /**
     * Create a Dialog if no person has been selected
     */
    public void initDialog() {
        // Built fresh on each failed send; the OK button only dismisses it, so the user stays on
        // this screen to change the selection.
        final Dialog alert = new Dialog(this, R.style.dialogTheme);
        alert.setContentView(R.layout.dialog_alert_generic);

        LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
        CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
        CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);

        title.setText(R.string.dialog_warning);
        logo.setText(R.string.icon_warning);
        text.setText(R.string.bcard_sent_no_person);

        CustomTextView btnOk = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    private class loadData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            PersonTable personTable = new PersonTable();
            // Runs off the UI thread, so no view is touched here; the list is bound in
            // onPostExecute.
            persons = personTable.getAllPersons();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String successJson) {

            // onPostExecute runs on the UI thread after doInBackground has returned, so persons is
            // already set when the adapter is built.
            adapter = new BCardCreateSendNotifyListAdapter(BCardCreateSendNotify.this, persons);
            list.setAdapter(adapter);

            // The person count is passed as a string into the format resource; with 12 persons the
            // argument is "12".
            selectAllDesc.setText(String.format(getString(R.string.bcard_create_send_notify_all_format), persons.size() + ""));

        }
    }
}
