/*
 * Lists the pavilions of the event passed in the intent over a background image, and opens a
 * pavilion's plan image when its row is tapped. onCreate sets up an image fetcher with a memory
 * cache for the background and reads the event's pavilions from PavillionTable. It either shows
 * them through UsefulInformationPlanListAdapter or, when there are none, hides the list and shows
 * a message. The tap handler passes the tapped pavilion's image path and name, plus the event, to
 * UsefulInformationPlanImage.
 */
package co.belrerix.motorbikeexpo.event.single.usefulinformation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.database.table.PavillionTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Pavillion;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.ImageResizer;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;

public class UsefulInformationPlan extends BaseActivity {

	private ImageFetcher mImageFetcher;
	ArrayList<Pavillion> pavillions = new ArrayList<Pavillion>();
	Event event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useful_information_plan);

		event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);

		// Background
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Const.FOLDER_PATH_CACHE);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(this, Const.getDeviceWidth(this));
		mImageFetcher.setLoadingImage(R.drawable.icon_empty);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		RecyclingImageView background = (RecyclingImageView) findViewById(R.id.useful_information_home_background);
		// A non-empty background URL is loaded through the fetcher and its cache. A null or empty
		// value falls back to a bundled drawable, sampled to the screen's width and height.
		if (event.getInfoBackgroundImage() != null && !event.getInfoBackgroundImage().equalsIgnoreCase(""))
			mImageFetcher.loadImage(event.getInfoBackgroundImage(), background);
		else
			background.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(getResources(), R.drawable.event_image_7, Const.getDeviceWidth(this), Const.getDeviceHeight(this), null));

		mappingWidgets(-1, event.getPageIconColor(), event.getPageBackgroundColor(), getString(R.string.useful_information_plan_title));

		CustomTextView msg = (CustomTextView) findViewById(R.id.useful_information_plan_text);
		ListView list = (ListView) findViewById(R.id.useful_information_plan_list);

		PavillionTable pavillionTable = new PavillionTable();
		// The field is replaced by the table's list, which both the adapter and the tap handler
		// index by position.
		pavillions = pavillionTable.getEventPavillion(event.getIdEvent());

		// With no pavilions the list is hidden and a fixed message takes its place.
		if (pavillions.size() == 0) {
			list.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			msg.setText(R.string.useful_information_plan_no_item);
		} else {
			msg.setVisibility(View.GONE);
			// Both color arguments are the event's link color, so the adapter's barColor and
			// textColor end up equal.
			UsefulInformationPlanListAdapter adapter = new UsefulInformationPlanListAdapter(this, pavillions, event.getPageLinkColor(), event.getPageLinkColor());
			list.setAdapter(adapter);
		}

		// The listener is set even when the list has been hidden for having no items.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positon, long arg3) {

				Intent intent = new Intent(UsefulInformationPlan.this, UsefulInformationPlanImage.class);
				// No coordinate extras are added, so the plan screen opened from here gets no pin.
				intent.putExtra(IntentName.PAVILLION_IMAGE_PATH, pavillions.get(positon).getImage());
				intent.putExtra(IntentName.PAVILLION_NAME, pavillions.get(positon).getName());
				intent.putExtra(IntentName.EVENT, event);
				startActivity(intent);
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!mNav.isClosed())
			mNav.toggleRightDrawer();
		else
			finish();
	}
}
