/*
 * Shows one pavilion's plan image in a zoomable view, titled with the pavilion name from the
 * intent. The image path comes from the intent and is loaded from storage or from assets. A pin is
 * added only when neither coordinate extra is -1.
 */
package co.belrerix.motorbikeexpo.event.single.usefulinformation;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.image.GestureImageView;
import co.belrerix.motorbikeexpo.R;

import java.io.IOException;
import java.io.InputStream;

public class UsefulInformationPlanImage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useful_information_plan_image);
		
		Event event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);
		mappingWidgets(-1, event.getPageIconColor(), event.getPageBackgroundColor(), getIntent().getStringExtra(IntentName.PAVILLION_NAME));
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.useful_information_plan_background);
		// The page background uses the event's text color and must parse as a color string.
		layout.setBackgroundColor(Color.parseColor(event.getTextColor()));
		
		GestureImageView plan = (GestureImageView) findViewById(R.id.useful_information_plan_image);
		// Zoom is clamped between a scale of 1 and 6.
		plan.setMaxScale(6f);
		plan.setMinScale(1.0f);
		
		// A value of -1 marks a missing coordinate. UsefulInformationPlan puts neither extra, so a
		// screen opened from there keeps both at -1 and draws no pin.
		double rateX = getIntent().getDoubleExtra(IntentName.COORD_X, -1);
		double rateY = getIntent().getDoubleExtra(IntentName.COORD_Y, -1);
		
		if (!getIntent().getStringExtra(IntentName.PAVILLION_IMAGE_PATH).contains("file"))
			plan.setImageBitmap( BitmapFactory.decodeFile(getIntent().getStringExtra(IntentName.PAVILLION_IMAGE_PATH)));	
		else{
			try {
				InputStream in = getAssets().open(getIntent().getStringExtra(IntentName.PAVILLION_IMAGE_PATH).replace("file:///android_asset/", ""));
				try {
					plan.setImageBitmap(BitmapFactory.decodeStream(in));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// A coordinate that really equals -1 is also treated as missing.
		if (rateX != -1 && rateY != -1)
			plan.addPin((float) rateX, (float) rateY);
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
