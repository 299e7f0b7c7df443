/*
 * Shows the current event's user-generated schedules in a list, loading them off the main thread
 * and reloading after a detail screen returns. onCreateView reads the Event from the host
 * activity's intent, logs a view metric and wires the views. onActivityCreated then starts
 * loadData: its background step queries ScheduleSearchUtils, and its main-thread step refills the
 * shared schedules list and attaches an adapter. Tapping a row logs a metric and opens
 * ScheduleDetails for a result, and onActivityResult reloads the same way. The click handler reads
 * schedules by position, so it relies on the list that loadData filled.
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
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.event.single.schedule.ScheduleDetails;
import co.belrerix.motorbikeexpo.event.single.schedule.ScheduleListAdapter;
import co.belrerix.motorbikeexpo.utils.table.ScheduleSearchUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAreaSchedules extends Fragment {

	/**
	 * Event taken from the hosting activity's intent in onCreateView; its id drives the schedule
	 * query and every metric payload.
	 */
	Event event;

	/**
	 * Request code for opening ScheduleDetails, matched in onActivityResult to trigger a reload.
	 */
	private static final int SHOW_DETAIL = 1;

	/**
	 * Backing list for the adapter; loadData clears and refills this same object instead of
	 * replacing it, so an existing adapter sees the new rows after notifyDataSetChanged.
	 */
	ArrayList<Schedule> schedules;

	ScheduleListAdapter adapter;

	ListView listView;
	FrameLayout progressContent;

	CustomTextView noResult;

	/**
	 * Fills items in doInBackground, then publishes them on the main thread. With showLoad true it
	 * shows the progress view and builds a fresh adapter; with false it reuses the current
	 * adapter, which must already exist.
	 */
	private class loadData extends AsyncTask<String, Void, String> {
		private boolean showLoad;
		private ArrayList<Schedule> items;

		public loadData(boolean showLoad) {
			super();
			this.showLoad = showLoad;
		}

		@Override
		protected void onPostExecute(String result) {
			if (schedules != null)
				schedules.clear();
			else
				schedules = new ArrayList<Schedule>();
			schedules.addAll(items);
			if (showLoad) {
				progressContent.setVisibility(View.GONE);
				adapter = new ScheduleListAdapter(getActivity(), schedules, event);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// The empty-state text shows only when the query returned no rows.
			if (schedules.size() > 0) {
				noResult.setVisibility(View.GONE);
			} else {
				noResult.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			if (showLoad)
				progressContent.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			ScheduleSearchUtils table = new ScheduleSearchUtils();
			try {
				items = table.getEventSchedulesUGC(event.getIdEvent());
			} catch (ParseException e) {
				e.printStackTrace();
				// A parse failure falls back to an empty list, so onPostExecute can still run
				// addAll and show the empty state.
				items = new ArrayList<Schedule>();
			}
			return null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.myarea_schedule, container, false);

		event = (Event) getActivity().getIntent().getSerializableExtra(IntentName.EVENT);

		try {
			ClientMetricTable clientMetricTable = new ClientMetricTable();
			clientMetricTable.insertClientMetric(getActivity(), "evento: my area", "visualizzazione schermata", "Appuntamento", "1",
					new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		noResult = (CustomTextView) layout.findViewById(R.id.myarea_schedule_no_result);
		listView = (ListView) layout.findViewById(R.id.myarea_schedule_content_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					ClientMetricTable clientMetricTable = new ClientMetricTable();
					clientMetricTable.insertClientMetric(getActivity(), "evento: my area", "visualizzazione appuntamento", schedules.get(position).getTitle(),
							"1",
							new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).put("schedule_id", schedules.get(position).getId())
									.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(getActivity(), ScheduleDetails.class);
				intent.putExtra(IntentName.ID, schedules.get(position).getId());
				intent.putExtra(IntentName.EVENT, event);
				// The request code sends the return through onActivityResult, which reloads the
				// list.
				startActivityForResult(intent, SHOW_DETAIL);
				getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});
		progressContent = (FrameLayout) layout.findViewById(R.id.myarea_schedule_content_progress);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Detaches the old adapter before reloading, so its rows are not shown while
		// loadData(true) runs.
		listView.setAdapter(null);
		new loadData(true).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from ScheduleDetails reloads, whatever the resultCode.
		switch (requestCode) {
		case SHOW_DETAIL:
			listView.setAdapter(null);
			new loadData(true).execute();
			break;
		}

	}

}
