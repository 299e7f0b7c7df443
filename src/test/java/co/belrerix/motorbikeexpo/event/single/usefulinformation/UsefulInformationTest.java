/*
 * Covers the useful-information screens over the event snapshot: the home page list and where it
 * routes, the detail web page, the two map screens with overlay and markers, and the hall plan
 * screens with their pin. setUp records downloaded paths for two plan media ids and the overlay
 * id, pointing at real PNGs written by image, so screens that decode them get a bitmap. Each test
 * opens a screen through open, which builds an intent for that class and copies the given extras
 * into it. Tests that load another snapshot record the paths they need again after loading it.
 */
package co.belrerix.motorbikeexpo.event.single.usefulinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PageTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Page;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.image.GestureImageView;
import co.belrerix.motorbikeexpo.EventData;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.StaticMap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Useful information: the page list as the event home opens it, the pages, the map and
 * the hall plans, over the event snapshot with its media downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class UsefulInformationTest {

	Event event;

	@Before
	public void setUp() throws Exception {
		event = EventData.load();
		// As MediaService records a finished download.
		new MediaTable().updateMediaPath("pav-en", image("plan.png"));
		// The two plan ids share one file; the overlay gets its own.
		new MediaTable().updateMediaPath("pav-it", image("plan.png"));
		new MediaTable().updateMediaPath("overlay-1", image("overlay.png"));
	}

	/** A plain image in the folder where MediaService puts downloads. */
	static String image(String name) throws Exception {
		// The folder must already exist, or FileOutputStream throws FileNotFoundException.
		File file = new File(Const.getFolderPath(), name);
		FileOutputStream out = new FileOutputStream(file);
		// An 80×60 PNG; PNG is lossless, so the quality of 100 has no effect.
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The absolute path is returned because that is what updateMediaPath stores and the
		// screens then decode.
		return file.getAbsolutePath();
	}

	<T extends android.app.Activity> T open(Class<T> screen, Intent extras) {
		// putExtras copies only the extras of the passed intent, so tests build them on a bare new
		// Intent() and the component comes from screen.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
	}

	@Test
	public void listPutsThePlanFirstAndRoutesPlanAndMapPages() {
		UsefulInformationHome home = open(UsefulInformationHome.class, new Intent().putExtra(IntentName.EVENT, event).putExtra(IntentName.ID_EVENT, SingleEventHome.ID));
		ListView list = (ListView) home.findViewById(R.id.useful_information_list);
		// Two rows: the plan entry at position 0 and the snapshot's page at 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Getting there", ((Page) list.getAdapter().getItem(1)).getTitle());

		// One pavilion: its plan opens at once.
		shadowOf(list).performItemClick(0);
		Intent plan = shadowOf(home).getNextStartedActivity();
		// The image screen receives the plan file path and the hall name directly as extras.
		assertEquals(UsefulInformationPlanImage.class.getName(), plan.getComponent().getClassName());
		assertTrue(plan.getStringExtra(IntentName.PAVILLION_IMAGE_PATH).endsWith("plan.png"));
		assertEquals("Hall 1", plan.getStringExtra(IntentName.PAVILLION_NAME));

		shadowOf(list).performItemClick(1);
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(UsefulInformationMap.class.getName(), map.getComponent().getClassName());
		// The map page goes to the map screen with the whole Page passed as a serializable extra.
		assertEquals("map-1", ((Page) map.getSerializableExtra(IntentName.PAGE)).getIdMap());
	}

	@Test
	public void pageShowsItsTextAndFallsBackToItOnALoadError() {
		Page page = new PageTable().getEventPages(SingleEventHome.ID).get(0);
		UsefulInformationDetail inline = open(UsefulInformationDetail.class, new Intent().putExtra(IntentName.EVENT, event).putExtra(IntentName.PAGE, page));
		// The page's inline HTML went through loadData, since no content URL is set.
		assertEquals("<p>t</p>", shadowOf((WebView) inline.findViewById(R.id.useful_information_detail_webwiew)).getLastLoadData().data);

		// Setting a content URL on the same Page makes the detail load that URL instead.
		page.setContentUrl("http://fair.example/how-to-get-there");
		UsefulInformationDetail remote = open(UsefulInformationDetail.class, new Intent().putExtra(IntentName.EVENT, event).putExtra(IntentName.PAGE, page));
		WebView web = (WebView) remote.findViewById(R.id.useful_information_detail_webwiew);
		assertEquals("http://fair.example/how-to-get-there", shadowOf(web).getLastLoadedUrl());
		// -2 is the value of WebViewClient.ERROR_HOST_LOOKUP; on this error the screen loads the
		// page's inline text instead.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "http://fair.example/how-to-get-there");
		assertEquals("<p>t</p>", shadowOf(web).getLastLoadData().data);
	}

	@Test
	public void mapShowsTheOverlayAndAMarkerPerPoint() {
		Page page = new PageTable().getEventPages(SingleEventHome.ID).get(0);
		UsefulInformationMap screen = open(UsefulInformationMap.class, new Intent().putExtra(IntentName.EVENT, event).putExtra(IntentName.PAGE, page));
		// getMap returns the map at once here, so overlays and markers can be read right after
		// setup.
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.useful_information_map)).getMap();

		assertEquals(1, map.getGroundOverlays().size());
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals("Info point", marker.getTitle());
		// The tight 1e-9 tolerance requires the point's coordinates to arrive unchanged.
		assertEquals(45.411, marker.getPosition().latitude, 1e-9);
		assertEquals(10.991, marker.getPosition().longitude, 1e-9);
		// Zoom 16 comes from the map record, compared with zero tolerance.
		assertEquals(16, map.getCameraPosition().zoom, 0);
	}

	@Test
	public void mapOpensWithItsMarkerBeforeTheOverlayIsDownloaded() {
		// With an empty path the overlay decodes to no bitmap; the screen must still open and
		// place the marker.
		new MediaTable().updateMediaPath("overlay-1", "");
		// A missing file decodes to no bitmap, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Page page = new PageTable().getEventPages(SingleEventHome.ID).get(0);
		UsefulInformationMap screen = open(UsefulInformationMap.class, new Intent().putExtra(IntentName.EVENT, event).putExtra(IntentName.PAGE, page));
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.useful_information_map)).getMap();

		assertTrue(map.getGroundOverlays().isEmpty());
		assertEquals(1, map.getMarkers().size());
	}

	@Test
	public void staticMapIsDeclaredAndShowsTheOverlayAndItsMarker() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaticMap.class).putExtra(IntentName.EVENT, event)
				.putExtra(IntentName.TITLE, "Entrance").putExtra(IntentName.LATITUDE, 45.417).putExtra(IntentName.LONGITUDE, 10.977);
		// getActivityInfo throws NameNotFoundException if StaticMap is not declared in the
		// manifest, which fails the test.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0));
		StaticMap screen = Robolectric.buildActivity(StaticMap.class, intent).setup().get();
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.useful_information_map)).getMap();

		// StaticMap draws the event's overlay and one marker titled from the TITLE extra.
		assertEquals(1, map.getGroundOverlays().size());
		assertEquals("Entrance", map.getMarkers().get(0).getTitle());
	}

	@Test
	public void groupListFiltersTheMarkers() throws Exception {
		event = EventData.load("event_map_groups.json");
		// The overlay path is recorded again after this load so the overlay has a file.
		new MediaTable().updateMediaPath("overlay-1", image("overlay.png"));
		Page page = new PageTable().getEventPages(SingleEventHome.ID).get(0);
		UsefulInformationMap screen = open(UsefulInformationMap.class, new Intent().putExtra(IntentName.EVENT, event).putExtra(IntentName.PAGE, page));
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.useful_information_map)).getMap();
		ListView groups = (ListView) screen.findViewById(R.id.useful_information_map_option_list);
		assertEquals(2, map.getMarkers().size());
		// While closed, the group list shows only its header row.
		assertEquals(1, groups.getAdapter().getCount());

		// The header opens All, Parking, Services; a group keeps its markers and closes the list.
		shadowOf(groups).performItemClick(0);
		assertEquals(3, groups.getAdapter().getCount());
		// With the list open, position 1 is the first group; picking it keeps that group's single
		// marker and collapses the list back to its header.
		shadowOf(groups).performItemClick(1);
		assertEquals(1, map.getMarkers().size());
		assertEquals("Car park", map.getMarkers().get(0).getTitle());
		assertEquals(1, groups.getAdapter().getCount());

		shadowOf(groups).performItemClick(0);
		// Reopening with the header and picking position 0, All, brings both markers back.
		shadowOf(groups).performItemClick(0);
		assertEquals(2, map.getMarkers().size());
	}

	@Test
	public void severalPavilionsAreListedAndEachPlanOpensWithoutAPin() throws Exception {
		event = EventData.load("event_pavillions.json");
		new MediaTable().updateMediaPath("pav-en", image("plan.png"));
		new MediaTable().updateMediaPath("pav2-en", image("plan2.png"));
		UsefulInformationHome home = open(UsefulInformationHome.class, new Intent().putExtra(IntentName.EVENT, event).putExtra(IntentName.ID_EVENT, SingleEventHome.ID));
		shadowOf((ListView) home.findViewById(R.id.useful_information_list)).performItemClick(0);
		Intent next = shadowOf(home).getNextStartedActivity();
		// With two pavilions the home opens the plan list instead of a single plan image.
		assertEquals(UsefulInformationPlan.class.getName(), next.getComponent().getClassName());

		UsefulInformationPlan plans = Robolectric.buildActivity(UsefulInformationPlan.class, next).setup().get();
		ListView list = (ListView) plans.findViewById(R.id.useful_information_plan_list);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		Intent plan = shadowOf(plans).getNextStartedActivity();
		// The list passes no COORD_X, so it reads back as the default -1 and the image screen
		// draws no pin.
		assertEquals(-1, plan.getDoubleExtra(IntentName.COORD_X, -1), 0);
		UsefulInformationPlanImage image = Robolectric.buildActivity(UsefulInformationPlanImage.class, plan).setup().get();
		// A non-null drawable shows the second hall's file was found and decoded.
		assertNotNull(((GestureImageView) image.findViewById(R.id.useful_information_plan_image)).getDrawable());
	}

	@Test
	public void planShowsThePinOnlyWhenTheStandIsGiven() throws Exception {
		Intent stand = new Intent().putExtra(IntentName.EVENT, event).putExtra(IntentName.PAVILLION_NAME, "Hall 1")
				.putExtra(IntentName.PAVILLION_IMAGE_PATH, image("plan.png")).putExtra(IntentName.COORD_X, 0.25).putExtra(IntentName.COORD_Y, 0.5);
		// Two circles with both coordinates, none once COORD_X is removed, even though COORD_Y is
		// still present.
		assertEquals(2, pinCircles(open(UsefulInformationPlanImage.class, stand)));
		stand.removeExtra(IntentName.COORD_X);
		assertEquals(0, pinCircles(open(UsefulInformationPlanImage.class, stand)));
	}

	/** The pin is drawn as two circles, a white ring and a red dot. */
	static int pinCircles(UsefulInformationPlanImage screen) {
		View plan = screen.findViewById(R.id.useful_information_plan_image);
		// The view is drawn onto an off-screen canvas of its own laid-out size; createBitmap
		// throws for a zero width or height. The shadow canvas counts each circle drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(plan.getWidth(), plan.getHeight(), Bitmap.Config.ARGB_8888));
		plan.draw(canvas);
		return shadowOf(canvas).getCirclePaintHistoryCount();
	}
}
