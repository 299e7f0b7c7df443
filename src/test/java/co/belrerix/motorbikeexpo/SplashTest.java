/*
 * Tests Splash's start against the replacement server rule, each from a fresh database. Each test
 * builds Splash with setup() and passes it to settle, which runs the main looper, builds each
 * activity that gets started and returns the last one. The tests then check which activity is
 * shown, the public token in SharedPreferences, the rows count finds, and the alert dialogs. One
 * test takes the network away by marking the mobile network disconnected through the
 * ConnectivityManager shadow, another by stopping the server.
 */
package co.belrerix.motorbikeexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.motorbikeexpo.service.background.UpdateService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start: Splash against the replacement server, reached through the
 * belrerix.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	/**
	 * The application context, used for preferences, the database path and strings.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstStartCopiesTheDatabaseRegistersAndOpensTheHomeWithAPublicToken() throws Exception {
		Activity shown = settle(Robolectric.buildActivity(Splash.class).setup().get());

		assertEquals(SingleEventHome.class, shown.getClass());
		// The database file exists after the first start.
		assertTrue(app.getDatabasePath("BelrerixCo_v2.db").exists());
		// Each start adds one ClientMetric row with this action; the second start test expects
		// two.
		assertEquals(1, count("SELECT * FROM ClientMetric WHERE action = 'avvio applicazione'"));
		assertFalse(app.getSharedPreferences("gcmPref", 0).getString("registration_id", "").isEmpty());
		// The first start also starts UpdateService.
		assertEquals(UpdateService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		String token = app.getSharedPreferences("BELRERIX_CO_PUBLIC", 0).getString("token_belrerix_public", null);
		// The stored public token must map to an account with its app flag set on the server.
		assertTrue(server.getAccounts().byToken(token).app);
	}

	@Test
	public void secondStartFindsTheDatabaseAndTheTokenAndOpensTheHome() throws Exception {
		// The first start stores the token; the second must keep it and add a second metric row.
		settle(Robolectric.buildActivity(Splash.class).setup().get());
		String token = app.getSharedPreferences("BELRERIX_CO_PUBLIC", 0).getString("token_belrerix_public", null);

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Activity shown = settle(splash);

		assertEquals(SingleEventHome.class, shown.getClass());
		assertTrue(splash.isFinishing());
		assertEquals(token, app.getSharedPreferences("BELRERIX_CO_PUBLIC", 0).getString("token_belrerix_public", null));
		assertEquals(2, count("SELECT * FROM ClientMetric WHERE action = 'avvio applicazione'"));
	}

	@Test
	public void offlineStartShowsTheAlertAndTheIntroButtonGoesOnOnceOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current mobile network info is kept so it can be restored later.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// settle returning the splash itself means no other activity was started.
		assertEquals(splash, settle(splash));
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.dialog_login_no_connection), ((TextView) alert.findViewById(R.id.dialog_alert_generic_text)).getText().toString());
		// No token is stored while offline.
		assertNull(app.getSharedPreferences("BELRERIX_CO_PUBLIC", 0).getString("token_belrerix_public", null));

		alert.findViewById(R.id.dialog_alert_generic_btn_ok).performClick();
		// The network is restored before the intro button is tapped, so the retry goes online.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		splash.findViewById(R.id.login_intro_btn).performClick();

		assertEquals(SingleEventHome.class, settle(splash).getClass());
		assertTrue(splash.isFinishing());
		assertNotNull(server.getAccounts().byToken(app.getSharedPreferences("BELRERIX_CO_PUBLIC", 0).getString("token_belrerix_public", null)));
	}

	@Test
	public void unreachableServerShowsTheLoginErrorAndKeepsNoToken() throws Exception {
		// belrerix.server still points at the server's port, which now refuses every connection.
		server.stop();

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// With the server refusing connections the splash stays, shows the login error and stores
		// no token.
		assertEquals(splash, settle(splash));

		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.dialog_error_login), ((TextView) alert.findViewById(R.id.dialog_alert_generic_text)).getText().toString());
		assertNull(app.getSharedPreferences("BELRERIX_CO_PUBLIC", 0).getString("token_belrerix_public", null));
	}

	@Test
	public void backKeyClosesTheSplash() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		// Back ends the splash at once.
		splash.onBackPressed();

		assertTrue(splash.isFinishing());
		// The splash thread still ends here, not in a later test.
		settle(splash);
	}

	private int count(String query) {
		// Only the row count is read, and the cursor is closed straight after.
		Cursor c = SQLdataHelper.getInstance().rawQuery(query);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Runs the main looper and the background threads until nothing has happened for three
	 * seconds, opening each activity that the shown one starts, as the system would. Returns the
	 * activity shown at the end.
	 */
	private static Activity settle(Activity shown) throws Exception {
		// quiet counts rounds in a row where the looper had nothing to run, and any pending work
		// resets it; the 300-round cap, about 30 s, ends the loop if work keeps coming.
		int quiet = 0;
		for (int i = 0; i < 300 && quiet < 30; i++) {
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			// Each started intent is taken off the application's list once, so one start is never
			// built twice.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// The activity is built from the intent's component with the intent itself, so it
				// gets its extras; a new activity resets quiet.
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				quiet = 0;
			}
			// The sleep gives the background threads real time between rounds.
			Thread.sleep(100);
		}
		return shown;
	}
}
