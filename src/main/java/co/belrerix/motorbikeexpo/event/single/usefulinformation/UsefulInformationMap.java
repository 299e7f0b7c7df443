/*
 * Shows a Google map for a page's map record, with an image overlay laid over fixed bounds and
 * markers for its points of interest, plus a list that filters those points by group. onCreate
 * reads the event and page from the intent and loads the map row by the page's map id. It then
 * sets up the map and overlay and calls initObject, which builds the group list and the adapter.
 * Tapping the toggle row expands the list to all groups. Tapping a group reloads pois for it
 * through initPoi, which rebuilds every marker via addMarkers, and collapses the list back to the
 * toggle.
 */
package co.belrerix.motorbikeexpo.event.single.usefulinformation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.adapter.ObjectHelper;
import co.belrerix.lib.database.table.MapTable;
import co.belrerix.lib.database.table.PoiTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Map;
import co.belrerix.lib.entities.Page;
import co.belrerix.lib.entities.Poi;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.utils.table.PoiTableUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UsefulInformationMap extends BaseActivity {

	Event event;
	Page page;
	Map map;
	private GoogleMap googleMap;
	/**
	 * Points currently on the map; initPoi clears and refills this list, and addMarkers reads it.
	 */
	ArrayList<Poi> pois = new ArrayList<Poi>();
	/**
	 * Markers for the current pois, kept so that addMarkers can remove them before adding new
	 * ones.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();
	ListView groups;
	/**
	 * Every poi group, loaded by initObject; the expanded list is a copy of these in the same
	 * order.
	 */
	ArrayList<ObjectHelper> categories = new ArrayList<ObjectHelper>();
	/**
	 * The adapter's backing list, holding either just optionObj or all categories. After the
	 * adapter is built it is changed only in place, because the adapter keeps this same list and
	 * notifyDataSetChanged only redraws it.
	 */
	ArrayList<ObjectHelper> option = new ArrayList<ObjectHelper>();
	ObjectHelper optionObj;
	UsefulInformationMapGroupListAdapter adapter;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useful_information_map);

		event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);
		page = (Page) getIntent().getSerializableExtra(IntentName.PAGE);
		MapTable mapTable = new MapTable();
		map = mapTable.getMap(page.getIdMap());
		
		mappingWidgets(-1, event.getPageIconColor(),event.getPageBackgroundColor(), page.getTitle());

		// Get a handle to the Map Fragment
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.useful_information_map)).getMap();
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		googleMap.setMyLocationEnabled(true);
		googleMap.setTrafficEnabled(true);
		
		groups = (ListView) findViewById(R.id.useful_information_map_option_list);

		// Overlay Map
		if (!map.getOverlayPath().contains("file"))
			bitmap = BitmapFactory.decodeFile(map.getOverlayPath());
		else {
			try {
				InputStream overlayStream = getAssets().open(map.getOverlayPath().replace("file:///android_asset/", ""));
				try {
					bitmap = BitmapFactory.decodeStream(overlayStream);
				} finally {
					overlayStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		BitmapDescriptor image = bitmap != null ? BitmapDescriptorFactory.fromBitmap(bitmap) : null;
		// LatLng takes latitude then longitude, so the Y values are latitudes. The first point is
		// the south-west corner and the second the north-east, and LatLngBounds rejects a first
		// latitude above the second.
		LatLngBounds bounds = new LatLngBounds(new LatLng(map.getOverlayY(), map.getOverlayX()), new LatLng(map.getOverlayDY(), map.getOverlayDX()));
		if (image != null && bounds != null && googleMap != null)
			googleMap.addGroundOverlay(new GroundOverlayOptions().image(image).positionFromBounds(bounds));

		// Centers the camera on the map record's own coordinates and zoom level, separately from
		// the overlay bounds.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(map.getCoordsY(), map.getCoordsX()), map.getZoomLevel()));

		groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// With only the toggle row showing, tapping it swaps in all groups; in any other
				// case it shrinks the list back to the toggle.
				if (option.get(position).getVisualValue().equalsIgnoreCase(getString(R.string.useful_information_map_option))) {
					if (option.size() > 1) {
						option.clear();
						option.add(optionObj);
						adapter.notifyDataSetChanged();
					} else {
						option.clear();
						option.addAll(categories);
						adapter.notifyDataSetChanged();
					}
				} else {
					// Here position indexes option, which equals categories in order while
					// expanded, so checkItem marks the tapped group. Its markers replace the old
					// ones.
					initPoi(option.get(position).getValueString());
					checkItem(position);
					option.clear();
					option.add(optionObj);
					adapter.notifyDataSetChanged();
				}
			}
		});

		// initObject must run before setAdapter because it creates the adapter; the other order
		// would set a null adapter.
		initObject();
		groups.setAdapter(adapter);
		
		// Releases the decoded overlay bitmap once the ground overlay has been added.
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Unchecks every group and checks the one at position, which must be a valid index into
	 * categories.
	 */
	public void checkItem(int position) {
		for (int i = 0; i < categories.size(); i++)
			categories.get(i).setChecked(false);

		categories.get(position).setChecked(true);
	}

	/**
	 * Removes all existing markers before adding one per poi, so switching groups replaces markers
	 * instead of stacking them.
	 */
	public void addMarkers() {
		for (int i = 0; i < markers.size(); i++)
			markers.get(i).remove();

		markers.clear();
		for (int i = 0; i < pois.size(); i++)
			markers.add(googleMap.addMarker(new MarkerOptions().position(new LatLng(pois.get(i).getCoordsY(), pois.get(i).getCoordsX())).title(pois.get(i).getTitle()).snippet(pois.get(i).getDescription()).icon(getIcon(pois.get(i).getIcon()))));
	}

	public void initObject() {
		optionObj = new ObjectHelper();
		optionObj.setVisualValue(getString(R.string.useful_information_map_option));

		PoiTableUtils poiTableUtils = new PoiTableUtils();
		// The id string's last character is dropped before the groups are looked up. The toggle
		// row is added only when there are more than two groups, so with two or fewer the list
		// stays empty.
		String ids = poiTableUtils.getPoisId(map.getIdMap());
		if (ids.length() > 0) {
			categories = poiTableUtils.getPoiGroups(this, ids.substring(0, ids.length() - 1));
			if (categories.size() > 2)
				option.add(optionObj);
		} else
			option = new ArrayList<ObjectHelper>();

		adapter = new UsefulInformationMapGroupListAdapter(this, option, event.getTextColor(), event.getBarColor());

		// Starts with every poi of the map by passing no group.
		initPoi(null);
	}

	/**
	 * A null group loads all pois of the map, and any other value loads only that group's pois. In
	 * both cases the markers are rebuilt.
	 */
	public void initPoi(String idGroup) {

		pois.clear();
		if (idGroup == null) {
			PoiTable poiTable = new PoiTable();
			pois.addAll(poiTable.getPois(map.getIdMap()));
		} else {
			PoiTableUtils poiTableUtils = new PoiTableUtils();
			pois.addAll(poiTableUtils.getPois(map.getIdMap(), idGroup));
		}
		addMarkers();
	}

	public BitmapDescriptor getIcon(String name) {
		// Looks up a drawable of this package by name; getIdentifier returns 0 when no drawable
		// has that name.
		int idDrawable = getResources().getIdentifier(name, "drawable", getPackageName());
		return BitmapDescriptorFactory.fromResource(idDrawable);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// An open right drawer is toggled shut; otherwise the activity is finished.
		if (!mNav.isClosed())
			mNav.toggleRightDrawer();
		else
			finish();
	}
}
