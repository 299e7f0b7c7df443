package co.belrerix.lib.businesscard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.belrerix.lib.R;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Card-creation step for the company logo, picked from the gallery or deleted. The picked image
 * is stored as a JPEG under Const.FOLDER_PATH and becomes the card's logo; results go back to the
 * host through OnButtonPressListener.
 */
public final class BCardCreateCompanyLogoFragment extends BCardGenericFragment {

	private final static int ACTION_PICK_LOGO = 3;
	/**
	 * Longest side of the stored logo in pixels.
	 */
	private final static int LOGO_MAX_SIZE = 512;

	BusinessCard bCard;
	Media companyLogo, userImage, bCardImage;
	OnButtonPressListener buttonListener;
	ImageView logo;
	CustomTextView delete;

	public BCardCreateCompanyLogoFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			buttonListener = (OnButtonPressListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.bcard_create_company_logo, container, false);

		logo = (ImageView) layout.findViewById(R.id.bcard_create_company_logo_img);

		delete = (CustomTextView) layout.findViewById(R.id.bcard_create_company_logo_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As for the user image: the card field is cleared and the media gets a null path.
				setLogo(null);
			}
		});

		RelativeLayout cameraRoll = (RelativeLayout) layout.findViewById(R.id.bcard_create_company_logo_camera_roll);
		cameraRoll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, ACTION_PICK_LOGO);
				getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		RelativeLayout next = (RelativeLayout) layout.findViewById(R.id.bcard_create_continue);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonListener.onButtonPressed(bCard, companyLogo, userImage, bCardImage, true);
			}
		});

		RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.bcard_create_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);
				if (getActivity().getIntent().getIntExtra(IntentName.FROM_SIDE, 0) == 1) {
					startActivity(new Intent(getActivity(), BCardHome.class));
				}
				getActivity().finish();
			}
		});

		RelativeLayout back = (RelativeLayout) layout.findViewById(R.id.bcard_create_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonListener.onButtonPressed(bCard, companyLogo, userImage, bCardImage, false);
			}
		});

		return layout;
	}

	/**
	 * Called by the host after onCreateView. The card's own logo path wins over the media's.
	 */
	@Override
	void setBusinessCard(BusinessCard bCard, Media companyLogo, Media userImage, Media bCardImage) {
		this.bCard = bCard;
		this.companyLogo = companyLogo;
		this.userImage = userImage;
		this.bCardImage = bCardImage;

		if (bCard.getCompanyLogo() != null && !bCard.getCompanyLogo().equalsIgnoreCase(""))
			showLogo(bCard.getCompanyLogo());
		else if (companyLogo != null && companyLogo.getPath() != null && !companyLogo.getPath().equalsIgnoreCase(""))
			showLogo(companyLogo.getPath());
		else
			showLogo(null);
	}

	private void showLogo(String path) {
		if (path != null) {
			logo.setImageBitmap(BitmapFactory.decodeFile(path));
			delete.setVisibility(View.VISIBLE);
		} else {
			logo.setImageDrawable(null);
			delete.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (bCard == null || requestCode != ACTION_PICK_LOGO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return;
		String path = storeLogo(data);
		// A picked file that is not an image leaves the logo as it was.
		if (path != null)
			setLogo(path);
	}

	/**
	 * Makes path the card's logo, in the card and in a new Media; null removes it.
	 */
	private void setLogo(String path) {
		bCard.setCompanyLogo(path);
		companyLogo = new Media();
		companyLogo.setPath(path);
		showLogo(path);
	}

	/**
	 * Reads the picked image, scales it down to LOGO_MAX_SIZE and writes it as a new timestamped
	 * JPEG under Const.FOLDER_PATH. Returns its path, or null when nothing could be decoded.
	 */
	private String storeLogo(Intent data) {
		try {
			InputStream is = getActivity().getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1)
				bytes.write(buffer, 0, len);
			is.close();
			byte[] image = bytes.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(image, 0, image.length, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			options.inSampleSize = 1;
			while ((Math.max(options.outWidth, options.outHeight) + options.inSampleSize - 1) / options.inSampleSize > LOGO_MAX_SIZE)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, options);
			if (bitmap == null)
				return null;

			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			File file = new File(Const.FOLDER_PATH, "LOGO_" + timeStamp + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
