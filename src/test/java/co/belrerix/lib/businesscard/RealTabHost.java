package co.belrerix.lib.businesscard;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and never selects a tab
 * view, so getCurrentTabView() is null. These empty shadows, declared for every run in
 * robolectric.properties, take the place of it and of its TabSpec shadow, letting TabHost run as on
 * a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
