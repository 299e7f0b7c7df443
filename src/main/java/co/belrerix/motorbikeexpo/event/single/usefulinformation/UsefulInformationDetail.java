/*
 * Displays one information Page in a WebView. A page with a content URL is loaded remotely behind
 * a non-cancelable loader dialog; otherwise its HTML text is loaded directly. The WebViewClient
 * dismisses the loader when a page starts, falls back to the local HTML on a load error, and,
 * while HTML text is shown, reloads that HTML and opens two specific PDF URLs in an external
 * viewer when they are requested. The firstTime flag keeps the first resource after each load from
 * triggering that redirect.
 */
package co.belrerix.motorbikeexpo.event.single.usefulinformation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Page;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.motorbikeexpo.R;

public class UsefulInformationDetail extends BaseActivity {
	WebView webView;
	Page page;
	Dialog loader;
	/**
	 * Set true before a load so its first onLoadResource is skipped; reset to true after each HTML
	 * reload.
	 */
	boolean firstTime = true;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useful_information_detail);
		Event event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);
		page = (Page) getIntent().getSerializableExtra(IntentName.PAGE);
		mappingWidgets(-1, event.getPageIconColor(), event.getPageBackgroundColor(), page.getTitle());
		webView = (WebView) findViewById(R.id.useful_information_detail_webwiew);
		// Cache and history are cleared so each visit fetches fresh content.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// this class is responsible for the handling of URL changes inside
		// the WebView component
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errCode, String errDescription, String failingUrl) {

				// Any load error replaces the remote page with the page's own HTML, or with a
				// blank page when there is none.
				loadOtherContent();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// hide the loader once the page starts to load
				try {
					// Any exception from dismissing the dialog is caught and logged so the page
					// load continues.
					if (loader.isShowing())
						loader.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);

				// The redirect runs only when there is HTML to restore and this is not the first
				// resource after a load.
				if (page.getContentText() == null || page.getContentText().equalsIgnoreCase("") || firstTime) {
					firstTime = false;
				} else {
					// open the release forms externally and restore the page content
					if (url.contains("http://www.expo-organizer.example/files/2114/0655/9007/LIBERATORIA_MINORI_2014_ITA.pdf")
							|| url.contains("http://www.expo-organizer.example/files/6714/0655/9006/LIBERATORIA_MINORI_2014_ING.pdf")) {
						// The HTML is restored before the viewer starts, and firstTime is reset so
						// the reload's own first resource is ignored.
						webView.loadData(page.getContentText(), "text/html; charset=UTF-8", null);
						firstTime = true;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}
			}
		});
		// A null or empty URL means the page is shown from its HTML text instead.
		if (page.getContentUrl() == null || page.getContentUrl().equalsIgnoreCase("")) {
			loadOtherContent();
		} else {
			loader = new Dialog(this, R.style.dialogTheme);
			loader.setContentView(R.layout.dialog_loader);
			loader.setCancelable(false);
			CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
			text.setText(R.string.dialog_loader_usefull_info);
			loader.show();
			webView.loadUrl(page.getContentUrl());
		}
	}

	@SuppressWarnings("deprecation")
	public void loadOtherContent() {
		loader = new Dialog(this, R.style.dialogTheme);
		loader.setContentView(R.layout.dialog_loader);
		loader.setCancelable(false);
		CustomTextView text = (CustomTextView) loader.findViewById(R.id.dialog_loader_text);
		text.setText(R.string.dialog_loader_usefull_info);
		loader.show();

		if (page.getContentText() != null && !page.getContentText().equalsIgnoreCase("")) {
			webView.loadData(page.getContentText(), "text/html; charset=UTF-8", null);
		} else {
			webView.loadData("", "text/html; charset=UTF-8", null);
		}
	}

	/**
	 * Closes the side drawer if it is open, otherwise finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// disabilito menu laterale se attivo
		if (!mNav.isClosed()) {
			mNav.toggleRightDrawer();
		} else {
			finish();
		}
	}
}
