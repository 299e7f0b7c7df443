package co.belrerix.motorbikeexpo;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash screen that Splash shows on a plain start carries the app's
 * name.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLayoutTest {

	@Test
	public void splashShowsTheAppName() {
		// Only onCreate runs, and the main looper is not idled afterwards, so the message that
		// Splash's own thread sends after its two-second pause cannot replace the screen yet.
		Splash splash = Robolectric.buildActivity(Splash.class).create().get();

		View content = splash.findViewById(android.R.id.content);
		assertTrue(texts(content).contains(splash.getString(R.string.app_name)));
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				all.append(texts(group.getChildAt(i)));
			}
		}
		return all.toString();
	}
}
