/*
 * Runs the whole app under Robolectric against a replacement server rule and reports where it ends
 * up. The launcher activity is resolved from the manifest and built, then a loop idles the main
 * looper and launches by hand each activity and service that the app asks to start. The loop stops
 * once the looper has stayed idle for a run of passes. Afterwards it prints values read from app
 * storage and the server's recorded metrics, lists the visible texts of the last activity and of
 * any open dialog, and draws both into a PNG.
 */
package co.belrerix.motorbikeexpo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belrerix.lib.TestServers.ReplacementServerRule;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (left out of the plain test run): mvn -B test -Dstart -Dtest=StartTest.
 * It starts the replacement server, points the app at it, launches the manifest's launcher
 * activity from its launcher intent, lets the main looper and the background work (the activities
 * and services that it starts) run until the screen settles, prints the activity shown and its visible texts, and saves a screenshot as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * JUnit sets this rule up around each test method; its address is printed before launch and
	 * its recorded metrics are read once the loop has finished.
	 */
	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	@Test
	public void start() throws Exception {
		// Scoping the implicit launcher intent to the app's own package means resolveActivity can
		// match only an activity in this app's manifest.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The manifest must declare a MAIN/LAUNCHER activity in this package; otherwise
		// resolveActivity returns null and reading activityInfo throws.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo;
		// Setting the component makes the intent explicit, so the activity receives an intent that
		// names its own resolved class.
		launcher.setClassName(info.packageName, info.name);
		System.out.println("START: launching " + info.name + " (replacement server at " + server.getAddress() + ")");

		// setup() drives the activity through create, start, post-create and resume and makes it
		// visible, so its initial work is already queued when the loop begins.
		Activity shown = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();
		// Counts the consecutive passes in which the main looper was already idle before being
		// idled.
		int quiet = 0;
		// Runs at most 600 passes of roughly 100 ms each, so about a minute. It stops early after
		// 30 quiet passes in a row, which is about three seconds without new main-looper work.
		for (int i = 0; i < 600 && quiet < 30; i++) {
			// Idleness is checked before idle() runs, so any pass that finds queued tasks resets
			// the counter to 0.
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric only records startActivity calls. Each recorded intent is built into a
			// real activity here so the chain of screens moves on, and shown follows the newest
			// one.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				System.out.println("START: " + shown.getClass().getSimpleName() + " opens " + next.getComponent().getClassName());
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				// A newly built activity may post its own work, so the quiet run starts again.
				quiet = 0;
			}
			// Recorded service starts are handled in the same way: the service is created, then
			// given one start command with flags 0 and startId 1.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				System.out.println("START: service started: " + service.getComponent().getClassName());
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
				quiet = 0;
			}
			// Real sleep gives work on other threads time to finish and post back to the main
			// looper before the next check.
			Thread.sleep(100);
		}
		android.app.Application app = RuntimeEnvironment.getApplication();
		System.out.println("START: bundled database copied: " + app.getDatabasePath("BelrerixCo_v2.db").exists());
		// The default "" prints an empty id when none is stored. The token on the next line
		// defaults to null, so a missing token prints "null".
		System.out.println("START: push registration id: " + app.getSharedPreferences("gcmPref", 0).getString("registration_id", ""));
		System.out.println("START: public token from the server: " + app.getSharedPreferences("BELRERIX_CO_PUBLIC", 0).getString("token_belrerix_public", null));
		System.out.println("START: metrics received by the server: " + server.getMetrics().received().size());
		// Gson's JsonObject.get returns null for an absent key, so a metric without one of these
		// fields prints "null" in that slot.
		for (com.google.gson.JsonObject metric : server.getMetrics().received())
			System.out.println("  " + metric.get("category") + " / " + metric.get("action") + " / " + metric.get("name"));

		System.out.println("START: activity shown: " + shown.getClass().getName());
		View decor = shown.getWindow().getDecorView();
		System.out.print(texts(decor));
		// getLatestDialog can return null, or a dialog that was already dismissed; only a showing
		// dialog is listed and drawn.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.print("START: dialog shown:\n" + texts(dialog.getWindow().getDecorView()));

		// The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if either
		// dimension is 0, so the activity must have been laid out by this point.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			// Centres the dialog window over the activity. For example, a 320×470 dialog over a
			// 480×800 decor gives a translation of (80, 165); float division keeps half pixels
			// when a difference is odd.
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		File png = new File("target", "start.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so Android ignores the quality value of 100 for this format.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("START: screenshot " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first and collects each non-empty TextView text as a line indented
	 * by two spaces. Buttons and EditTexts are TextView subclasses, so their text is included too.
	 * A view that isShown() rejects, because it or an ancestor is not visible, contributes
	 * nothing, and neither do its children.
	 */
	private static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (!view.isShown())
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			all.append("  ").append(((TextView) view).getText()).append("\n");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}
}
