package co.belrerix.lib.businesscard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import co.belrerix.lib.database.TestDatabase;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.utils.Utils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper for the card screens: a fresh database and the app's registrations as Splash leaves
 * them, AsyncTasks run in place, and the card home opened on a tab as its callers open it.
 */
class CardScreens {

	static void prepare() throws Exception {
		TestDatabase.fresh();
		Utils.initLibrary(RuntimeEnvironment.getApplication());
		new File(Const.FOLDER_PATH).mkdirs();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	static BCardHome home(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BCardHome.class).putExtra(IntentName.ID_TAB, tab);
		BCardHome activity = Robolectric.buildActivity(BCardHome.class, intent).setup().get();
		idle();
		return activity;
	}

	static BusinessCard card(String name, String email) {
		BusinessCard card = new BusinessCard();
		card.setName(name);
		card.setSurname("Rossi");
		card.setEmail(email);
		card.setBusinessCardName(name + " card");
		card.setTextColor("#000000");
		card.setBackgroundColor("#ffffff");
		return card;
	}

	/** Runs the main looper until done holds, giving background threads (downloads) time. */
	static void settle(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("the screen did not settle");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static Queue queued(String method) {
		for (Queue queue : new QueueTable().getQueue())
			if (method.equals(queue.getMethodName()))
				return queue;
		return null;
	}
}
