/*
 * Shows one point on a Google map inside the event page frame. onCreate reads the Event and title
 * from the launching Intent, styles the page, hides the zoom buttons, and turns on the my-location
 * layer and traffic. It then lays the overlay drawable over a fixed latitude/longitude box, drops
 * a titled marker at the Intent's coordinates, and centres the camera there at zoom 16. Back
 * closes the navigation drawer first if it is open.
 */
package co.belrerix.motorbikeexpo;

import android.os.Bundle;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.utils.IntentName;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class StaticMap extends BaseActivity {

    private GoogleMap googleMap;
    Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_information_map);
        // The Intent must carry a serialized Event, because its colours are read on the next line.
        event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);
        mappingWidgets(-1, event.getPageIconColor(), event.getPageBackgroundColor(), getIntent().getStringExtra(IntentName.TITLE));

        // load a map
        googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.useful_information_map)).getMap();
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMyLocationEnabled(true);
        googleMap.setTrafficEnabled(true);

        //MAP OVERLAY
        BitmapDescriptor image = BitmapDescriptorFactory.fromResource(R.drawable.overlay);

        LatLngBounds bounds = new LatLngBounds(
                new LatLng(45.4135, 10.9728),
                new LatLng(45.4207, 10.9824));

        googleMap.addGroundOverlay(new GroundOverlayOptions()
                .image(image)
                .positionFromBounds(bounds));

        // Latitude and longitude default to 0 when the Intent lacks them. showInfoWindow opens the
        // marker's title right away.
        googleMap.addMarker(new MarkerOptions().position(new LatLng(getIntent().getDoubleExtra(IntentName.LATITUDE, 0), getIntent().getDoubleExtra(IntentName.LONGITUDE, 0)))
                .title(getIntent().getStringExtra(IntentName.TITLE))).showInfoWindow();

        // Uses the same coordinates as the marker, so the marker sits in the centre of the view.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getIntent().getDoubleExtra(IntentName.LATITUDE, 0), getIntent().getDoubleExtra(IntentName.LONGITUDE, 0)), 16));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // mNav comes from BaseActivity. An open drawer is closed; otherwise the activity finishes.
        if (!mNav.isClosed()) {
            mNav.toggleRightDrawer();
        } else {
            finish();
        }
    }
}
