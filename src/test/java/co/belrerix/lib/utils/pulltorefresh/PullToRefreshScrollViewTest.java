package co.belrerix.lib.utils.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import co.belrerix.lib.R;
import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.TestSetup;
import co.belrerix.lib.businesscard.BCardMy;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.support.UpdateDateSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pull on the card lists: a pull past the header starts a refresh that syncs with the server
 * and then hides the header; a shorter pull springs back and does nothing. A pull up at the end
 * pages on while the mode allows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshScrollViewTest {

	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	@Before
	public void setUp() throws Exception {
		TestSetup.freshDatabase();
	}

	@Test
	public void pullPastTheHeaderRefreshesTheOwnCards() throws Exception {
		// Synced ten minutes ago: the screen's own load (30 minutes) leaves the server alone.
		UpdateDateTable dates = new UpdateDateTable();
		dates.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC, new Date(System.currentTimeMillis() - 10 * 60 * 1000));
		String synced = dates.getUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC);
		// The own cards page on its own, as the first tab of the card home shows it.
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BCardMy()).commitNow();
		settle();
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) home.findViewById(R.id.bcard_my_content_scroll);
		assertTrue(scroll.getHeight() > 0);

		pull(scroll, 10);
		settle();
		assertEquals(0, scroll.getScrollY());
		assertEquals(synced, dates.getUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC));

		pull(scroll, scroll.getHeight());
		// The header stays shown while the refresh runs.
		assertTrue(scroll.getScrollY() < 0);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, scroll.getCurrentMode());
		settle();
		assertEquals(0, scroll.getScrollY());
		assertNotEquals(synced, dates.getUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC));
	}

	@Test
	public void pullUpAtTheEndRefreshesOnlyWhileTheModeAllowsIt() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		PullToRefreshScrollView scroll = new PullToRefreshScrollView(activity);
		View content = new View(activity);
		scroll.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3000));
		activity.setContentView(scroll);
		final List<PullToRefreshBase.Mode> pulls = new ArrayList<PullToRefreshBase.Mode>();
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pulls.add(refreshView.getCurrentMode());
				refreshView.onRefreshComplete();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(content.getParent(), scroll.getRefreshableView());
		scroll.getRefreshableView().scrollTo(0, 3000);
		float bottom = scroll.getHeight() - 5;

		// The default mode pulls from the start only.
		pull(scroll, bottom, -scroll.getHeight());
		assertEquals(0, pulls.size());

		scroll.setMode(PullToRefreshBase.Mode.BOTH);
		pull(scroll, bottom, -scroll.getHeight());
		assertEquals(Arrays.asList(PullToRefreshBase.Mode.PULL_FROM_END), pulls);
		assertEquals(0, scroll.getScrollY());

		scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull(scroll, bottom, -scroll.getHeight());
		assertEquals(1, pulls.size());
	}

	private static void pull(PullToRefreshScrollView scroll, float distance) {
		pull(scroll, 5, distance);
	}

	private static void pull(PullToRefreshScrollView scroll, float from, float distance) {
		long down = SystemClock.uptimeMillis();
		float x = scroll.getWidth() / 2f;
		send(scroll, down, MotionEvent.ACTION_DOWN, x, from);
		for (int i = 1; i <= 10; i++) {
			send(scroll, down, MotionEvent.ACTION_MOVE, x, from + distance * i / 10f);
		}
		send(scroll, down, MotionEvent.ACTION_UP, x, from + distance);
	}

	private static void send(PullToRefreshScrollView scroll, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		scroll.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Runs the main looper until the background loads have posted their results. */
	private static void settle() throws InterruptedException {
		int quiet = 0;
		for (int i = 0; i < 200 && quiet < 20; i++) {
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
