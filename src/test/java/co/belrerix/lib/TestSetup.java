package co.belrerix.lib;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.utils.Const;
import co.belrerix.motorbikeexpo.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: the set-up that the tests share. SQLdataHelper keeps one helper and one database
 * per process, while Robolectric gives every test a new application and database directory.
 */
public class TestSetup {

	/** Drops the kept database helper, so that getInstance opens the test's own database. */
	public static SQLdataHelper freshDatabase() throws Exception {
		for (String name : new String[] { "mInstance", "mDB" }) {
			Field field = SQLdataHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		return SQLdataHelper.getInstance();
	}

	/** The app's registrations and its folder for pictures and queued files, as Splash leaves them. */
	public static void registerApp() {
		Utils.initLibrary(RuntimeEnvironment.getApplication());
		new File(Const.FOLDER_PATH).mkdirs();
	}

	/** A fresh database, the app registered as Splash leaves it, and AsyncTasks run in place: what the screens need. */
	public static void freshApp() throws Exception {
		freshDatabase();
		registerApp();
		runAsyncTasksInPlace();
	}

	/** The screens load their lists in AsyncTasks: these run in place, so the rows are there after setup(). */
	public static void runAsyncTasksInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** A user's token stored as Login stores it. */
	public static void signIn(String token) {
		RuntimeEnvironment.getApplication().getSharedPreferences("BELRERIX_CO", Context.MODE_PRIVATE).edit()
				.putString(Const.TOKEN_BELRERIX, token).commit();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	/** Runs the main looper until done holds, giving background threads (downloads) time. */
	public static void settle(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("the screen did not settle");
	}

	/** A background service's first run is on its own thread; it ends by scheduling the next on the handler's looper. */
	public static void awaitFirstRun(Handler handler) throws InterruptedException {
		for (int i = 0; i < 200 && shadowOf(handler.getLooper()).getNextScheduledTaskTime().isZero(); i++)
			Thread.sleep(100);
		assertFalse(shadowOf(handler.getLooper()).getNextScheduledTaskTime().isZero());
	}

	/** Lets the time pass, then waits until the runs that came due on the handler's looper are done. */
	public static void idleFor(Handler handler, Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		shadowOf(handler.getLooper()).idle();
	}

	/** The entries queued for the method, oldest first. */
	public static ArrayList<Queue> allQueued(String method) {
		ArrayList<Queue> found = new ArrayList<Queue>();
		for (Queue queue : new QueueTable().getQueue())
			if (method.equals(queue.getMethodName()))
				found.add(queue);
		return found;
	}

	/** The one entry queued for the method; fails when there are none or several. */
	public static Queue onlyQueued(String method) {
		ArrayList<Queue> found = allQueued(method);
		org.junit.Assert.assertEquals(1, found.size());
		return found.get(0);
	}

	/** The first entry queued for the method, or null. */
	public static Queue queued(String method) {
		ArrayList<Queue> found = allQueued(method);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The camera intents' file output goes through the media scanner, which a device has. */
	public static void registerMediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media scanner: it answers the scan of a file with the file's own address.
	 */
	public static class MediaScanner extends ContentProvider {

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
