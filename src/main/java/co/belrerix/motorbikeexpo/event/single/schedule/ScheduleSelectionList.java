/*
 * Shows an event's schedule as a two-level picker and then opens ScheduleList with an SQL
 * where-fragment in the intent. The first level lists the event's dates. Picking a date that has
 * two or more thematic areas swaps in those areas, and picking an area combines the date filter
 * with a schedule-type filter. Both levels share the one `values` list behind the adapter, and
 * both the click handler and the back handler use `values.containsAll(dates)` to tell which level
 * is on screen. The screen also loads a background image and records screen-view and filter
 * metrics.
 */
package co.belrerix.motorbikeexpo.event.single.schedule;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.adapter.ObjectHelper;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.ImageResizer;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.utils.table.ScheduleSearchUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSelectionList extends BaseActivity {
	/**
	 * Backing list of the adapter; it is only ever cleared and refilled in place, so the adapter
	 * built later keeps the same reference and sees each swap after notifyDataSetChanged.
	 */
	ArrayList<ObjectHelper> values = new ArrayList<ObjectHelper>();
	ScheduleSelectionListAdapter adapter;
	ListView listView;
	/**
	 * Loaded once in onCreate and kept as the first-level list; it stays null if getDates throws
	 * ParseException.
	 */
	ArrayList<ObjectHelper> dates;
	Event event, eventImage;
	ScheduleSearchUtils scheduleSearchUtils;
	/**
	 * whereClauseDate holds the date condition built on the first click, whereClause holds the
	 * schedule-type condition, and selectedDate is the chosen day in ISO-8601 form, used only in
	 * the filter metric.
	 */
	String whereClause, whereClauseDate, selectedDate;
	private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_selection_list);
		scheduleSearchUtils = new ScheduleSearchUtils();
		EventTable eventTable = new EventTable();
		// Looked up by the intent's id and used only for the background image; every other event
		// field comes from the serialized `event` read below.
		eventImage = eventTable.getEventUsefulInformation(getIntent().getStringExtra(IntentName.ID_EVENT));
		try {
			// Dates are queried for SingleEventHome.ID, not for the id passed in this intent.
			dates = scheduleSearchUtils.getDates(SingleEventHome.ID);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Only the date condition survives recreation; the list itself is reset to the date level
		// further down regardless.
		if (savedInstanceState != null) {
			whereClauseDate = savedInstanceState.getString(IntentName.WHERE_CLAUSE);
		} else {
			whereClauseDate = "";
		}

		event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Const.FOLDER_PATH);
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(this, Const.getDeviceWidth(this));
		mImageFetcher.setLoadingImage(R.drawable.icon_empty);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		RecyclingImageView background = (RecyclingImageView) findViewById(R.id.schedule_list_selection_background);
		// A null or empty image URL falls back to a bundled drawable, decoded and sampled down to
		// the screen size.
		if (eventImage.getInfoBackgroundImage() != null && !eventImage.getInfoBackgroundImage().equalsIgnoreCase("")) {
			mImageFetcher.loadImage(eventImage.getInfoBackgroundImage(), background);
		} else {
			background
					.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(getResources(), R.drawable.event_image_7, Const.getDeviceWidth(this), Const.getDeviceHeight(this), null));
		}
		try {
			ClientMetricTable clientMetricTable = new ClientMetricTable();
			clientMetricTable.insertClientMetric(this, "evento", "visualizzazione schermata", "Appuntamenti", "1",
					new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mappingWidgets(R.string.event_schedule_title, event.getPageIconColor(), event.getPageBackgroundColor(), null);
		// Always start on the date level.
		values.clear();
		values.addAll(dates);
		listView = (ListView) findViewById(R.id.schedule_selection_list_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// True only while the date level is shown, so `position` indexes `dates`;
				// otherwise it indexes the area list now in `values`.
				if (values.containsAll(dates)) {
					selectedDate = DateUtils.FORMAT_ISO_8601.format(dates.get(position).getValueDate());
					// Wrapping both sides in SQLite date() compares only the calendar day of the
					// schedule start, not its time of day.
					whereClauseDate = "(date(S." + ScheduleSupport.SCHEDULE_START + ") = date('" + DateUtils.FORMAT_DATE_SQL.format((dates.get(position).getValueDate())) + "'))";
					ScheduleSearchUtils scheduleSearchUtils = new ScheduleSearchUtils();
					List<ObjectHelper> ls = scheduleSearchUtils.getThematicsArea(SingleEventHome.ID, DateUtils.FORMAT_DATE_SQL.format(dates.get(position).getValueDate()));
					// With zero or one area there is nothing to choose, so the list opens filtered
					// by the date alone.
					if (ls.size() == 1 || ls.size() == 0) {
						Intent i = new Intent(ScheduleSelectionList.this, ScheduleList.class);
						i.putExtra(IntentName.EVENT, event);
						i.putExtra(IntentName.ID_EVENT, event.getIdEvent());
						i.putExtra(IntentName.WHERE_CLAUSE, whereClauseDate);
						startActivity(i);
						overridePendingTransition(R.anim.left_out, R.anim.left_in);
					} else {
						// Two or more areas: the list switches to the area level and the chosen
						// date condition stays in whereClauseDate for the next click.
						whereClause = "";
						values.clear();
						values.addAll(ls);
						adapter.notifyDataSetChanged();
					}
				} else {
					try {
						ClientMetricTable clientMetricTable = new ClientMetricTable();
						clientMetricTable.insertClientMetric(ScheduleSelectionList.this, "evento: appuntamenti", "filtra", "", "1",
								new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).put("schedule_type", values.get(position).getValueString())
										.put("when", selectedDate).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// sqlEscapeString wraps the value in single quotes and doubles any inner
					// quote, so a value O'Neil is embedded as 'O''Neil'.
					whereClause = "S." + ScheduleSupport.SCHEDULE_TYPE + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(position).getValueString()));
					Intent i = new Intent(ScheduleSelectionList.this, ScheduleList.class);
					i.putExtra(IntentName.EVENT, event);
					i.putExtra(IntentName.ID_EVENT, event.getIdEvent());
					// The final filter joins the two conditions, giving "(date(...) = date('...'))
					// AND S.<type column> ='...'".
					i.putExtra(IntentName.WHERE_CLAUSE, whereClauseDate + " AND " + whereClause);
					startActivity(i);
					overridePendingTransition(R.anim.left_out, R.anim.left_in);
				}
			}
		});
		// Created after the click listener is set; that is fine because the listener only uses
		// `adapter` when a row is clicked.
		adapter = new ScheduleSelectionListAdapter(getApplicationContext(), values, event.getBarColor(), event.getPageLinkColor());
		listView.setAdapter(adapter);

		LogoTextView back = (LogoTextView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Saves only the date condition; the level being shown is not kept.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keep the selected date filter.
		outState.putString(IntentName.WHERE_CLAUSE, whereClauseDate);
	}

	/**
	 * Closes the side drawer if it is open; otherwise it returns from the area level to the date
	 * list, or finishes when already on the date level.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// disabilito menu laterale se attivo
		if (!mNav.isClosed()) {
			mNav.toggleRightDrawer();
		} else if (!values.containsAll(dates)) {
			values.clear();
			values.addAll(dates);
			adapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}
}
