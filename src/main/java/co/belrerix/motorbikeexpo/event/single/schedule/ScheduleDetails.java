/*
 * Shows one schedule entry of an event and lets the user keep a personal note, toggle a favourite,
 * attach camera photos, add the entry to the device calendar and open or download its PDF
 * attachment. The entry is loaded from ScheduleTable by the id in the launching intent, and the
 * handlers change that in-memory Schedule so later taps see the new state. Note and favourite
 * changes are written to EventUGCDataTable and, when their JSON payload builds, queued in
 * QueueTable; each is keyed by a UUID made on first save and then kept on the schedule, so later
 * saves become updates. A camera shot goes to the file in `destination`, which survives recreation
 * through saved instance state, and is then rescaled, rotated by EXIF, stored through PhotoTable
 * and shown in the photo strip. onCreate must run initField before checkDescriptionField, because
 * only initField assigns the desc view.
 */
package co.belrerix.motorbikeexpo.event.single.schedule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.database.table.ScheduleTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Photo;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.service.MediaService;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.ImageResizer;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.ShowPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetails extends BaseActivity  {

	/**
	 * Takes focus in dispatchTouchEvent when a tap lands outside the note field, so the note loses
	 * focus and gets saved.
	 */
	LinearLayout content;
	
	/**
	 * Assigned in initField and read later by checkDescriptionField.
	 */
	CustomTextView desc;
	
	/**
	 * Holds one row per stored photo; initPhotos empties and refills it, and a delete removes a
	 * single row.
	 */
	LinearLayout photoLay;
	
	/**
	 * Loaded once in onCreate and then changed in memory by the favourite, note and attachment
	 * handlers.
	 */
	Schedule schedule;
	/**
	 * Camera output file, set when the photo button is tapped and read by handleBigCameraPhoto
	 * once the camera returns.
	 */
	File destination;
	/**
	 * Request code that onActivityResult matches to route the camera result.
	 */
	private static final int ACTION_TAKE_PHOTO_CAMERA = 1;
	/**
	 * Prefix and suffix around a yyyyMMdd_HHmmss timestamp give camera file names like
	 * IMG_<timestamp>.jpg.
	 */
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	
	/**
	 * Loads resized photos into the rows; onResume, onPause and onDestroy manage its background
	 * work and cache.
	 */
	private ImageFetcher mImageFetcher;
	
	/**
	 * Attachment views, assigned in initField and refreshed by initScheduleAttachment.
	 */
	CustomTextView attachmenteTitle;
	CustomTextView attachmenteSize;
	LogoTextView attachmentIcon;
	LogoTextView favouriteBtnIc;
	
	RelativeLayout attachmenteBtn;

	/**
	 * Supplies the event id and name for every metric row and the root id of every queued change.
	 */
	Event event;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_details);

		// The intent must carry this extra, because the next line dereferences it right away.
		event = (Event)getIntent().getSerializableExtra(IntentName.EVENT);
				
		mappingWidgets(R.string.event_schedule_title, event.getPageIconColor(), event.getPageBackgroundColor(), null);
		
		ScheduleTable table = new ScheduleTable();
		try {
			// A ParseException ends the activity before any view or field is set up, so no later
			// code runs with a null schedule.
			schedule = table.getSchedule(getIntent().getStringExtra(IntentName.ID));
		} catch (ParseException e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		try {
			
			ClientMetricTable clientMetricTable = new ClientMetricTable();
			
			// If the JSON payload cannot be built, the metric row is skipped and only the stack
			// trace is printed; the screen still opens.
			clientMetricTable.insertClientMetric(this, 
					"evento: appuntamenti", 
					"visualizzazione schermata", 
					schedule.getTitle(), 
					"1", 
					new JSONObject()
					.put("event_id", event.getIdEvent())
					.put("event_name", event.getName())
					.put("schedule_id", schedule.getId())
					.put("schedule_type", schedule.getScheduleType())
					.put("start_date", schedule.getStartAt() != null ? DateUtils.FORMAT_ISO_8601.format(schedule.getStartAt()) : null)
					.toString()
					);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The cache lives in the app's shared media folder, the same folder photos and camera
		// shots are written to.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Const.FOLDER_PATH);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of mem class

		// Images are fetched at the device width, so each photo row gets a full-width bitmap.
		mImageFetcher = new ImageFetcher(this, Const.getDeviceWidth(this));
		mImageFetcher.setLoadingImage(R.drawable.icon_empty);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		// Order matters here: initField assigns desc, which checkDescriptionField then configures.
		initField();
		checkDescriptionField();
	}
	
	@SuppressLint("InlinedApi") @SuppressWarnings("deprecation")
	public void checkDescriptionField() {
		
		// A limit of 1000 lines in effect shows the whole description without truncation.
		desc.setMaxLines(1000);
		
		CustomTextView descContinue = (CustomTextView)findViewById(R.id.schedule_details_description_continue);
		
		// With a description the continue label stays INVISIBLE and keeps its space; without one
		// it is GONE and takes no space.
		if(schedule.getDescription() != null && !schedule.getDescription().equalsIgnoreCase("")) descContinue.setVisibility(View.INVISIBLE);
		else descContinue.setVisibility(View.GONE);
		
		desc.setClickable(true);
		// Lets links inside the HTML description, rendered by Html.fromHtml in initField, respond
		// to taps.
		desc.setMovementMethod(LinkMovementMethod.getInstance());
				
	}
	
	 /**
	  * Fills every field from the schedule, hides the row of any value that is null or empty, and
	  * wires the note, favourite, photo, calendar and attachment handlers before loading the photo
	  * strip.
	  */
	 public void initField() {
		 
		content = (LinearLayout)findViewById(R.id.schedule_details_content);
		 
		CustomTextView title = (CustomTextView)findViewById(R.id.schedule_details_title);
		title.setText(schedule.getTitle());
		title.setPadding(15, 50, 15, 50);
		
		CustomTextView editedBy = (CustomTextView)findViewById(R.id.schedule_details_edited_by);
		LinearLayout contentEditedBy = (LinearLayout)findViewById(R.id.schedule_details_edited_by_content);
		// equalsIgnoreCase("") is just an empty-string test; the whole labelled row is hidden, not
		// only the value.
		if(schedule.getSponsor() != null && !schedule.getSponsor().equalsIgnoreCase("")) editedBy.setText(schedule.getSponsor());
		else contentEditedBy.setVisibility(View.GONE);
				
		CustomTextView thematicArea = (CustomTextView)findViewById(R.id.schedule_details_thematic_area);
		LinearLayout contentThematicArea = (LinearLayout)findViewById(R.id.schedule_details_thematic_area_content);
		if(schedule.getScheduleType() != null && !schedule.getScheduleType().equalsIgnoreCase("")) thematicArea.setText(schedule.getScheduleType());
		else contentThematicArea.setVisibility(View.GONE);
		
		CustomTextView speaker = (CustomTextView)findViewById(R.id.schedule_details_speaker);
		LinearLayout contentSpeaker = (LinearLayout)findViewById(R.id.schedule_details_speaker_content);
		if(schedule.getSpeaker() != null && !schedule.getSpeaker().equalsIgnoreCase("")) speaker.setText(schedule.getSpeaker());
		else contentSpeaker.setVisibility(View.GONE);
		
		CustomTextView when = (CustomTextView)findViewById(R.id.schedule_details_when);
		LinearLayout contentWhen = (LinearLayout)findViewById(R.id.schedule_details_when_content);
		
		// Date and hour both come from the same start time; with no start time the "when" row is
		// hidden.
		if(schedule.getStartAt() != null) when.setText(String.format(getString(R.string.event_schedule_details_when_format), DateUtils.FORMAT_DATE_SCHEDULE.format(schedule.getStartAt()), DateUtils.FORMAT_HOUR.format(schedule.getStartAt())));
		else contentWhen.setVisibility(View.GONE);
		
		desc = (CustomTextView)findViewById(R.id.schedule_details_description);
		// The description is stored as HTML and shown as styled text.
		if(schedule.getDescription() != null && !schedule.getDescription().equalsIgnoreCase("")) desc.setText(Html.fromHtml(schedule.getDescription()));
		else desc.setVisibility(View.GONE);
		
		 
		CustomTextView place = (CustomTextView)findViewById(R.id.schedule_details_place);
		LinearLayout contentPlace = (LinearLayout)findViewById(R.id.schedule_details_place_content);
		if(schedule.getLocation() != null && !schedule.getLocation().equalsIgnoreCase("")) place.setText(schedule.getLocation());
		else contentPlace.setVisibility(View.GONE);

		
		final EditText personalNote = (EditText)findViewById(R.id.schedule_details_personal_note);
		// A null note leaves the field empty, which on blur is treated as a delete.
		if(schedule.getNote() != null) personalNote.setText(schedule.getNote());
		
		// The note is saved only when the field loses focus, not on each keystroke; tapping
		// outside it moves focus through dispatchTouchEvent.
		personalNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (!hasFocus) {
					
					try {

						ClientMetricTable clientMetricTable = new ClientMetricTable();

						clientMetricTable.insertClientMetric(ScheduleDetails.this, 
								"evento: appuntamenti", 
								"salva nota", 
								schedule.getTitle(), 
								"1", 
								new JSONObject()
								.put("event_id", event.getIdEvent())
								.put("event_name", event.getName())
								.put("schedule_id", schedule.getId())
								.put("schedule_type", schedule.getScheduleType())
								.put("start_date", schedule.getStartAt() != null ? DateUtils.FORMAT_ISO_8601.format(schedule.getStartAt()) : null)
								.toString()
								);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
					
					// Non-empty text creates or updates the note; empty text queues a delete.
					if(!personalNote.getText().toString().equalsIgnoreCase("")) {
						
						Queue queue = new Queue();
						queue.setIdModule(schedule.getId());
						queue.setRoot(event.getIdEvent());
						
						// A known note id means the server already has, or has been sent, this
						// note, so the same id is updated.
						if(schedule.getIdNote() != null && !schedule.getIdNote().equalsIgnoreCase("")) {

							queue.setMethodName(QueueSupport.UPDATE_SCHEDULE_NOTE);
							
							try {
								queue.setCall(new JSONObject()
								.put("id", schedule.getIdNote())
								.put("note_text", personalNote.getText().toString())
								.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							eventUGCDataTable.setNote(event.getIdEvent(), ScheduleSupport.TABLE_NAME, schedule.getId(), personalNote.getText().toString(), schedule.getIdNote(), null);
							
						} else {
							
							queue.setMethodName(QueueSupport.CREATE_SCHEDULE_NOTE);
						
							// The new id goes to the queue payload, the local table and the
							// schedule, so the next blur takes the update branch with the same id.
							String uuid = UUID.randomUUID().toString();
							
							try {
								queue.setCall(new JSONObject()
								.put("id", uuid)
								.put("note_text", personalNote.getText().toString())
								.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							eventUGCDataTable.setNote(event.getIdEvent(), ScheduleSupport.TABLE_NAME, schedule.getId(), personalNote.getText().toString(), uuid, null);
							
							schedule.setIdNote(uuid);
							
						}
						
						QueueTable queueTable = new QueueTable();
						queueTable.addQueue(queue);
						
					} else {
						
						// The delete call carries only the module and root ids, with no JSON
						// payload; it is queued even if no note was ever saved, for example when
						// an empty field gains and loses focus.
						Queue queue = new Queue();
						queue.setIdModule(schedule.getId());
						queue.setRoot(event.getIdEvent());
						queue.setMethodName(QueueSupport.DELETE_SCHEDULE_NOTE);
						
						QueueTable queueTable = new QueueTable();
						queueTable.addQueue(queue);
						
						// The local text is cleared but the note id stays on the schedule, so a
						// later non-empty note is sent as an update of that id.
						eventUGCDataTable.setNote(event.getIdEvent(), ScheduleSupport.TABLE_NAME, schedule.getId(), null, schedule.getIdNote(), null);
						
					}
					
				}
				
			}
			
		});
		

		
		final LinearLayout faviurteBtn = (LinearLayout)findViewById(R.id.schedule_details_favourite_btn);
		favouriteBtnIc = (LogoTextView)findViewById(R.id.schedule_details_favourite_btn_ic);
		
		// Only 1 counts as favourite; any other value shows the star as off.
		if(schedule.getFavourite() == 1)  favouriteBtnIc.setTextColor(getResources().getColor(R.color.schedule_list_star_on));
		else favouriteBtnIc.setTextColor(getResources().getColor(R.color.schedule_list_star_off));

		faviurteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The flag is flipped first so the metric, the local row and the queued call all
				// carry the new value.
				if(schedule.getFavourite() == 1) {
					favouriteBtnIc.setTextColor(getResources().getColor(R.color.schedule_list_star_off));
					schedule.setFavourite(0);
				} else {
					favouriteBtnIc.setTextColor(getResources().getColor(R.color.schedule_list_star_on));
					schedule.setFavourite(1);
				}
				
				try {
					
					ClientMetricTable clientMetricTable = new ClientMetricTable();
					
					clientMetricTable.insertClientMetric(ScheduleDetails.this, 
							"evento: appuntamenti", 
							"marca come preferito", 
							schedule.getTitle(), 
							"1", 
							new JSONObject()
							.put("event_id", event.getIdEvent())
							.put("event_name", event.getName())
							.put("schedule_id", schedule.getId())
							.put("favourite", schedule.getFavourite() == 1)
							.put("schedule_type", schedule.getScheduleType())
							.put("start_date", schedule.getStartAt() != null ? DateUtils.FORMAT_ISO_8601.format(schedule.getStartAt()) : null)
							.toString()
							);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
				
				// With an existing favourite id the change is an update that sends that id and the
				// stored revision; without one a new UUID is inserted.
				if(schedule.getIdFavourite() != null && !schedule.getIdFavourite().equalsIgnoreCase("")) {
					
					// The local row is written before the queue entry, so it is saved even if
					// building the queue payload fails.
					eventUGCDataTable.setFavourite(event.getIdEvent(), schedule.getId(), (schedule.getFavourite() == 1) ? 1 : 0, schedule.getIdFavourite(), null);
					
					try {
						
						Queue queue = new Queue();
						queue.setIdModule(schedule.getId());
						queue.setRoot(event.getIdEvent());
						queue.setCall(new JSONObject()
						.put("id", schedule.getIdFavourite())
						.put("_rev", schedule.getRevFavourite())
						.put("favorite", (schedule.getFavourite() == 1)).toString());
						queue.setMethodName(QueueSupport.UPDATE_FAVOURITE_SCHEDULE);
						
						QueueTable queueTable = new QueueTable();
						queueTable.addQueue(queue);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					
					String uuid = UUID.randomUUID().toString();
					
					eventUGCDataTable.setFavourite(event.getIdEvent(), schedule.getId(), (schedule.getFavourite() == 1) ? 1 : 0, uuid, null);
					
					try {
						
						Queue queue = new Queue();
						queue.setIdModule(schedule.getId());
						queue.setRoot(event.getIdEvent());
						queue.setCall(new JSONObject()
						.put("id", uuid)
						.put("favorite", (schedule.getFavourite() == 1)).toString());
						queue.setMethodName(QueueSupport.INSERT_FAVOURITE_SCHEDULE);
						
						QueueTable queueTable = new QueueTable();
						queueTable.addQueue(queue);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Storing the id makes the next tap an update: a first tap queues an insert
					// with favorite true under a new id, and a second tap queues an update of that
					// id with favorite false.
					schedule.setIdFavourite(uuid);
					
				}	
				
			}
		});
		
		
		LinearLayout photoBtn = (LinearLayout)findViewById(R.id.schedule_details_photo_btn);	
		photoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The capture file is named at tap time, from the current time to the second.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
				String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;
				
				destination = new File(Const.FOLDER_PATH, imageFileName);
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// EXTRA_OUTPUT makes the camera write the full image to destination;
				// onActivityResult then reads that file and ignores any returned data.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
				startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO_CAMERA);
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
				
				
			}
		});
		
		
		LinearLayout alarmBtn = (LinearLayout)findViewById(R.id.schedule_details_alarm_btn);
		alarmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// CalendarContract and its insert intent exist from API 14; older devices write
				// straight to the calendar provider.
				if (Build.VERSION.SDK_INT >= 14)
					insertToCalendaByIntent();
				else
					insertToCalendar();
				
			}
		});
		
		
		attachmenteBtn = (RelativeLayout)findViewById(R.id.schedule_details_attachment);
		attachmenteTitle = (CustomTextView)findViewById(R.id.schedule_details_attachment_title);
		attachmentIcon = (LogoTextView)findViewById(R.id.schedule_details_attachment_icon);
		attachmenteSize = (CustomTextView)findViewById(R.id.schedule_details_attachment_size);
		
		initScheduleAttachment();
		
		attachmenteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty attachment value means not yet downloaded, while a non-empty one is a
				// local file path; null never reaches here because initScheduleAttachment hides
				// the button.
				if(!schedule.getAttachment().equalsIgnoreCase("")) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					
					File f = new File(schedule.getAttachment());
					intent.setDataAndType(Uri.fromFile(f),"application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Reached when no installed app handles application/pdf.
						dialogErrorPDF();
					}
						
				} else {
	
					// The attachment is downloaded in the background; the task opens it once it
					// has a path.
					new downloadAttachment().execute();
					
				}			
				
			}
		});
		 
		photoLay = (LinearLayout)findViewById(R.id.schedule_details_photo_lay);
		initPhotos();
		 
	}
	 
	public void initPhotos() {
		
		// Clearing first lets this run again after a new photo or a return from ShowPhoto without
		// duplicating rows.
		photoLay.removeAllViews();
		
		PhotoTable photoTable = new PhotoTable();
		
		// Photos are looked up by the schedule module name together with this schedule's id.
		ArrayList<Photo> photos = photoTable.getPhotos(ScheduleSupport.TABLE_NAME, schedule.getId());
		
		for(int i = 0; i < photos.size(); i++) {
			photoLay.addView(initPhoto(photos.get(i)));
		}
		
	}
	 
	public View initPhoto(final Photo photo) {
		
		// Inflating with the parent but attachToRoot false gives the row photoLay's layout params;
		// the caller adds it.
		final View row = getLayoutInflater().inflate(R.layout.photo_item, photoLay, false);
		
		RecyclingImageView image = (RecyclingImageView)row.findViewById(R.id.photo_item_photo);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ScheduleDetails.this, ShowPhoto.class);
				intent.putExtra(IntentName.PHOTO_PATH, photo.getResizedPhoto());
				intent.putExtra(IntentName.TITLE, schedule.getTitle());
				intent.putExtra(IntentName.LOGO, R.string.icon_circle_schedules);
				// Request code INTENT_SHOW_PHOTO makes onActivityResult reload the photo list, whatever the
				// result code.
				startActivityForResult(intent, IntentName.INTENT_SHOW_PHOTO);
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});
		// Rows show the resized copy made by handleBigCameraPhoto, not the original capture.
		mImageFetcher.loadImage(photo.getResizedPhoto(), image);
		
		
		LogoTextView share = (LogoTextView)row.findViewById(R.id.photo_item_btn_share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_photo_title));
				// The resized file is shared as a file URI, and the chooser lets the user pick the
				// receiving app.
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photo.getResizedPhoto())));
				shareIntent.setType("image/*");
				startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
				
			}
		});
		
		
		// Zoom opens the same ShowPhoto screen as tapping the image, with the same request code.
		LogoTextView zoom = (LogoTextView)row.findViewById(R.id.photo_item_btn_zoom);
		zoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ScheduleDetails.this, ShowPhoto.class);
				intent.putExtra(IntentName.PHOTO_PATH, photo.getResizedPhoto());
				intent.putExtra(IntentName.TITLE, schedule.getTitle());
				intent.putExtra(IntentName.LOGO, R.string.icon_circle_schedules);
				startActivityForResult(intent, IntentName.INTENT_SHOW_PHOTO);
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
				
			}
			
		});
			
		LogoTextView delete = (LogoTextView)row.findViewById(R.id.photo_item_btn_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final Dialog deleteDialog = new Dialog(ScheduleDetails.this, R.style.dialogTheme);
				deleteDialog.setContentView(R.layout.dialog_delete_photo);
				// Only the ok or undo button can close this dialog.
				deleteDialog.setCancelable(false);
				
				CustomTextView ok = (CustomTextView)deleteDialog.findViewById(R.id.dialog_delete_photo_btn_ok);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						PhotoTable photoTable = new PhotoTable();
						// The photo row is found by its resized path, and only this view row is
						// removed instead of reloading the whole strip.
						photoTable.deletePhoto(photo.getResizedPhoto());
						
						photoLay.removeView(row);
						
						deleteDialog.dismiss();
						
					}
				});
				
				CustomTextView undo = (CustomTextView)deleteDialog.findViewById(R.id.dialog_delete_photo_btn_undo);
				undo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
											
				deleteDialog.show();
				
			}
		});
		
		return row;
	} 
	

	/**
	 * When a touch ends outside the focused EditText, hides the keyboard and moves focus to
	 * content, which saves the note.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Focus is read before super dispatches the event, because dispatching can move it.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen point into the view's parent coordinates so it can be
			// compared with getLeft and getRight; a view at screen x 100 with left 20 and a tap at
			// raw x 150 gives x = 150 + 20 - 100 = 70.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			// Only ACTION_UP counts, so a drag that starts in the field and ends outside still
			// dismisses the keyboard when the finger lifts.
			if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				content.requestFocus();
			}
		}
		return ret;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results are handled only on RESULT_OK; any result from ShowPhoto triggers a
		// reload.
		switch (requestCode) {
			case ACTION_TAKE_PHOTO_CAMERA:
				if(resultCode==RESULT_OK) {
					// onPause told the fetcher to exit early while the camera was in front, so it
					// is re-enabled before new images are loaded.
					mImageFetcher.setExitTasksEarly(false);
					
					try {

						ClientMetricTable clientMetricTable = new ClientMetricTable();

						clientMetricTable.insertClientMetric(this, 
								"evento: appuntamenti", 
								"salva foto", 
								schedule.getTitle(), 
								"1", 
								new JSONObject()
								.put("event_id", event.getIdEvent())
								.put("event_name", event.getName())
								.put("schedule_id", schedule.getId())
								.put("schedule_type", schedule.getScheduleType())
								.put("start_date", schedule.getStartAt() != null ? DateUtils.FORMAT_ISO_8601.format(schedule.getStartAt()) : null)
								.toString()
								);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The capture file is known only through destination, which is null if it was
					// never set or not restored.
					if(destination!=null) handleBigCameraPhoto();
					
				}break;
			case IntentName.INTENT_SHOW_PHOTO: {
				
				initPhotos();
				
			}break;
		}
	}
	
	
	/**
	 * Decodes the capture at screen size, rotates it by its EXIF tag, writes it as a second JPEG
	 * and stores a row with both paths before reloading the strip; if the write fails it returns
	 * and no row is stored.
	 */
	private void handleBigCameraPhoto() {
		
		Photo photo = new Photo();
		photo.setModule(ScheduleSupport.TABLE_NAME);
		photo.setIdModule(schedule.getId());
		photo.setPhoto(destination.getAbsolutePath());
		
		// Sampling to the device width and height keeps the decoded bitmap near screen size
		// instead of the camera's full size.
		Bitmap out = ImageResizer.decodeSampledBitmapFromFile(destination.getAbsolutePath(), Const.getDeviceWidth(this), Const.getDeviceHeight(this), null);
		
		try {
			ExifInterface exif = new ExifInterface(destination.getAbsolutePath());
			// A missing tag defaults to NORMAL, and any value other than the three rotations, such
			// as a flip, leaves the bitmap as it is.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			    case ExifInterface.ORIENTATION_ROTATE_180:
			    	out = rotateImage(out, 180);
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_270:
			    	out = rotateImage(out, 270);
			        break;
			    case ExifInterface.ORIENTATION_ROTATE_90:
			    	out = rotateImage(out, 90);
			        break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The resized copy gets its own timestamped name at the moment of processing, separate
		// from the capture file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;
		File file = new File(Const.FOLDER_PATH, imageFileName);
		FileOutputStream fOut = null;

		try {
			fOut = new FileOutputStream(file);
			// Quality 100 keeps the JPEG encoding step as lossless as JPEG allows; the size
			// reduction comes from sampling.
			out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			// The bitmap is not needed after it is written, so its memory is released right away.
			out.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
			return;
		}

		photo.setResizedPhoto(file.getAbsolutePath());
		
		PhotoTable photoTable = new PhotoTable();
		// The photo is stored with the event id in addition to the module and schedule id set on
		// it.
		photoTable.addPhoto(photo, event.getIdEvent());
		
		initPhotos();
	}
	
	/**
	 * Rotates about the bitmap's centre; Bitmap.createBitmap fits the result to the rotated
	 * bounds, so a 400x300 bitmap turned 90 degrees comes back as 300x400, filtered.
	 */
	public Bitmap rotateImage(Bitmap bitmap, int degrees) {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postRotate(degrees, w / 2, h / 2);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){ }
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){ }
		else{ }
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// mNav is inherited from BaseActivity; an open right drawer is toggled, otherwise
		// RESULT_OK is set with an empty intent and the activity finishes.
		if(!mNav.isClosed())
			mNav.toggleRightDrawer();
		else {
			
			Intent returnIntent = new Intent();
			setResult(RESULT_OK,returnIntent);
			finish();
			
		}
	} 
	

	/**
	 * Keeps the camera file path across recreation, since the process may be killed while the
	 * camera app is in front.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(destination != null) outState.putString("FILE", destination.getAbsolutePath());
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Without a saved path, destination is null and onActivityResult skips photo processing.
		if(savedInstanceState.getString("FILE") != null) destination = new File(savedInstanceState.getString("FILE"));
		else destination = null;
	}
	
	/**
	 * Opens the calendar app's insert screen prefilled with this entry, and the user confirms
	 * there; start and end times must be non-null because both are dereferenced.
	 */
	@SuppressLint("InlinedApi")
	public void insertToCalendaByIntent() {
		
		
		Intent calIntent = new Intent(Intent.ACTION_INSERT);
		calIntent.setType("vnd.android.cursor.item/event");
		calIntent.putExtra(Events.TITLE, schedule.getTitle());
		calIntent.putExtra(Events.EVENT_LOCATION, schedule.getLocation());
		calIntent.putExtra(Events.DESCRIPTION, schedule.getDescription());
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,  schedule.getStartAt().getTime());
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,  schedule.getEndAt().getTime());

		startActivity(calIntent);
		overridePendingTransition(R.anim.left_out, R.anim.left_in);
	}
	
	
	/**
	 * Writes the event straight to the calendar provider in the first calendar found, with an
	 * alarm flag, and confirms with a dialog only when the insert returns a URI.
	 */
	public void insertToCalendar() {
		
		ContentValues event = new ContentValues();
        // getCalendarId returns an empty string when the device has no calendars.
        event.put("calendar_id", getCalendarId());
        event.put(Events.TITLE, schedule.getTitle());
        event.put(Events.DESCRIPTION, schedule.getDescription());
        event.put(Events.EVENT_LOCATION, schedule.getLocation());
        event.put(Events.DTSTART, schedule.getStartAt().getTime());
        event.put(Events.DTEND, schedule.getEndAt().getTime());
        event.put(Events.HAS_ALARM, 1);

        // The events URI is given as a literal for devices that predate the CalendarContract URI
        // constants.
        Uri baseUri = Uri.parse("content://com.android.calendar/events");
        
        Uri uri = getContentResolver().insert(baseUri, event);

        if(uri != null) {
        	
        	final Dialog alert = new Dialog(this, R.style.dialogTheme);
        	alert.setContentView(R.layout.dialog_alert_generic);
		
        	LogoTextView logo = (LogoTextView) alert.findViewById(R.id.dialog_alert_generic_logo);
        	CustomTextView text = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_text);
        	CustomTextView title = (CustomTextView) alert.findViewById(R.id.dialog_alert_generic_title);
		
        	title.setText(R.string.dialog_info);
        	logo.setText(R.string.icon_info);
        	text.setText(R.string.dialog_add_event_to_calendar);
		
        	CustomTextView btnOk = (CustomTextView)alert.findViewById(R.id.dialog_alert_generic_btn_ok);
        	btnOk.setOnClickListener(new View.OnClickListener() {
			
        		@Override
        		public void onClick(View arg0) {
				
        			alert.dismiss();
				
        		}
        	});
        	alert.show();
        	
        }
	}
	
	/**
	 * Takes the _id of the first row of the calendars table; with no rows it returns an empty
	 * string.
	 */
	private String getCalendarId() {
        String[] projection = new String[]{
                "_id",
                "displayName"
        };
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");

        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor managedCursor = managedQuery(calendars, projection, null, null, null);
        String calendarId = "";
        if (managedCursor.moveToFirst()) {
            int idCol = managedCursor.getColumnIndex(projection[0]);
            calendarId = managedCursor.getString(idCol);

        }
        return calendarId;
    }
	
	/**
	 * Three states: a null attachment hides the button, an empty one shows the title with the
	 * default icon, and a local path also shows the completed icon and colour; the download task
	 * calls this again after saving the path.
	 */
	public void initScheduleAttachment() {
		
		if(schedule.getAttachment() != null) {
			
			attachmenteBtn.setVisibility(View.VISIBLE);
			attachmenteTitle.setText(schedule.getAttachmentTitle());
			
			if(!schedule.getAttachment().equalsIgnoreCase("")) {
				attachmentIcon.setText(R.string.icon_complete);
				attachmentIcon.setTextColor(getResources().getColor(R.color.schedule_details_downloaded_attachment));
			} 
			
		} else {
			attachmenteBtn.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * onPreExecute shows a blocking loader on the UI thread, doInBackground looks up the URL and
	 * downloads it off the UI thread, and onPostExecute stores the path and opens the PDF; the
	 * result travels in pathName, not in the return value.
	 */
	private class downloadAttachment extends AsyncTask<String, Void, String> {

		String pathName;
		
		Dialog loader;
		
		@Override
		protected String doInBackground(String... params) {

			MediaService mediaService = new MediaService();
			
			MediaTable mediaTable = new MediaTable();
			
			// The URL comes from MediaTable by schedule id, and the downloaded file's local path
			// is kept for onPostExecute.
			pathName = mediaService.downloadMedia(mediaTable.getScheduleAttachmentUrl(schedule.getId()));
			
			return null;
			
		}
		
		@Override
		protected void onPreExecute() {
			
			loader = new Dialog(ScheduleDetails.this, R.style.dialogTheme);
			loader.setContentView(R.layout.dialog_loader);
			loader.setCancelable(false);
			
			CustomTextView text = (CustomTextView)loader.findViewById(R.id.dialog_loader_text);
			text.setText(R.string.dialog_loader_download_attach);
			
			loader.show();
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// A null path means nothing was downloaded; the button then stays in its
			// not-downloaded state.
			if(pathName != null) {
				
				// The path is stored only on the in-memory schedule here, which makes the next tap
				// open the file directly.
				schedule.setAttachment(pathName);
				initScheduleAttachment();
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				File f = new File(pathName);
				intent.setDataAndType(Uri.fromFile(f),"application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					dialogErrorPDF();
				}
			}
			
			// Runs in either case, so the non-cancelable loader never stays on screen.
			loader.dismiss();
			
		}
		
	}
	
	/**
	 * Reuses a generic one-button alert layout to say no PDF viewer is available.
	 */
	public void dialogErrorPDF () {
		
		final Dialog alert = new Dialog(ScheduleDetails.this, R.style.dialogTheme);
		alert.setCanceledOnTouchOutside(false);
		alert.setContentView(R.layout.dialog_alert_bcard_validator);
		
		CustomTextView text = (CustomTextView)alert.findViewById(R.id.dialog_alert_bcard_validator_text);
		text.setText(R.string.dialog_pdf_error);
		
		TextView ok = (TextView)alert.findViewById(R.id.dialog_alert_bcard_validator_btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
			}
		});

		alert.show();
		
	}
	
	
	public void onResume() {
		super.onResume();
		
		// Undoes the early-exit flag that onPause sets, so image loads resume.
		mImageFetcher.setExitTasksEarly(false);
		
	}

	
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		// Pending loads stop while paused, and the cache is flushed so finished images are kept.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	
	public void onDestroy() {
		super.onDestroy();
		// The null check covers onCreate finishing early on a parse error, before the fetcher was
		// created.
		if (mImageFetcher != null) mImageFetcher.closeCache();
	}
	
}
