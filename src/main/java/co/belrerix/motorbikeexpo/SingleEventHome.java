/*
 * Home screen activity for one fixed event: it reads the event and its media from local tables,
 * then either builds the screen at once or first downloads the event header and media behind a
 * loader dialog. Downloads run on a DownloadThread whose progress comes back through
 * handleDownloadThreadUpdate, which rebuilds the screen once the queue drains and starts
 * loadUpdateEvent. loadUpdateEvent checks for server updates, asks the user with a dialog and then
 * fetches details and queues their media. The fields event, destination, loaderHeader and
 * confirmUpdate are shared between these steps. A separate camera flow stores a photo path before
 * capture, then rotates, re-encodes and records the photo when the result arrives.
 */
package co.belrerix.motorbikeexpo;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.LibApplication;
import co.belrerix.lib.businesscard.BCardBarcodeScan;
import co.belrerix.lib.businesscard.BCardCreateMainInfo;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.database.table.MapTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PavillionTable;
import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Photo;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.EventSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.utils.DownloadTask;
import co.belrerix.lib.service.utils.DownloadThread;
import co.belrerix.lib.service.utils.DownloadThreadListener;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.ImageResizer;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.motorbikeexpo.event.single.myarea.MyAreaHome;
import co.belrerix.motorbikeexpo.event.single.partner.PartnerSelectionList;
import co.belrerix.motorbikeexpo.event.single.schedule.ScheduleSelectionList;
import co.belrerix.motorbikeexpo.event.single.usefulinformation.UsefulInformationHome;
import co.belrerix.motorbikeexpo.service.EventAnnotationService;
import co.belrerix.motorbikeexpo.service.EventFavouriteService;
import co.belrerix.motorbikeexpo.service.EventService;
import co.belrerix.motorbikeexpo.utils.HomeButtonHelper;
import co.belrerix.motorbikeexpo.utils.Utils;
import co.belrerix.motorbikeexpo.utils.table.EventTableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives download progress through DownloadThreadListener and routes it to the UI thread via the
 * handler field.
 */
public class SingleEventHome extends BaseActivity implements DownloadThreadListener {
	/**
	 * Key for every event lookup in this class: event details, media, metrics, update dates and
	 * remote service calls all use it.
	 */
	public static String ID = "6b64065e-b3ca-11e5-9269-60f81dae77fe";

	/**
	 * Request code checked in onActivityResult to pick out camera results.
	 */
	private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	LinearLayout buttonsContent;
	Event event;
	private ImageFetcher mImageFetcher;
	/**
	 * Non-cancelable loader for the first header download; handleDownloadThreadUpdate treats it
	 * still being shown as the sign that the screen must be built.
	 */
	Dialog loaderHeader;
	/**
	 * Holds either the update confirmation prompt or a progress loader, depending on the
	 * loadUpdateEvent mode that last ran; the download callback dismisses it when the queue
	 * drains.
	 */
	Dialog confirmUpdate;

	HorizontalScrollView scroll;
	private DownloadThread downloadThread;
	private Handler handler;
	/**
	 * Full-size photo target handed to the camera; kept in a field and in the saved instance state
	 * so handleBigCameraPhoto can still find it if the activity is recreated while the camera is
	 * open.
	 */
	File destination;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialises the shared library only when LibApplication has no home set yet.
		if (LibApplication.getHome() == null)
			Utils.initLibrary(this);

		EventTable eventTable = new EventTable();

		ArrayList<Media> medias = new ArrayList<Media>();
		// Any failure here, JSON included, is swallowed, so event may stay null and medias may
		// stay empty; both cases lead to the download branch below.
		try {

			this.event = eventTable.getEventDetail(SingleEventHome.ID);

			MediaTable mediaTable = new MediaTable();
			medias = mediaTable.getEventBackgroundMediaUrls(SingleEventHome.ID);

			ClientMetricTable clientMetricTable = new ClientMetricTable();
			clientMetricTable.insertClientMetric(this, "evento", "visualizzazione schermata", "Home", "1", new JSONObject().put("event_id", SingleEventHome.ID).put("event_name", this.event.getName()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fetche img class init
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Const.FOLDER_PATH);
		// Caps the image memory cache at a quarter of the app's memory.
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
													// of app memory
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously

		mImageFetcher = new ImageFetcher(this, Const.getDeviceWidth(this));
		mImageFetcher.setLoadingImage(R.drawable.icon_empty);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		// DownLoad Init
		downloadThread = new DownloadThread(this);
		// Started before anything is queued; both AsyncTasks later enqueue onto this single
		// thread.
		downloadThread.start();
		// Created on the main thread in onCreate, so runnables posted from the download callback
		// run on the UI thread.
		handler = new Handler();

		UpdateDateTable updateDateTable = new UpdateDateTable();
		// Epoch default: if the stored sync date fails to parse, the elapsed time is huge and the
		// update check below runs.
		Date eventUpdate = new Date(0);
		try {
			eventUpdate = DateUtils.FORMAT_ISO_8601.parse(updateDateTable.getUpdateDate(ID, UpdateDateSupport.EVENT_MODULE_SYNC));
		} catch (ParseException e2) {
			e2.printStackTrace();
		}

		// A missing event or any background media row sends startup through the download path.
		// Otherwise the layout is built now, and updates are checked only if the last sync is over
		// 1,800,000 ms (thirty minutes) old. Example: last sync 40 minutes ago gives 2,400,000 >
		// 1,800,000, so loadUpdateEvent runs.
		if (event == null || medias.size() != 0) {
			new downloadHederEvent().execute();
		} else {
			setContentView(R.layout.single_event_home);
			initView();
			if (new Date().getTime() - eventUpdate.getTime() > 1800000) {
				new loadUpdateEvent(false).execute();
			}
			
		}
	}

	/**
	 * Must run after setContentView(R.layout.single_event_home), because it looks up views from
	 * that layout.
	 */
	public void initView() {
		// Fallback so the color parsing below has values: white text on a black bar.
		if (event == null) {
			event = new Event();
			event.setTextColor("#FFFFFF");
			event.setBarColor("#000000");
		}
		mappingWidgets(-1, event.getHomePageServiceColor(), "#00000000", null);
		buttonsContent = (LinearLayout) findViewById(R.id.single_event_lay_buttons);
		scroll = (HorizontalScrollView) findViewById(R.id.single_event_scroll_lay_buttons);

		initButtonContent();

		// The same bar color at both ends gives a solid fill; this one oval drawable with a 3 px
		// text-colored stroke is shared by both round buttons.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor(event.getBarColor()), Color.parseColor(event.getBarColor()) });
		gd.setStroke(3, Color.parseColor(event.getTextColor()));
		gd.setShape(GradientDrawable.OVAL);

		LogoTextView addBCard = (LogoTextView) findViewById(R.id.single_event_add_bcard);
		addBCard.setTextColor(Color.parseColor(event.getTextColor()));
		addBCard.setBackgroundDrawable(gd);

		addBCard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					ClientMetricTable clientMetricTable = new ClientMetricTable();
					clientMetricTable.insertClientMetric(SingleEventHome.this, "evento", "creazione bCard", "", "1", new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// An empty auth token means no login, so only the explanatory dialog is shown.
				if (!ServiceUtils.getAuth(SingleEventHome.this).equalsIgnoreCase(""))
					initDialogAddBCard();
				else
					initDialogAddBCardNotLogged();

			}
		});

		LogoTextView addPhoto = (LogoTextView) findViewById(R.id.single_event_add_photo);
		addPhoto.setTextColor(Color.parseColor(event.getTextColor()));
		addPhoto.setBackgroundDrawable(gd);

		addPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					ClientMetricTable clientMetricTable = new ClientMetricTable();
					clientMetricTable.insertClientMetric(SingleEventHome.this, "evento", "scatta foto", "", "1", new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The name has one-second resolution, so two captures within the same second get
				// the same file name.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
				String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;

				// The camera writes to this file through EXTRA_OUTPUT; the field keeps the path
				// for onActivityResult.
				destination = new File(Const.FOLDER_PATH, imageFileName);

				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
				startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO_CAMERA);
				SingleEventHome.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		RecyclingImageView background = (RecyclingImageView) findViewById(R.id.single_event_home_background);
		// With no background URL, a bundled image is decoded at screen size; otherwise the fetcher
		// loads the URL asynchronously through its cache.
		if (event.getBackgroundImage() == null || event.getBackgroundImage().equalsIgnoreCase(""))
			background.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(getResources(), R.drawable.event_image_1, Const.getDeviceWidth(this), Const.getDeviceHeight(this), null));
		else
			mImageFetcher.loadImage(event.getBackgroundImage(), background);
	}

	public View initButtons(final String titleValue, int idIcon, String colorText, String colorBackground) {
		// Inflated without attaching; initButtonContent adds the view to buttonsContent itself.
		View content = getLayoutInflater().inflate(R.layout.single_event_button, buttonsContent, false);

		RelativeLayout background = (RelativeLayout) content.findViewById(R.id.single_event_button_background);
		background.setBackgroundColor(Color.parseColor(colorBackground));

		LogoTextView logo = (LogoTextView) content.findViewById(R.id.single_event_button_logo);
		logo.setTextColor(Color.parseColor(colorText));
		logo.setText(idIcon);

		ImageView sep = (ImageView) content.findViewById(R.id.single_event_button_separator);
		sep.setBackgroundColor(Color.parseColor(colorText));

		CustomTextView title = (CustomTextView) content.findViewById(R.id.single_event_button_title);
		title.setText(titleValue);
		title.setTextColor(Color.parseColor(colorText));

		content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = null;
				// Navigation is chosen by comparing the shown title with localized strings, so a
				// title that matches none of them gives a button that does nothing.
				if (titleValue.equalsIgnoreCase(getString(R.string.event_single_btn_partner))) {
					i = new Intent(SingleEventHome.this, PartnerSelectionList.class);

				} else if (titleValue.equalsIgnoreCase(getString(R.string.event_single_btn_schedule))) {
					i = new Intent(SingleEventHome.this, ScheduleSelectionList.class);
				} else if (titleValue.equalsIgnoreCase(getString(R.string.event_single_btn_my_area))) {
					i = new Intent(SingleEventHome.this, MyAreaHome.class);
				} else if (titleValue.equalsIgnoreCase(getString(R.string.event_single_btn_info))) {
					i = new Intent(SingleEventHome.this, UsefulInformationHome.class);
				}

				if (i != null) {
					// The target screens receive both the event object and its id.
					i.putExtra(IntentName.EVENT, event);
					i.putExtra(IntentName.ID_EVENT, event.getIdEvent());

					startActivity(i);
					SingleEventHome.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);
				}
			}
		});

		return content;
	}

	public void initDialogAddBCardNotLogged() {
		final Dialog alert = new Dialog(SingleEventHome.this, R.style.dialogTheme);
		alert.setContentView(R.layout.dialog_alert_bcard_set_default);

		CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_set_default_text);
		text.setText(R.string.dialog_bcard_error_add_not_logged);

		CustomTextView ok = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_set_deafult_btn_ok);

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();

			}
		});
		alert.show();
	}

	/**
	 * Bottom-anchored sheet with three ways to add a received card. Manual entry and photo open
	 * the same editor with a different BusinessCard type; the QR option opens the scanner.
	 */
	public void initDialogAddBCard() {
		// Build animation and init dialog
		final Dialog addNewBCard = new Dialog(SingleEventHome.this, R.style.dialogSlideAnim);
		addNewBCard.setContentView(R.layout.dialog_add_received_bcard);
		addNewBCard.setCanceledOnTouchOutside(true);
		addNewBCard.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		LinearLayout manually = (LinearLayout) addNewBCard.findViewById(R.id.dialog_add_received_bcard_manually);
		manually.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addNewBCard.dismiss();

				Intent intent = new Intent(SingleEventHome.this, BCardCreateMainInfo.class);

				intent.putExtra(IntentName.TITLE, R.string.bcard_create_title);
				intent.putExtra(IntentName.BCARD, new BusinessCard(BusinessCardHandleSupport.BCARD_RECEIVED_MANUALLY));

				startActivity(intent);
				SingleEventHome.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		LinearLayout photo = (LinearLayout) addNewBCard.findViewById(R.id.dialog_add_received_bcard_photo);
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addNewBCard.dismiss();

				Intent intent = new Intent(SingleEventHome.this, BCardCreateMainInfo.class);

				intent.putExtra(IntentName.TITLE, R.string.bcard_create_title);
				intent.putExtra(IntentName.BCARD, new BusinessCard(BusinessCardHandleSupport.BCARD_RECEIVED_PHOTO));

				startActivity(intent);
				SingleEventHome.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		LinearLayout qr = (LinearLayout) addNewBCard.findViewById(R.id.dialog_add_received_bcard_qr);
		qr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addNewBCard.dismiss();

				Intent intent = new Intent(SingleEventHome.this, BCardBarcodeScan.class);
				startActivity(intent);
				SingleEventHome.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		addNewBCard.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ACTION_TAKE_PHOTO_CAMERA:
			// A cancelled capture is ignored, and destination is left pointing at a file the
			// camera may not have written.
			if (resultCode == RESULT_OK) {
				handleBigCameraPhoto();
			}
			break;
		default:
			break;
		} // switch

	}

	/**
	 * Rotates around the bitmap centre; createBitmap sizes the result to the rotated bounds, so 90
	 * degrees on 800x600 yields 600x800.
	 */
	public Bitmap rotateImage(Bitmap source, int angle) {
		int w = source.getWidth();
		int h = source.getHeight();

		Matrix matrix = new Matrix();

		matrix.postRotate(angle, w / 2, h / 2);

		// Rotating Bitmap
		Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);

		return rotatedBitmap;

	}

	/**
	 * Records the original photo path plus a screen-sized, upright JPEG copy in PhotoTable under
	 * the current event. If writing the copy fails, the partial file is deleted and the original
	 * path is stored as the resized one.
	 */
	private void handleBigCameraPhoto() {

		Photo photo = new Photo();
		photo.setModule(EventSupport.TABLE_NAME);
		photo.setIdModule(event.getIdEvent());
		photo.setPhoto(destination.getAbsolutePath());

		// Decoding is sampled to screen size so large camera images fit in memory before rotation.
		Bitmap out = ImageResizer.decodeSampledBitmapFromFile(destination.getAbsolutePath(), Const.getDeviceWidth(this), Const.getDeviceHeight(this), null);

		try {
			ExifInterface ei = new ExifInterface(destination.getAbsolutePath());
			// Camera files often store orientation only in EXIF; orientations other than the three
			// rotations are left as they are, and an unreadable EXIF keeps the unrotated bitmap.
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				out = rotateImage(out, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				out = rotateImage(out, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				out = rotateImage(out, 270);
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;

		File file = new File(Const.FOLDER_PATH, imageFileName);
		
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);

			// Re-encoding drops the EXIF orientation, which is why the pixels were rotated first;
			// 100 is maximum JPEG quality.
			out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			fOut.flush();
			fOut.close();

			// The bitmap is not used after writing, so its memory is released at once.
			out.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			file = destination;
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		photo.setResizedPhoto(file.getAbsolutePath());

		PhotoTable photoTable = new PhotoTable();
		photoTable.addPhoto(photo, event.getIdEvent());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with onRestoreInstanceState under the same "FILE" key.
		if (destination != null)
			outState.putString("FILE", destination.getAbsolutePath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.getString("FILE") != null)
			destination = new File(savedInstanceState.getString("FILE"));
	}

	/**
	 * Posting defers the scroll until after layout. The x offset is (index / 2) * 53 dp with
	 * integer division: 7 modules give index 3, then 1, so the scroll is 53 dp.
	 */
	private void focusOnView(final int index) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {

				scroll.scrollTo((index / 2) * Const.dp2px(SingleEventHome.this, 53), 0);
			}
		});
	}

	@Override
	public void handleDownloadThreadUpdate() {

		// The listener may be called off the UI thread, so all view work is posted to the
		// main-thread handler.
		handler.post(new Runnable() {

			@Override
			public void run() {

				int total = downloadThread.getTotalQueued();
				int completed = downloadThread.getTotalCompleted();

				// Acts only once every queued download has finished; intermediate progress is
				// ignored.
				if (completed == total) {
					EventTable eventTable = new EventTable();
					try {
						event = eventTable.getEventDetail(ID);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// A showing loader means this is the first download, so the layout is set
					// before initView and the update check starts.
					if (loaderHeader != null && loaderHeader.isShowing()) {
						loaderHeader.dismiss();
						setContentView(R.layout.single_event_home);
						new loadUpdateEvent(false).execute();
						initView();
					}

					// Closes the update loader once the media queued by loadUpdateEvent have
					// finished.
					if (confirmUpdate != null && confirmUpdate.isShowing()) {
						confirmUpdate.dismiss();
					}
				}
			}

		});

	}

	public void initButtonContent() {
		EventTableUtils eventModuleTable = new EventTableUtils();
		// Modules come back with this event's colors and are sorted with PriorityComparator before
		// the buttons are built.
		ArrayList<HomeButtonHelper> eventModules = eventModuleTable.getEventModules(ID, event.getTextColor(), event.getBarColor());
		Collections.sort(eventModules, new PriorityComparator());

		// Clearing first lets this run again without duplicating buttons.
		buttonsContent.removeAllViews();
		for (int i = 0; i < eventModules.size(); i++) {
			buttonsContent.addView(initButtons(Utils.getEventSingleTextButtons(this, eventModules.get(i).getName()), Utils.getEventSingleIconButtons(this, eventModules.get(i).getName()), eventModules.get(i).getTextColor(), eventModules.get(i).getBackgroundColor()));
		}

		// Scrolls toward the middle of the row.
		focusOnView(eventModules.size() / 2);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Pairs with onPause: the fetcher runs tasks normally only while the activity is visible.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		// Pending image tasks stop early and the disk cache is flushed while paused; onDestroy
		// closes the cache.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	/**
	 * Fetches the event header into local tables, then gathers every media item the screens need
	 * and queues it for download behind the loader.
	 */
	private class downloadHederEvent extends AsyncTask<String, Void, String> {

		private ArrayList<Media> medias = new ArrayList<Media>();

		@Override
		protected String doInBackground(String... urls) {

			EventService eventService = new EventService();
			eventService.getEventHeader(SingleEventHome.this, SingleEventHome.ID);

			EventTable eventTable = new EventTable();

			try {
				event = eventTable.getEventDetail(ID);

				MediaTable mediaTable = new MediaTable();
				medias = new ArrayList<Media>();
				// Collects media for the event background, info background, people, pavilions and
				// overlay maps.
				medias.addAll(mediaTable.getEventBackgroundMediaUrls(ID));

				medias.addAll(mediaTable.getEventInfoBackgroundMediaUrls(ID));
				medias.addAll(mediaTable.getPersonMediaUrls());

				PavillionTable pavillionTable = new PavillionTable();
				String idPavillion = pavillionTable.getEventPavillionIds(ID);
				// The id list has its last character dropped before the query; an empty list skips
				// the query.
				if (idPavillion.length() > 0)
					medias.addAll(mediaTable.getPavillionMediaUrls(idPavillion.substring(0, idPavillion.length() - 1)));

				MapTable mapTable = new MapTable();
				String idOverlayMaps = mapTable.getOverlayMap(ID);
				if (idOverlayMaps.length() > 0)
					medias.addAll(mediaTable.getMapMediaUrls(idOverlayMaps.substring(0, idOverlayMaps.length() - 1)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			for (int i = 0; i < medias.size(); i++) {
				downloadThread.enqueueDownload(new DownloadTask(medias.get(i)));

			}
			// With nothing queued, the loader is closed and the screen built here, since the
			// download-complete path in handleDownloadThreadUpdate will not do it.
			if (medias.size() == 0) {
				setContentView(R.layout.single_event_home);
				initView();
				if (loaderHeader.isShowing())
					loaderHeader.dismiss();
				new loadUpdateEvent(false).execute();
			}
		}

		@Override
		protected void onPreExecute() {
			loaderHeader = new Dialog(SingleEventHome.this, R.style.dialogTheme);
			loaderHeader.setContentView(R.layout.dialog_loader);
			loaderHeader.setCancelable(false);

			CustomTextView text = (CustomTextView) loaderHeader.findViewById(R.id.dialog_loader_text);
			text.setText(R.string.dialog_loader_download_event);

			loaderHeader.show();

		}
	}

	/**
	 * With update false it checks for server updates and, if there are any, asks the user; with
	 * update true it fetches full details behind a loader. Both modes sync annotations and
	 * favourites when logged in, and store the sync time that onCreate compares against.
	 */
	private class loadUpdateEvent extends AsyncTask<String, Void, Boolean> {
		private boolean update;

		public loadUpdateEvent(boolean update) {
			super();
			this.update = update;
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			boolean result = false;

			EventService eventService = new EventService();
			UpdateDateTable updateDateTable = new UpdateDateTable();

			if (!ServiceUtils.getAuth(LibApplication.getContext()).equalsIgnoreCase("")) {
				EventAnnotationService annotationService = new EventAnnotationService();
				annotationService.getAnnotationPartners(getApplicationContext(), SingleEventHome.ID);
				annotationService.getAnnotationSchedules(getApplicationContext(), SingleEventHome.ID);
				
				EventFavouriteService favouriteService = new EventFavouriteService();
				favouriteService.getFavouritePartners(getApplicationContext(), SingleEventHome.ID);
				favouriteService.getFavouriteSchedules(getApplicationContext(), SingleEventHome.ID);
			}

			if (update) {
				// Only the check mode sets result; the details mode returns false so onPostExecute
				// queues the new media.
				eventService.getEventDetails(LibApplication.getContext(), SingleEventHome.ID, updateDateTable.getUpdateDate(SingleEventHome.ID, UpdateDateSupport.EVENT_MODULE));
			} else {
				result = eventService.getEventUpdates(SingleEventHome.this, SingleEventHome.ID, updateDateTable.getUpdateDate(SingleEventHome.ID, UpdateDateSupport.EVENT_MODULE));
			}
			// Written on every run, so the next launch within the thirty-minute window skips the
			// check.
			updateDateTable.addOrReplaceUpdateDate(SingleEventHome.ID, UpdateDateSupport.EVENT_MODULE_SYNC, new Date());

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// In check mode, true means updates exist and the prepared prompt is shown.
			if (result) {
				confirmUpdate.show();
			} else {
				// Same media set as the header download, except for the person media.
				MediaTable mediaTable = new MediaTable();
				ArrayList<Media> medias = mediaTable.getEventBackgroundMediaUrls(ID);
				medias.addAll(mediaTable.getEventInfoBackgroundMediaUrls(ID));

				PavillionTable pavillionTable = new PavillionTable();
				String idPavillion = pavillionTable.getEventPavillionIds(ID);
				if (idPavillion.length() > 0)
					medias.addAll(mediaTable.getPavillionMediaUrls(idPavillion.substring(0, idPavillion.length() - 1)));

				MapTable mapTable = new MapTable();
				String idOverlayMaps = mapTable.getOverlayMap(ID);
				if (idOverlayMaps.length() > 0)
					medias.addAll(mediaTable.getMapMediaUrls(idOverlayMaps.substring(0, idOverlayMaps.length() - 1)));

				for (int i = 0; i < medias.size(); i++) {
					downloadThread.enqueueDownload(new DownloadTask(medias.get(i)));
				}
				// With nothing to download, the loader is closed here, since the download callback
				// will not close it.
				if (medias.size() == 0) {
					confirmUpdate.dismiss();
				}
			}
		}

		private CustomTextView ok;
		private CustomTextView undo;

		@Override
		protected void onPreExecute() {
			// The prompt is built here but shown only from onPostExecute when updates are found;
			// OK starts a new task in details mode.
			if (!update) {
				confirmUpdate = new Dialog(SingleEventHome.this, R.style.dialogTheme);
				confirmUpdate.setContentView(R.layout.dialog_event_update);
				confirmUpdate.setCancelable(false);

				ok = (CustomTextView) confirmUpdate.findViewById(R.id.dialog_event_update_btn_ok);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						confirmUpdate.dismiss();
						new loadUpdateEvent(true).execute();
					}
				});

				undo = (CustomTextView) confirmUpdate.findViewById(R.id.dialog_event_update_btn_undo);
				undo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmUpdate.dismiss();
					}
				});
			} else {
				confirmUpdate = new Dialog(SingleEventHome.this, R.style.dialogTheme);
				confirmUpdate.setContentView(R.layout.dialog_loader);
				confirmUpdate.setCancelable(false);

				CustomTextView text = (CustomTextView) confirmUpdate.findViewById(R.id.dialog_loader_text);
				text.setText(R.string.dialog_loader_update_event);

				confirmUpdate.show();
			}
		}
	}
}
