/*
 * Shows the connection alert from ServiceUtils on a fully set-up activity, then checks its icon,
 * title and message texts against the string resources and checks that its OK button dismisses it.
 */
package co.belrerix.lib.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import co.belrerix.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The generic alert that ServiceUtils shows when the network fails, with its
 * icon, title, message and a button that closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionAlertTest {

	@Test
	public void connectionAlertShowsItsTextsAndClosesOnOk() {
		// The activity is set up, not just created, so the dialog has a running activity to show
		// on.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		ServiceUtils.diloagAlertConnection(activity);

		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.icon_warning), text(alert, R.id.dialog_alert_generic_logo));
		assertEquals(activity.getString(R.string.dialog_warning), text(alert, R.id.dialog_alert_generic_title));
		assertEquals(activity.getString(R.string.dialog_alert_connection), text(alert, R.id.dialog_alert_generic_text));

		// Clicking OK is expected to dismiss the dialog and not merely hide a view.
		alert.findViewById(R.id.dialog_alert_generic_btn_ok).performClick();
		assertFalse(alert.isShowing());
	}

	private static String text(Dialog dialog, int id) {
		// The cast fails with ClassCastException if the id does not belong to a TextView.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
