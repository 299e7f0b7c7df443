/*
 * Lists the information pages of an event and routes each click to the matching screen. The event
 * is read from the database by the intent's id, and its pavilions decide whether a synthetic
 * floor-plan entry is put first in the list. A click opens one of four screens: the
 * single-pavilion image, the pavilion plan list, a map for pages that carry a map id, or the
 * detail view. Every screen receives the event and the clicked page. Metrics are recorded for the
 * screen view, the plan and detail pages.
 */
package co.belrerix.motorbikeexpo.event.single.usefulinformation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.database.table.PageTable;
import co.belrerix.lib.database.table.PavillionTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Page;
import co.belrerix.lib.entities.Pavillion;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.ImageResizer;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UsefulInformationHome extends BaseActivity {
	private ImageFetcher mImageFetcher;
	ArrayList<Page> pages;
	ArrayList<Pavillion> pavillions;
	Event event;
	RecyclingImageView background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useful_information_home);
		EventTable eventTable = new EventTable();
		event = eventTable.getEventUsefulInformation(getIntent().getStringExtra(IntentName.ID_EVENT));
		// Images here are cached in FOLDER_PATH_CACHE, a different folder from the one the
		// schedule screen uses.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Const.FOLDER_PATH_CACHE);
		cacheParams.setMemCacheSizePercent(0.25f);
		// Half the longer screen side sets the fetcher's image size; for example, 1080x1920 gives
		// 1920 / 2 = 960.
		int longest = (Const.getDeviceHeight(this) > Const.getDeviceWidth(this) ? Const.getDeviceHeight(this) : Const.getDeviceWidth(this)) / 2;
		mImageFetcher = new ImageFetcher(this, longest);
		mImageFetcher.setLoadingImage(R.drawable.icon_empty);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		background = (RecyclingImageView) findViewById(R.id.useful_information_home_background);
		// A null or empty image URL falls back to a bundled drawable, sampled to the screen size.
		if (event.getInfoBackgroundImage() != null && !event.getInfoBackgroundImage().equalsIgnoreCase("")) {
			mImageFetcher.loadImage(event.getInfoBackgroundImage(), background);
		} else {
			background
					.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(getResources(), R.drawable.event_image_1, Const.getDeviceWidth(this), Const.getDeviceHeight(this), null));
		}
		try {
			ClientMetricTable clientMetricTable = new ClientMetricTable();
			clientMetricTable.insertClientMetric(this, "evento", "visualizzazione schermata", "Info Utili", "1",
					new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mappingWidgets(R.string.useful_information_title, event.getPageIconColor(), event.getPageBackgroundColor(), null);
		PageTable pageTable = new PageTable();
		PavillionTable pavillionTable = new PavillionTable();
		pavillions = pavillionTable.getEventPavillion(event.getIdEvent());
		pages = new ArrayList<Page>();
		// The plan entry is added only when the event has at least one pavilion, and it always
		// comes before the stored pages.
		if (pavillions.size() > 0) {
			pages.add(new Page(getString(R.string.useful_information_plan_title), getString(R.string.useful_information_plan_no_item)));
		}
		pages.addAll(pageTable.getEventPages(event.getIdEvent()));
		ListView infoList = (ListView) findViewById(R.id.useful_information_list);
		UsefulInformationListAdapter adapter = new UsefulInformationListAdapter(this, pages, event.getBarColor(), event.getPageLinkColor());
		infoList.setAdapter(adapter);
		infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = null;
				// The plan entry is recognized by a case-insensitive match on its localized title,
				// so a stored page with that same title is routed to the plan as well.
				if (pages.get(position).getTitle().equalsIgnoreCase(getString(R.string.useful_information_plan_title))) {
					try {
						ClientMetricTable clientMetricTable = new ClientMetricTable();
						clientMetricTable.insertClientMetric(UsefulInformationHome.this, "evento: info utili", "visualizzazione schermata", "Planimetria", "1",
								new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With exactly one pavilion, its image path and name are passed so the image
					// opens directly; otherwise the plan list screen lets the user choose.
					if (pavillions.size() == 1) {
						i = new Intent(UsefulInformationHome.this, UsefulInformationPlanImage.class);
						i.putExtra(IntentName.PAVILLION_IMAGE_PATH, pavillions.get(0).getImage());
						i.putExtra(IntentName.PAVILLION_NAME, pavillions.get(0).getName());
					} else {
						i = new Intent(UsefulInformationHome.this, UsefulInformationPlan.class);
					}
				} else {
					// A non-empty map id sends the page to the map screen; only the detail route
					// records a metric with the page title.
					if ((pages.get(position).getIdMap() != null) && !pages.get(position).getIdMap().equalsIgnoreCase("")) {
						i = new Intent(UsefulInformationHome.this, UsefulInformationMap.class);
					} else {
						i = new Intent(UsefulInformationHome.this, UsefulInformationDetail.class);
						try {
							ClientMetricTable clientMetricTable = new ClientMetricTable();
							clientMetricTable.insertClientMetric(UsefulInformationHome.this, "evento: info utili", "visualizzazione schermata", pages.get(position).getTitle(), "1",
									new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).toString());
						} catch (JSONException e) {
 							e.printStackTrace();
						}
					}
				}

				// Every branch sets `i`, and all of them, the synthetic plan entry included,
				// receive the event and the clicked page.
				i.putExtra(IntentName.EVENT, event);
				i.putExtra(IntentName.PAGE, pages.get(position));

				startActivity(i);
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the drawable on destroy lets the background bitmap go once the screen is gone.
		background.setImageDrawable(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// disabilito menu laterale se attivo
		if (!mNav.isClosed()) {
			mNav.toggleRightDrawer();
		} else {
			finish();
		}
	}
}
