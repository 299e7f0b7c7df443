/*
 * Lists the event's partners in the My Area partners tab and opens a partner's details on tap.
 * onCreateView binds the views, reads the Event from the host activity's Intent and logs a
 * screen-view metric. onActivityCreated then starts loadData, which queries the partners off the
 * main thread and fills the list. Coming back from PartnerDetails runs the same full reload, and
 * each tap logs a metric before starting the details screen.
 */
package co.belrerix.motorbikeexpo.event.single.myarea;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.event.single.partner.PartnerDetails;
import co.belrerix.motorbikeexpo.event.single.partner.PartnerListAdapter;
import co.belrerix.motorbikeexpo.utils.table.PartnerSearchUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAreaPartners extends Fragment {

    Event event;

    /**
     * Request code for PartnerDetails, matched in onActivityResult.
     */
    private final static int SHOW_DETAIL = 1;

    FrameLayout progressContent;
    CustomTextView noResult;

    /**
     * Null until the first load finishes. The click handler indexes into it, and rows only exist
     * once it has been filled.
     */
    ArrayList<Partner> partners;
    PartnerListAdapter adapter;
    ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.myarea_partner, container, false);

        listView = (ListView) layout.findViewById(R.id.myarea_partner_list_list);
        noResult = (CustomTextView) layout.findViewById(R.id.myarea_partner_no_result);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {

                try {
                    ClientMetricTable clientMetricTable = new ClientMetricTable();
                    // The partner name is the metric label, and the partner id goes into the JSON
                    // next to the event fields.
                    clientMetricTable.insertClientMetric(getActivity(), "evento: my area", "visualizzazione espositore", partners.get(index).getName(), "1",
                            new JSONObject()
                                    .put("event_id", event.getIdEvent())
                                    .put("event_name", event.getName())
                                    .put("partner_id", partners.get(index).getId())
                                    .toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(getActivity(), PartnerDetails.class);
                intent.putExtra(IntentName.ID, partners.get(index).getId());
                intent.putExtra(IntentName.EVENT, event);
                startActivityForResult(intent, SHOW_DETAIL);
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);

            }
        });

        progressContent = (FrameLayout) layout.findViewById(R.id.myarea_partner_list_progress_content);

        // Read here in onCreateView, before onActivityCreated starts the load that needs the event
        // id.
        event = (Event) getActivity().getIntent().getSerializableExtra(IntentName.EVENT);

        try {
            ClientMetricTable clientMetricTable = new ClientMetricTable();
            clientMetricTable.insertClientMetric(getActivity(), "evento: my area", "visualizzazione schermata", "Espositori", "1",
                    new JSONObject()
                    .put("event_id", event.getIdEvent())
                    .put("event_name", event.getName())
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any old adapter is detached while the load runs; onPostExecute attaches a new one.
        listView.setAdapter(null);
        new loadData(true).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case SHOW_DETAIL:
                listView.setAdapter(null);
                // Reloads whatever the result code is, the same way as at start.
                new loadData(true).execute();
                break;

        }
    }

    /*
     * Load the event's partners from the local DB
     */
    private class loadData extends AsyncTask<String, Void, String> {

        /**
         * Filled in doInBackground and read in onPostExecute on the main thread.
         */
        private ArrayList<Partner> items;
        /**
         * When true, the progress layer is shown and a new adapter is built. When false, only the
         * existing adapter is refreshed, which needs an earlier load with true. Both calls in this
         * class pass true.
         */
        private boolean showLoad;

        public loadData(boolean showLoad) {
            this.showLoad = showLoad;
        }

        @Override
        protected String doInBackground(String... params) {

            PartnerSearchUtils table = new PartnerSearchUtils();
            // Runs off the main thread. The returned null carries nothing; the data travels
            // through items.
            items = table.getEventPartnersUGC(event.getIdEvent());

            return null;

        }

        @Override
        protected void onPreExecute() {
            if (showLoad) {
                progressContent.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // partners is refilled in place once it exists, so an adapter already holding that
            // list sees the new items.
            if (partners != null) {
                partners.clear();
            } else {
                partners = new ArrayList<Partner>();
            }
            partners.addAll(items);

            if (showLoad) {
                progressContent.setVisibility(View.GONE);
                adapter = new PartnerListAdapter(getActivity(), partners, event);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // An empty result shows the no-result label instead of an empty list.
            if (partners.size() > 0) {
                noResult.setVisibility(View.GONE);
            } else {
                noResult.setVisibility(View.VISIBLE);
            }
        }
    }

}
