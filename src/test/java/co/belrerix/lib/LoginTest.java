/*
 * Drives Login from start to finish against the replacement server, with a fresh database, a fixed
 * Android ID and the app registered before each test. Each test opens Login with the extra its
 * caller would set and waits in open for the authorize page. signIn then posts the form and passes
 * the redirect to the WebViewClient. The assertions read the stored token, the user and device
 * tables, the server's view of the account, and the activities and services Robolectric recorded
 * as started.
 */
package co.belrerix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import co.belrerix.lib.TestServers.ReplacementServerRule;
import co.belrerix.lib.businesscard.BCardCreateMainInfo;
import co.belrerix.lib.businesscard.BCardHome;
import co.belrerix.lib.database.SQLdataHelper;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.DeviceTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.database.table.UserTable;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.User;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.SingleEventHome;
import co.belrerix.motorbikeexpo.Splash;
import co.belrerix.motorbikeexpo.service.background.MetricService;
import co.belrerix.motorbikeexpo.service.background.QueueService;
import co.belrerix.motorbikeexpo.service.background.UpdateService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Accounts;

/**
 * Signing in through the web view of Login against the replacement server. The
 * test plays the web view: it submits the authorize form and hands the redirect it gets to the
 * Login's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Set as ANDROID_ID in setUp; the first test expects both the server and DeviceTable to hold
	 * exactly this value as the device uid.
	 */
	private static final String DEVICE = "a1b2c3d4e5f60718";

	/**
	 * Points the app at a server on a free port for each test; stopping it early, as the
	 * error-page test does, leaves every call refused.
	 */
	@Rule
	public final ReplacementServerRule server = new ReplacementServerRule();

	private Accounts.User anna;

	@Before
	public void setUp() throws Exception {
		// The database helper is kept per process, so it is dropped here to open this test's own
		// database.
		TestSetup.freshDatabase();
		// The password given here must match the one signIn posts.
		anna = server.getAccounts().addUser("anna@example.org", "secret");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		TestSetup.registerApp();
	}

	@Test
	public void signingInStoresTheUserRegistersTheDeviceStartsTheServicesAndOpensTheCards() throws Exception {
		// The push registration as Splash stores it (version 1 is the manifest's versionCode).
		RuntimeEnvironment.getApplication().getSharedPreferences("gcmPref", 0).edit().putString("registration_id", "push-registration").putInt("appVersion", 1).commit();
		// Opened as the cards menu opens it, which is why the sign-in ends on BCardHome.
		Login login = open(IntentName.BCARD_INTENT);

		signIn(login, "anna@example.org");

		String token = login.getSharedPreferences("BELRERIX_CO", 0).getString("token_belrerix", null);
		// The stored token must be one the server issued to this user.
		assertEquals(anna, server.getAccounts().byToken(token));
		assertEquals(anna.id, new UserTable().getUser().getId());
		JSONArray devices = profile(token).getJSONArray("devices");
		// One entry only: signing in registers this device once, with the fixed Android ID as uid
		// and the push registration written above as token, and DeviceTable keeps the server's id
		// for it.
		assertEquals(1, devices.length());
		assertEquals(DEVICE, devices.getJSONObject(0).getString("device_uid"));
		assertEquals("push-registration", devices.getJSONObject(0).getString("device_token"));
		assertEquals(devices.getJSONObject(0).getString("id"), new DeviceTable().getDeviceId(DEVICE));
		// Service starts are popped in the order they were made, so these three lines also check
		// that order.
		assertEquals(QueueService.class.getName(), nextService());
		assertEquals(UpdateService.class.getName(), nextService());
		assertEquals(MetricService.class.getName(), nextService());
		assertEquals(BCardHome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Signing in also records one 'info smartphone' row; the cursor is closed after counting.
		Cursor metric = SQLdataHelper.getInstance().rawQuery("SELECT * FROM ClientMetric WHERE action = 'info smartphone'");
		assertEquals(1, metric.getCount());
		metric.close();
	}

	@Test
	public void theDefaultCardsPhotoIsDownloadedBeforeTheCardEditorOpens() throws Exception {
		// A 4 by 4 PNG goes to the server, base64-encoded, as the photo of the user's default card
		// before Login opens, so at first the photo exists only on the server.
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		TestServers.call("POST", "https://api.cardsync.example/api/1/bcard/me/", server.getAccounts().newToken(anna),
				"{\"id\":\"card-1\",\"name\":\"Anna\",\"default\":true,\"text_color\":\"000000\",\"background_color\":\"ffffff\","
				+ "\"user_image\":{\"filename\":\"anna.png\",\"mimetype\":\"image/png\",\"data\":\"" + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}}");
		Login login = open(IntentName.BCARD_CREATE_INTENT);

		signIn(login, "anna@example.org");

		// The first of the user's own cards must name a local file with exactly the uploaded
		// bytes, which shows the download ended before the editor was started.
		File file = new File(new BusinessCardTable().getAllMyBusinessCard().get(0).getUserImage());
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
		Intent editor = shadowOf(login).getNextStartedActivity();
		assertEquals(BCardCreateMainInfo.class.getName(), editor.getComponent().getClassName());
		// The default 0 makes this fail if Login set no FROM_SIDE extra.
		assertEquals(1, editor.getIntExtra(IntentName.FROM_SIDE, 0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void anotherUserConfirmedReplacesTheStoredUserAndTheirData() throws Exception {
		// A user with another id is already stored and has one queued card deletion, which sets up
		// the change-user case.
		User before = new User();
		before.setId("someone-else");
		new UserTable().addUser(before);
		Queue pending = new Queue();
		pending.setMethodName(QueueSupport.DELETE_LOCAL_BCARD);
		pending.setIdModule("their-card");
		new QueueTable().addQueue(pending);
		Login login = open(IntentName.BCARD_INTENT);

		signIn(login, "anna@example.org");
		// With a different user stored, signing in shows a question dialog instead of going
		// straight on.
		Dialog changeUser = ShadowDialog.getLatestDialog();
		assertTrue(changeUser.isShowing());
		changeUser.findViewById(R.id.dialog_alert_change_user_btn_ok).performClick();
		// Lets the work started by the confirm button finish before the tables are read.
		settle();

		assertEquals(anna.id, new UserTable().getUser().getId());
		assertTrue(new QueueTable().getQueue().isEmpty());
		assertEquals(BCardHome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void anotherUserUndoneSignsOutAndGoesBackToTheSplash() throws Exception {
		User before = new User();
		before.setId("someone-else");
		new UserTable().addUser(before);
		Login login = open(IntentName.BCARD_INTENT);

		signIn(login, "anna@example.org");
		// Undo drops the new token and keeps the earlier user; the web view is then given a
		// sign-out page.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_change_user_btn_undo).performClick();

		assertNull(login.getSharedPreferences("BELRERIX_CO", 0).getString("token_belrerix", null));
		assertEquals("someone-else", new UserTable().getUser().getId());
		WebView webView = (WebView) login.findViewById(R.id.login_webview);
		// The sign-out URL is fetched with redirects off, so its Location header can be handed to
		// the WebViewClient as the web view would meet it.
		HttpResponse logout = ServiceUtils.getHttpClient().execute(noRedirect(new HttpGet(shadowOf(webView).getLastLoadedUrl())));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, logout.getFirstHeader("Location").getValue()));
		Intent splash = shadowOf(login).getNextStartedActivity();
		assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra(IntentName.LOGOUT, false));
	}

	@Test
	public void aRedirectWithAnotherStateIsIgnored() throws Exception {
		// No caller extra is set.
		Login login = open(null);
		WebView webView = (WebView) login.findViewById(R.id.login_webview);

		// The state differs from the one in Login's authorize request: the client still takes the
		// URL, returning true, but stores no token and the screen stays open.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "interactico:login?state=forged&code=abc"));
		settle();

		assertNull(login.getSharedPreferences("BELRERIX_CO", 0).getString("token_belrerix", null));
		assertFalse(login.isFinishing());
	}

	@Test
	public void authorizePageDownShowsTheErrorAndOkGoesToTheSplash() throws Exception {
		// Stopped before Login opens, so the authorize page cannot load; the rule's own stop after
		// the test then does nothing, since running is already false.
		server.stop();
		Login login = open(null);

		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.dialog_error_login), ((TextView) alert.findViewById(R.id.dialog_alert_generic_text)).getText().toString());
		alert.findViewById(R.id.dialog_alert_generic_btn_ok).performClick();
		assertEquals(Splash.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void backKeyFromTheCardsMenuGoesHome() throws Exception {
		Login login = open(IntentName.BCARD_INTENT);

		// Login opened from the cards menu leads back to SingleEventHome instead of just closing.
		login.onBackPressed();

		assertEquals(SingleEventHome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/** Opens Login as the side menu or its header does and waits for the authorize page to load. */
	private Login open(String from) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class);
		if (from != null)
			intent.putExtra(from, true);
		// setup() brings the activity to resumed; settle then waits for the page load and any
		// tasks it started.
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		settle();
		return login;
	}

	/**
	 * Submits the authorize form of the page the web view shows and hands the redirect to the
	 * web view client, then lets the login finish.
	 */
	private void signIn(Login login, String username) throws Exception {
		WebView webView = (WebView) login.findViewById(R.id.login_webview);
		// The last URL the web view loaded is the authorize page, so the form is posted straight
		// to it.
		HttpPost form = new HttpPost(shadowOf(webView).getLastLoadedUrl());
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		fields.add(new BasicNameValuePair("username", username));
		fields.add(new BasicNameValuePair("password", "secret"));
		form.setEntity(new UrlEncodedFormEntity(fields));
		HttpResponse response = ServiceUtils.getHttpClient().execute(form);
		// The form must be answered with a redirect whose Location carries the state and code
		// parameters.
		assertEquals(302, response.getStatusLine().getStatusCode());
		// Sign-in pages give the state and the code in either order; here the code comes first.
		String[] redirect = response.getFirstHeader("Location").getValue().split("[?&]");
		// Splitting on ? and & gives the base and two parameters, for example x?p1&p2 gives [x,
		// p1, p2], rebuilt as x?p2&p1; this takes exactly two parameters.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect[0] + "?" + redirect[2] + "&" + redirect[1]));
		// Waits for the work the client started on the code, so callers can read stored results
		// right away.
		settle();
	}

	private JSONObject profile(String token) throws Exception {
		HttpGet get = new HttpGet("https://api.service.example/api/1/user/");
		get.setHeader("Authorization", "Bearer " + token);
		return new JSONObject(EntityUtils.toString(ServiceUtils.getHttpClient().execute(get).getEntity()));
	}

	private static HttpGet noRedirect(HttpGet get) {
		// Turns off following redirects for this request's parameters only.
		HttpClientParams.setRedirecting(get.getParams(), false);
		return get;
	}

	private static String nextService() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Null when no service start is left, instead of failing on getComponent.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Runs the main looper and the background tasks until nothing has happened for two seconds. */
	private static void settle() throws Exception {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		// Each round lasts 100 ms: 20 quiet rounds in a row, about two seconds, end the wait, and
		// 600 rounds, about 60 seconds, cap it without failing.
		for (int i = 0; i < 600 && quiet < 20; i++) {
			// Any pending message or running task puts the count back to zero.
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && tasks.getActiveCount() == 0 ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
