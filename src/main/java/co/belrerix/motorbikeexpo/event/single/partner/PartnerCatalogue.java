/*
 * Displays a partner catalogue page in a JavaScript-enabled WebView, loading the address passed in
 * the launching intent. onCreate installs a WebView client, shows a blocking loader dialog,
 * normalises the address and loads it. The client dismisses the loader once a page starts loading.
 * On a load error it blanks the page and shows an alert whose OK button leaves the screen. A back
 * press either toggles the right drawer or finishes the activity.
 */
package co.belrerix.motorbikeexpo.event.single.partner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;

@SuppressLint("SetJavaScriptEnabled")
public class PartnerCatalogue extends BaseActivity {

	Event event;

	WebView webView;

	String urlCatalogue;

	Dialog loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_catalogue);

		event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);
		urlCatalogue = getIntent().getStringExtra(IntentName.CATALOGUE);

		mappingWidgets(R.string.event_partner_title, event.getPageIconColor(), event.getPageBackgroundColor(), null);

		webView = (WebView) findViewById(R.id.partner_catalogue_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed page with empty HTML so the WebView's error page is not left
				// visible behind the dialog.
				webView.loadData("", "text/html; charset=UTF-8", null);

				final Dialog dialog = new Dialog(PartnerCatalogue.this, R.style.dialogTheme);
				dialog.setContentView(R.layout.dialog_alert_generic);
				// The dialog can't be cancelled, so the OK button, which dismisses it and goes
				// back, is the only way out.
				dialog.setCancelable(false);
				((CustomTextView) dialog.findViewById(R.id.dialog_alert_generic_text)).setText(R.string.dialog_catalog_error);
				CustomTextView ok = (CustomTextView) dialog.findViewById(R.id.dialog_alert_generic_btn_ok);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						onBackPressed();
					}
				});
				dialog.show();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try {
					// loader is assigned further down but before loadUrl, so it exists when this
					// callback fires; any exception from dismissing it is only logged.
					if (loader.isShowing()) {
						loader.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		loader = new Dialog(this, R.style.dialogTheme);
		loader.setContentView(R.layout.dialog_loader);
		loader.setCancelable(false);
		((CustomTextView) loader.findViewById(R.id.dialog_loader_text)).setText(R.string.dialog_loader_usefull_info);
		loader.show();

		String url;
		if (getIntent().getStringExtra(IntentName.CATALOGUE).startsWith("http://") || getIntent().getStringExtra(IntentName.CATALOGUE).startsWith("https://")) {
			url = getIntent().getStringExtra(IntentName.CATALOGUE);
		} else {
			url = "http://" + getIntent().getStringExtra(IntentName.CATALOGUE);
		}
		// Replaces every {lang} placeholder with the first two characters of the app language; a
		// language of "it_IT", for example, puts "it" in the address.
		url = url.replaceAll("\\{lang\\}", Const.getLanguage().substring(0, 2));

		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first. The mNav check then chooses between toggling the right
		// drawer and calling finish.
		super.onBackPressed();

		if (!mNav.isClosed())
			mNav.toggleRightDrawer();
		else
			finish();

	}

}
