/*
 * Full-screen viewer for one photo file whose path arrives in the PHOTO_PATH extra. It shows the
 * decoded bitmap in a zoomable view and lets the user close, delete (after a confirm dialog) or
 * share it. Tapping the title or logo opens a schedule or partner detail screen. The file is kept
 * in the image field and its path is saved across recreation under IMAGE_PATH. The deleted flag is
 * set only by the dialog's OK button, and onBackPressed reads it to return RESULT_OK or
 * RESULT_CANCELED to the caller.
 */
package co.belrerix.motorbikeexpo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.image.GestureImageView;
import co.belrerix.motorbikeexpo.event.single.partner.PartnerDetails;
import co.belrerix.motorbikeexpo.event.single.schedule.ScheduleDetails;

import java.io.File;

public class ShowPhoto extends FragmentActivity implements OnClickListener 
{
	/**
	 * Decoded pixels of the shown photo; BitmapFactory.decodeFile returns null when the file
	 * cannot be decoded, and that null is passed on to the view.
	 */
	Bitmap bitmap;
	/**
	 * Photo file on disk; its absolute path is what onSaveInstanceState stores and what the share
	 * intent points to.
	 */
	File image;
	/**
	 * Becomes true only when the user confirms deletion; onBackPressed reads it to choose the
	 * result code.
	 */
	boolean deleted=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_photo_gallery);

		GestureImageView photo = (GestureImageView) findViewById(R.id.show_photo_image);
		// Zoom range runs from scale 1 up to scale 6.
		photo.setMaxScale(6.0f);
		photo.setMinScale(1);		
		if(bitmap!=null)
		{
			bitmap.recycle();
		}

		// After recreation, the path comes back from the saved bundle and the file is decoded
		// again. On first start, both come from the PHOTO_PATH extra, which must be
		// present because new File(null) throws NullPointerException.
		if(savedInstanceState !=null)
		{
			image = new File(savedInstanceState.getString("IMAGE_PATH"));
			bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
		}
		else
		{
			image = new File(getIntent().getStringExtra(IntentName.PHOTO_PATH));
			bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(IntentName.PHOTO_PATH));
		}

		photo.setImageBitmap(bitmap);


		CustomTextView title = (CustomTextView) findViewById(R.id.show_photo_gallery_title);
		title.setOnClickListener(this);
		
		LogoTextView logo = (LogoTextView) findViewById(R.id.show_photo_gallery_logo);
		logo.setOnClickListener(this);
		
		LogoTextView close = (LogoTextView) findViewById(R.id.show_photo_gallery_close);
		LogoTextView delete = (LogoTextView) findViewById(R.id.show_photo_gallery_delete);
		LogoTextView share = (LogoTextView) findViewById(R.id.show_photo_gallery_share);

		// The title and logo come from the TITLE and LOGO extras of the launching intent.
		title.setText(getIntent().getStringExtra(IntentName.TITLE));
		logo.setText(getIntent().getIntExtra(IntentName.LOGO, -1));


		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing goes through onBackPressed so the result code reflects whether a
				// deletion happened.
				onBackPressed();

			}
		});


		delete.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final Dialog deleteDialog = new Dialog(ShowPhoto.this,R.style.dialogTheme);
				deleteDialog.setContentView(R.layout.dialog_delete_photo);
				// Not cancelable, so the dialog closes only through its OK or undo buttons.
				deleteDialog.setCancelable(false);
								

				CustomTextView ok = (CustomTextView) deleteDialog.findViewById(R.id.dialog_delete_photo_btn_ok);

				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Set before onBackPressed runs, so the caller gets RESULT_OK.
						deleted=true;

						PhotoTable photoTable = new PhotoTable();
						// The row to delete is found by the PHOTO_PATH extra of the launching
						// intent, not by the image field.
						photoTable.deletePhoto(getIntent().getStringExtra(IntentName.PHOTO_PATH));
						
						deleteDialog.dismiss();
						onBackPressed();

					}
				});

				CustomTextView undo = (CustomTextView) deleteDialog.findViewById(R.id.dialog_delete_photo_btn_undo);
				undo.setOnClickListener(new OnClickListener() 
				{

					@Override
					public void onClick(View arg0) 
					{
						deleteDialog.dismiss();

					}
				});

				deleteDialog.show();

			}
		});


		share.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,ShowPhoto.this.getString(R.string.share_photo_title));

				// The descriptive text, formatted with the TITLE extra, is added only when FROM
				// names the partner table; otherwise only the subject and the image are sent.
				if(getIntent().getStringExtra(IntentName.FROM)!=null)
				{
					if(getIntent().getStringExtra(IntentName.FROM).equalsIgnoreCase(PartnerSupport.TABLE_NAME))
					{
						shareIntent.putExtra(Intent.EXTRA_TEXT,String.format(ShowPhoto.this.getString(R.string.share_photo_desc), getIntent().getStringExtra(IntentName.TITLE)));
					}
				}

				// The image is shared as a file Uri built from the image field, so the shared path
				// is the one in use after recreation too.
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));              
				shareIntent.setType("image/*");

				// A chooser lets the user pick the receiving app each time.
				ShowPhoto.this.startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);       
		// Storing the absolute path lets onCreate rebuild image and bitmap from the bundle instead
		// of the intent extra.
		outState.putString("IMAGE_PATH", image.getAbsolutePath());
	}

	@Override
	public void onBackPressed() 
	{
		Intent returnIntent = new Intent();
		// RESULT_OK means a deletion happened; any other exit, including the system back key,
		// returns RESULT_CANCELED.
		if(deleted)
		{
			setResult(Activity.RESULT_OK,returnIntent);   	  
		}
		else
		{
			setResult(Activity.RESULT_CANCELED,returnIntent);
		}

		finish();
		// The right_out and right_in animations replace the default exit transition.
		ShowPhoto.this.overridePendingTransition(R.anim.right_out, R.anim.right_in);   
	}

	/**
	 * Handles taps on the title and logo. If MODULE matches the schedule table name, ignoring
	 * case, it opens ScheduleDetails; if it matches the partner table name, it opens
	 * PartnerDetails. Both forward the ID and EVENT extras. A missing or other MODULE does
	 * nothing. This activity is not finished, so it stays underneath the opened screen.
	 */
	@Override
	public void onClick(View v) 
	{
		
		if(getIntent().getStringExtra(IntentName.MODULE)!=null)
		{
			if(getIntent().getStringExtra(IntentName.MODULE).equalsIgnoreCase(ScheduleSupport.TABLE_NAME))
			{
				Intent intent = new Intent(this,ScheduleDetails.class);
				intent.putExtra(IntentName.ID, getIntent().getStringExtra(IntentName.ID));
				intent.putExtra(IntentName.EVENT, getIntent().getSerializableExtra(IntentName.EVENT));
				startActivity(intent);
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
			else if(getIntent().getStringExtra(IntentName.MODULE).equalsIgnoreCase(PartnerSupport.TABLE_NAME))
			{
				Intent intent = new Intent(this,PartnerDetails.class);
				intent.putExtra(IntentName.ID, getIntent().getStringExtra(IntentName.ID));
				intent.putExtra(IntentName.EVENT, getIntent().getSerializableExtra(IntentName.EVENT));
				startActivity(intent); 
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		}
		
	}
}
