/*
 * Shows an event's schedules through an adapter that is created once over the schedules list. Each
 * load refills that list in place and notifies the adapter, so the adapter is never swapped.
 * onCreate reads the event, its id and the filter from the intent extras, wires the row click,
 * then starts the first load. Closing ScheduleDetails starts another load, and each click logs a
 * metric before opening the details.
 */
package co.belrerix.motorbikeexpo.event.single.schedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the event's schedules that match the WHERE_CLAUSE extra built by ScheduleSelectionList (a
 * day, and possibly a schedule type), in start order. A row opens ScheduleDetails, and the list is
 * read again when the details close.
 */
public class ScheduleList extends BaseActivity {

	private static final int SHOW_DETAIL = 1;

	Event event;
	String idEvent;
	String whereClause;

	ArrayList<Schedule> schedules = new ArrayList<Schedule>();
	ScheduleListAdapter adapter;
	ListView listView;
	CustomTextView noResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list);

		// The EVENT extra is needed here: its colours are read at once, and its id and name on
		// every click.
		event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);
		idEvent = getIntent().getStringExtra(IntentName.ID_EVENT);
		whereClause = getIntent().getStringExtra(IntentName.WHERE_CLAUSE);

		mappingWidgets(R.string.event_schedule_title, event.getPageIconColor(), event.getPageBackgroundColor(), null);

		noResult = (CustomTextView) findViewById(R.id.schedule_list_no_result);
		listView = (ListView) findViewById(R.id.schedule_list_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					ClientMetricTable clientMetricTable = new ClientMetricTable();
					// The metric sits in the try because building the JSON detail can throw
					// JSONException. If it does, the metric is skipped, the stack trace is
					// printed, and the details still open.
					clientMetricTable.insertClientMetric(ScheduleList.this, "evento: appuntamenti", "visualizzazione appuntamento", schedules.get(position).getTitle(), "1",
							new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).put("schedule_id", schedules.get(position).getId()).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(ScheduleList.this, ScheduleDetails.class);
				intent.putExtra(IntentName.ID, schedules.get(position).getId());
				intent.putExtra(IntentName.EVENT, event);
				startActivityForResult(intent, SHOW_DETAIL);
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		// onPostExecute notifies this adapter, so it is built and attached before the first load
		// starts.
		adapter = new ScheduleListAdapter(this, schedules, event);
		listView.setAdapter(adapter);
		new loadData().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The favourite, note or photos may have changed in the details.
		if (requestCode == SHOW_DETAIL)
			new loadData().execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (!mNav.isClosed())
			mNav.toggleRightDrawer();
		else
			finish();
	}

	/**
	 * Reads the schedules off the main thread and refills the list the adapter holds.
	 */
	private class loadData extends AsyncTask<String, Void, String> {
		/**
		 * items starts empty, so when the query throws ParseException, addAll gets an empty list
		 * rather than null.
		 */
		private ArrayList<Schedule> items = new ArrayList<Schedule>();

		@Override
		protected String doInBackground(String... params) {
			ScheduleTable table = new ScheduleTable();
			try {
				items = table.getEventSchedules(idEvent, null, whereClause);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The list is cleared and refilled rather than replaced, which keeps the instance that
			// the adapter and the click listener use.
			schedules.clear();
			schedules.addAll(items);
			adapter.notifyDataSetChanged();
			// With zero rows, including after a failed query, the no-result text is shown.
			noResult.setVisibility(schedules.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}
}
