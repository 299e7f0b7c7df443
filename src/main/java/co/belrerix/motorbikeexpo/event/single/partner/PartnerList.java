package co.belrerix.motorbikeexpo.event.single.partner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.utils.table.PartnerSearchUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the event's partners, filtered by the WHERE_CLAUSE extra that PartnerSelectionList builds
 * (absent for the full list) and by the search text, with an A-Z fast-scroll index. A row opens
 * PartnerDetails, and that row is read again when the details close.
 */
public class PartnerList extends BaseActivity {

	private static final int SHOW_DETAIL = 1;

	Event event;
	String idEvent;
	String whereClause;

	ArrayList<Partner> partners = new ArrayList<Partner>();
	PartnerListAdapter adapter;
	ListView listView;
	CustomTextView noResult;
	EditText searchText;
	int selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_list);

		event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);
		idEvent = getIntent().getStringExtra(IntentName.ID_EVENT);
		whereClause = getIntent().getStringExtra(IntentName.WHERE_CLAUSE);

		mappingWidgets(R.string.event_partner_title, event.getPageIconColor(), event.getPageBackgroundColor(), null);

		noResult = (CustomTextView) findViewById(R.id.partner_list_no_result);
		listView = (ListView) findViewById(R.id.partner_list_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					ClientMetricTable clientMetricTable = new ClientMetricTable();
					clientMetricTable.insertClientMetric(PartnerList.this, "evento: espositori", "visualizzazione espositore", partners.get(position).getName(), "1",
							new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).put("partner_id", partners.get(position).getId()).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				selected = position;
				Intent intent = new Intent(PartnerList.this, PartnerDetails.class);
				intent.putExtra(IntentName.ID, partners.get(position).getId());
				intent.putExtra(IntentName.EVENT, event);
				startActivityForResult(intent, SHOW_DETAIL);
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		searchText = (EditText) findViewById(R.id.search_text);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				new loadData(s.length() > 0 ? s.toString() : null).execute();
			}
		});

		new loadData(null).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The favourite, note and photos may have changed in the details, so the row is read
		// again in place; the list keeps its position.
		if (requestCode == SHOW_DETAIL && selected < partners.size()) {
			PartnerSearchUtils table = new PartnerSearchUtils();
			adapter.updateItem(selected, table.getEventPartner(partners.get(selected).getId()));
		}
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
	 * Reads the matching partners off the main thread and shows them with a new adapter, so the
	 * A-Z sections are built for the new rows.
	 */
	private class loadData extends AsyncTask<String, Void, String> {
		private String text;
		private ArrayList<Partner> items;

		public loadData(String text) {
			this.text = text;
		}

		@Override
		protected String doInBackground(String... params) {
			PartnerSearchUtils table = new PartnerSearchUtils();
			int count = table.getEventPartnersCount(idEvent, text, whereClause);
			items = table.getEventPartners(idEvent, text, whereClause, 0, count);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			partners = items;
			adapter = new PartnerListAdapter(PartnerList.this, partners, event);
			// The adapter keeps its own copy; update makes it share this list, so a row refreshed
			// by updateItem is the one the click listener reads.
			adapter.update(partners);
			adapter.swapCursor();
			listView.setAdapter(adapter);
			listView.setFastScrollEnabled(true);
			noResult.setVisibility(partners.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}
}
