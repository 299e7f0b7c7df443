package co.belrerix.lib.businesscard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.R;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.NonSwipeableViewPager;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Card wizard. Step 1 is this screen's own form (name, surname, company, job, email, and the
 * photo of the card for a "photo" card); the later steps are the fragments of
 * Const.getCreateBcardFragments(), or Const.getCreateBcardFromPhotoFragments() for a photo card,
 * shown in a pager. The last fragment saves the card.
 * Extras: TITLE (int, optional), BCARD (the card to edit or to fill, optional; a new card of the
 * user's own otherwise), and COMPANY_LOGO, USER_IMAGE, BCARD_IMAGE as Media when the wizard comes
 * back to step 1.
 */
public class BCardCreateMainInfo extends BaseActivity implements OnButtonPressListener {

	private final static int ACTION_TAKE_PHOTO_CAMERA = 1337;

	BcardIndicatorFragmentAdapter mAdapter;
	NonSwipeableViewPager mPager;
	View form;

	EditText name, surname, company, job, email;
	ImageView photo;

	BusinessCard bCard;
	Media companyLogo;
	Media userImage;
	Media bCardImage;
	File destination;

	private LogoTextView[] steps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			destination = (File) savedInstanceState.getSerializable("destination");
		setContentView(R.layout.bcard_create_main_info);
		mappingWidgets(getIntent().getIntExtra(IntentName.TITLE, -1), "#FF666666", "#FFFFFF", null);

		bCard = (BusinessCard) getIntent().getSerializableExtra(IntentName.BCARD);
		// Without a card the user starts a new card of their own: no state, id "".
		if (bCard == null)
			bCard = new BusinessCard();

		companyLogo = initMedia(IntentName.COMPANY_LOGO, bCard.getCompanyLogo());
		userImage = initMedia(IntentName.USER_IMAGE, bCard.getUserImage());
		bCardImage = initMedia(IntentName.BCARD_IMAGE, bCard.getBCardImage());

		form = findViewById(R.id.bcard_create_main_info_form);
		name = (EditText) findViewById(R.id.bcard_create_main_info_name);
		surname = (EditText) findViewById(R.id.bcard_create_main_info_surname);
		company = (EditText) findViewById(R.id.bcard_create_main_info_company);
		job = (EditText) findViewById(R.id.bcard_create_main_info_job);
		email = (EditText) findViewById(R.id.bcard_create_main_info_email);
		photo = (ImageView) findViewById(R.id.bcard_create_main_info_photo);
		RelativeLayout photoLay = (RelativeLayout) findViewById(R.id.bcard_create_main_info_photo_lay);

		if (bCard.getName() != null)
			name.setText(bCard.getName());
		if (bCard.getSurname() != null)
			surname.setText(bCard.getSurname());
		if (bCard.getCompany() != null)
			company.setText(bCard.getCompany());
		if (bCard.getJob() != null)
			job.setText(bCard.getJob());
		if (bCard.getEmail() != null)
			email.setText(bCard.getEmail());

		if (isPhotoCard()) {
			photoLay.setVisibility(View.VISIBLE);
			showPhoto();
			photoLay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
					// Kept in a field because onActivityResult reads this path once the camera
					// result arrives.
					destination = new File(Const.FOLDER_PATH, "IMG_" + timeStamp + ".jpg");
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
					startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO_CAMERA);
					overridePendingTransition(R.anim.left_out, R.anim.left_in);
				}
			});
		} else {
			photoLay.setVisibility(View.GONE);
		}

		RelativeLayout next = (RelativeLayout) findViewById(R.id.bcard_create_main_info_continue);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bCard.setName(name.getText().toString());
				bCard.setSurname(surname.getText().toString());
				bCard.setCompany(company.getText().toString());
				bCard.setJob(job.getText().toString());
				bCard.setEmail(email.getText().toString());
				if (checkField())
					showPager();
			}
		});

		RelativeLayout cancel = (RelativeLayout) findViewById(R.id.bcard_create_main_info_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.right_out, R.anim.right_in);
				if (getIntent().getIntExtra(IntentName.FROM_SIDE, 0) == 1) {
					startActivity(new Intent(BCardCreateMainInfo.this, BCardHome.class));
				}
				finish();
			}
		});

		ArrayList<BCardGenericFragment> fragments = isPhotoCard() ? Const.getCreateBcardFromPhotoFragments() : Const.getCreateBcardFragments();
		mAdapter = new BcardIndicatorFragmentAdapter(getSupportFragmentManager(), fragments);
		mPager = (NonSwipeableViewPager) findViewById(R.id.bcard_create_main_info_pager);
		// The pager stays hidden, and so its pages uncreated, until step 1 is done.
		mPager.setVisibility(View.GONE);
		mPager.setAdapter(mAdapter);

		steps = new LogoTextView[]{(LogoTextView) findViewById(R.id.btn1), (LogoTextView) findViewById(R.id.btn2),
				(LogoTextView) findViewById(R.id.btn3), (LogoTextView) findViewById(R.id.btn4),
				(LogoTextView) findViewById(R.id.btn5), (LogoTextView) findViewById(R.id.btn6)};
		for (int i = 0; i < steps.length; i++)
			steps[i].setVisibility(i <= fragments.size() ? View.VISIBLE : View.GONE);
		btnAction(0);
	}

	private boolean isPhotoCard() {
		return BusinessCardHandleSupport.BCARD_RECEIVED_PHOTO.equalsIgnoreCase(bCard.getState());
	}

	/**
	 * The Media handed back by the wizard, else the stored Media of the card's image path, else an
	 * empty Media: the wizard pages need a non-null one.
	 */
	private Media initMedia(String extra, String path) {
		Serializable media = getIntent().getSerializableExtra(extra);
		if (media instanceof Media)
			return (Media) media;
		if (path != null && !path.equalsIgnoreCase(""))
			return new MediaTable().getMedia(path, BusinessCardSupport.TABLE_NAME);
		return new Media();
	}

	/**
	 * Step 1 rules: a photo card needs its photo; any other card needs a name and a surname. The
	 * user's own card (no state) needs a valid email, which the save step matches against the
	 * account's addresses; other cards only need it valid when given. Shows the failed fields in
	 * the validator dialog and returns false.
	 */
	boolean checkField() {
		StringBuilder errors = new StringBuilder();
		if (isPhotoCard()) {
			if (validateField(bCard.getBCardImage()))
				errors.append("\n-" + getString(R.string.bcard_create_main_info_photo));
		} else {
			if (validateField(bCard.getName()))
				errors.append("\n-" + getString(R.string.bcard_create_main_info_name));
			if (validateField(bCard.getSurname()))
				errors.append("\n-" + getString(R.string.bcard_create_main_info_surname));
		}
		boolean ownCard = validateField(bCard.getState());
		if ((ownCard || !validateField(bCard.getEmail())) && !Const.validateEmail(bCard.getEmail()))
			errors.append("\n-" + getString(R.string.bcard_create_main_info_email));

		if (errors.length() == 0)
			return true;

		final Dialog alert = new Dialog(this, R.style.dialogTheme);
		alert.setCanceledOnTouchOutside(false);
		alert.setContentView(R.layout.dialog_alert_bcard_validator);
		CustomTextView msg = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_validator_text);
		msg.append("\n" + errors + "\n");
		TextView ok = (TextView) alert.findViewById(R.id.dialog_alert_bcard_validator_btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.show();
		return false;
	}

	/**
	 * Returns true when the value is null or empty.
	 */
	boolean validateField(String field) {
		return field == null || field.equalsIgnoreCase("");
	}

	/**
	 * Leaves step 1 for the first page. The page receives the card before its views exist, or
	 * through setBusinessCard when it is already shown once.
	 */
	private void showPager() {
		mPager.setCurrentItem(0, false);
		BCardCreateReferencesContactsFragment fragment = (BCardCreateReferencesContactsFragment) mAdapter.getItem(0);
		if (fragment.getView() != null)
			fragment.setBusinessCard(bCard, companyLogo, userImage, bCardImage);
		else
			fragment.initBCard(bCard, companyLogo, userImage, bCardImage);
		form.setVisibility(View.GONE);
		mPager.setVisibility(View.VISIBLE);
		btnAction(1);
	}

	/**
	 * Moves one page forward or back and hands the card and images to the page now shown.
	 */
	@Override
	public void onButtonPressed(BusinessCard bCard, Media companyLogo, Media userImage, Media bCardImage, boolean goWhere) {
		this.bCard = bCard;
		this.companyLogo = companyLogo;
		this.userImage = userImage;
		this.bCardImage = bCardImage;

		int current = mPager.getCurrentItem();
		if (goWhere)
			mPager.setCurrentItem(current + 1);
		else
			mPager.setCurrentItem(current - 1);

		btnAction(mPager.getCurrentItem() + 1);

		BCardGenericFragment fragment = mAdapter.getItem(mPager.getCurrentItem());
		fragment.setBusinessCard(bCard, companyLogo, userImage, bCardImage);
	}

	@Override
	public void onButtonPressed(ArrayList<String> data, String idBCard, String rev, int localRevision, String idEvent, Media companyLogo, Media userImage, Media bCardImage, boolean goWhere, boolean forward) {
		// not used by the create pages
	}

	/**
	 * Step 0 is the form and step n the pager's page n - 1: steps before the current one show as
	 * done, later ones as empty.
	 */
	private void btnAction(int step) {
		for (int i = 0; i < steps.length; i++) {
			if (i < step) {
				steps[i].setText(R.string.icon_indicator_full);
				steps[i].setTextColor(getResources().getColor(R.color.white));
			} else if (i == step) {
				steps[i].setText(R.string.icon_indicator_full);
				steps[i].setTextColor(getResources().getColor(R.color.bcard_button_user_image_sep));
			} else {
				steps[i].setText(R.string.icon_indicator_empty);
				steps[i].setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	private void showPhoto() {
		if (!validateField(bCard.getBCardImage())) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A camera photo is far larger than the preview.
			options.inSampleSize = 4;
			photo.setImageBitmap(BitmapFactory.decodeFile(bCard.getBCardImage(), options));
			photo.setVisibility(View.VISIBLE);
		} else {
			photo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("destination", destination);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_TAKE_PHOTO_CAMERA && resultCode == Activity.RESULT_OK
				&& destination != null && destination.exists()) {
			bCard.setBCardImage(destination.getAbsolutePath());
			bCardImage = new Media();
			bCardImage.setPath(destination.getAbsolutePath());
			showPhoto();
		}
	}

	@Override
	public void onBackPressed() {
		if (!mNav.isClosed()) {
			if (mNav.getLeftBehindView().isShown()) {
				mNav.toggleLeftDrawer();
			} else if (mNav.getRightBehindView().isShown()) {
				mNav.toggleRightDrawer();
			}
		} else if (mPager.getVisibility() == View.VISIBLE) {
			// Back on a page steps one page back; on the first page it returns to step 1.
			if (mPager.getCurrentItem() != 0) {
				onButtonPressed(bCard, companyLogo, userImage, bCardImage, false);
			} else {
				mPager.setVisibility(View.GONE);
				form.setVisibility(View.VISIBLE);
				btnAction(0);
			}
		} else {
			finish();
			overridePendingTransition(R.anim.right_out, R.anim.right_in);
		}
	}
}
