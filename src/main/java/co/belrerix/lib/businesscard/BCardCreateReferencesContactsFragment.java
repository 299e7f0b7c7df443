/*
 * Collects the contact and reference details of a business card being built and hands them to the
 * host activity, which must implement OnButtonPressListener. The card and its three media are
 * supplied through initBCard or setBusinessCard, and onCreateView binds the inputs and refills
 * them from the card if one is already held. The continue button copies every input into the card,
 * checks the web site and passes everything to the listener, while the back button copies the same
 * inputs and reopens the main info screen. The web site, Twitter, Facebook and LinkedIn inputs get
 * a prefix while focused, and a prefix alone is saved as an empty string.
 */
package co.belrerix.lib.businesscard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CountryObject;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.image.GestureImageView;

import java.util.ArrayList;

public final class BCardCreateReferencesContactsFragment extends BCardGenericFragment {

	/**
	 * The cap input is written to and read from the card's zip code.
	 */
	EditText mobile, webSite, twitter, office, fax, address, cap, city, province, facebook, linkedIn;
	Spinner country;
	/**
	 * Set in onAttach from the host activity; the continue button reports the finished card to it.
	 */
	OnButtonPressListener buttonListener;
	/**
	 * Shared with the host: the continue and back handlers write into it and setBusinessCard reads
	 * from it to fill the inputs.
	 */
	BusinessCard bCard;
	Media userImage, bCardImage, companyLogo;
	GestureImageView image;
	ArrayList<CountryObject> countryObjects;
	private LayoutInflater mInflator;
	/**
	 * False while the spinner's closed view should show the country hint, true once a real country
	 * is shown; read by the adapter's getView.
	 */
	private boolean selected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once per fragment; the adapter lists it, and the handlers use it to map a country
		// name to its code and back.
		countryObjects = Const.getCountriesObject();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnButtonPressListener, or attaching fails with a
		// ClassCastException.
		try {
			buttonListener = (OnButtonPressListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.bcard_create_refences_contacts, container, false);
		mobile = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_mobile);
		webSite = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_web_site);
		webSite.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (webSite.getText().length() <= 4) {
					if (hasFocus) {
						webSite.setText("www.");
						// Moves the cursor past the prefix so typing appends to it.
						webSite.setSelection(webSite.getText().toString().length());
					} else {
						webSite.setText("");
					}
				}

			}

		});

		twitter = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_twitter);
		// Same scheme as the web site with "@" and a threshold of one character.
		twitter.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (twitter.getText().length() <= 1) {
					if (hasFocus) {
						twitter.setText("@");
						twitter.setSelection(twitter.getText().toString().length());
					} else {
						twitter.setText("");
					}
				}

			}

		});

		office = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_office);
		fax = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_fax);
		address = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_address);
		// Sets the focus order explicitly so the next key walks address, zip code, city, then
		// province.
		address.setNextFocusDownId(R.id.bcard_create_references_contacts_bcard_cap);
		cap = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_cap);
		cap.setNextFocusDownId(R.id.bcard_create_references_contacts_bcard_city);
		city = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_city);
		city.setNextFocusDownId(R.id.bcard_create_references_contacts_bcard_province);
		province = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_province);
		country = (Spinner) layout.findViewById(R.id.bcard_create_references_contacts_bcard_country);
		// Starts in hint mode; only a non-zero spinner choice or a country restored by
		// setBusinessCard switches it to showing a name.
		selected = false;
		country.setAdapter(typeSpinnerAdapter);
		country.setOnItemSelectedListener(typeSelectedListener);
		// The spinner adapter inflates its rows with this inflater.
		mInflator = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		facebook = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_facebook);
		facebook.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same prefix scheme, but the prefix and the length threshold both come from the
				// Facebook hint string.
				if (facebook.getText().length() <= getString(R.string.bcard_create_hint_facebook).length()) {
					if (hasFocus) {
						facebook.setText(getString(R.string.bcard_create_hint_facebook));
						facebook.setSelection(facebook.getText().toString().length());
					} else {
						facebook.setText("");
					}
				}
			}
		});
		linkedIn = (EditText) layout.findViewById(R.id.bcard_create_references_contacts_bcard_linkedin);
		linkedIn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (linkedIn.getText().length() <= getString(R.string.bcard_create_hint_linkedin).length()) {
					if (hasFocus) {
						linkedIn.setText(getString(R.string.bcard_create_hint_linkedin));
						linkedIn.setSelection(linkedIn.getText().toString().length());
					} else {
						linkedIn.setText("");
					}
				}
			}
		});

		image = (GestureImageView) layout.findViewById(R.id.bcard_create_references_contacts_image);

		RelativeLayout next = (RelativeLayout) layout.findViewById(R.id.bcard_create_continue);
		next.setOnClickListener(new View.OnClickListener() {

			// Copies each input into the card; a prefix-only web site, Twitter, Facebook or
			// LinkedIn value is stored as "".
			@Override
			public void onClick(View v) {
				bCard.setMobile(mobile.getText().toString());
				if (webSite.getText().toString().length() > 4) {
					bCard.setWebSite(webSite.getText().toString());
				} else {
					bCard.setWebSite("");
				}
				if (twitter.getText().toString().length() > 1) {
					bCard.setTwitter(twitter.getText().toString());
				} else {
					bCard.setTwitter("");
				}
				bCard.setOffice(office.getText().toString());
				bCard.setFax(fax.getText().toString());
				bCard.setAddress(address.getText().toString());
				bCard.setZipCode(cap.getText().toString());
				bCard.setCity(city.getText().toString());
				bCard.setProvinceState(province.getText().toString());

				// Matches the spinner's selected name against the list case-insensitively and
				// stores that entry's country code; with no match the card's country is left as it
				// was.
				for (int i = 0; i < countryObjects.size(); i++) {
					if (countryObjects.get(i).getCountryName().equalsIgnoreCase(country.getSelectedItem().toString())) {
						bCard.setCountry(countryObjects.get(i).getCountryCode());
					}
				}
				if (facebook.getText().toString().length() > getString(R.string.bcard_create_hint_facebook).length()) {
					bCard.setFacebook(facebook.getText().toString());
				} else {
					bCard.setFacebook("");
				}
				if (linkedIn.getText().toString().length() > getString(R.string.bcard_create_hint_linkedin).length()) {
					bCard.setLinkedIn(linkedIn.getText().toString());
				} else {
					bCard.setLinkedIn("");
				}
				// An empty web site skips validation; otherwise checkField must pass, or its
				// dialog is shown and the listener is not called.
				if (bCard.getWebSite().equalsIgnoreCase("") || checkField())
					buttonListener.onButtonPressed(bCard, companyLogo, userImage, bCardImage, true);
			}

		});

		RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.bcard_create_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the launching intent carries FROM_SIDE equal to 1, the home screen is
				// started before this activity finishes; any other value just finishes.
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
				// Repeats the continue button's copying without validating the web site, so an
				// invalid URL can still be carried back.
				bCard.setMobile(mobile.getText().toString());
				if (webSite.getText().toString().length() > 4) {
					bCard.setWebSite(webSite.getText().toString());
				} else {
					bCard.setWebSite("");
				}
				if (twitter.getText().toString().length() > 1) {
					bCard.setTwitter(twitter.getText().toString());
				} else {
					bCard.setTwitter("");
				}
				bCard.setOffice(office.getText().toString());
				bCard.setFax(fax.getText().toString());
				bCard.setAddress(address.getText().toString());
				bCard.setZipCode(cap.getText().toString());
				bCard.setCity(city.getText().toString());
				bCard.setProvinceState(province.getText().toString());

				for (int i = 0; i < countryObjects.size(); i++) {
					if (countryObjects.get(i).getCountryName().equalsIgnoreCase(country.getSelectedItem().toString())) {
						bCard.setCountry(countryObjects.get(i).getCountryCode());
					}
				}
				if (facebook.getText().toString().length() > getString(R.string.bcard_create_hint_facebook).length()) {
					bCard.setFacebook(facebook.getText().toString());
				} else {
					bCard.setFacebook("");
				}
				if (linkedIn.getText().toString().length() > getString(R.string.bcard_create_hint_linkedin).length()) {
					bCard.setLinkedIn(linkedIn.getText().toString());
				} else {
					bCard.setLinkedIn("");
				}

				// Reopens the main info screen with the card, the three media and the incoming
				// title extra, which defaults to -1 when absent.
				Intent i = new Intent(getActivity(), BCardCreateMainInfo.class);
				i.putExtra(IntentName.TITLE, getActivity().getIntent().getIntExtra(IntentName.TITLE, -1));
				i.putExtra(IntentName.BCARD, bCard);
				i.putExtra(IntentName.COMPANY_LOGO, companyLogo);
				i.putExtra(IntentName.USER_IMAGE, userImage);
				i.putExtra(IntentName.BCARD_IMAGE, bCardImage);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);
				getActivity().finish();

			}

		});

		// A card supplied earlier through initBCard is written into the inputs now that they
		// exist.
		if (bCard != null)
			setBusinessCard(bCard, companyLogo, userImage, bCardImage);
		return layout;
	}

	/**
	 * Runs the card's web site through Const.validateUrl; on failure it shows a dialog that adds
	 * the web site label to its message and closes only through its OK button or the back key, and
	 * returns false. It returns true otherwise.
	 */
	public boolean checkField() {
		boolean verified = true;
		if (!Const.validateUrl(bCard.getWebSite())) {
			final Dialog alert = new Dialog(getActivity(), R.style.dialogTheme);
			alert.setCanceledOnTouchOutside(false);
			alert.setContentView(R.layout.dialog_alert_bcard_validator);
			CustomTextView msg = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_validator_text);
			msg.append("\n\n-" + getString(R.string.bcard_create_main_info_web_site) + "\n");
			TextView ok = (TextView) alert.findViewById(R.id.dialog_alert_bcard_validator_btn_ok);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			alert.show();
			verified = false;
		}
		return verified;
	}

	/**
	 * Returns true only when the value is null or empty, because equalsIgnoreCase("") matches only
	 * the empty string.
	 */
	boolean validateField(String field) {
		if (field == null || field.equalsIgnoreCase(""))
			return true;
		else
			return false;
	}

	/**
	 * The closed view shows the hint in the label colour while selected is false, otherwise the
	 * country at that position in black; the drop-down list always shows the country names.
	 */
	private SpinnerAdapter typeSpinnerAdapter = new BaseAdapter() {

		// Shared by getView and getDropDownView and reassigned on every call.
		private TextView text;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses convertView when the spinner supplies one, so a row is inflated only the
				// first time.
				convertView = mInflator.inflate(R.layout.row_spinner, null);
			}

			text = (TextView) convertView.findViewById(R.id.spinnerTarget);
			if (!selected) {
				text.setText(getString(R.string.bcard_hint_country));
				text.setTextColor(getResources().getColor(R.color.bcard_create_label));
			} else {
				text.setText(countryObjects.get(position).getCountryName());
				text.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public Object getItem(int i) {
			// Returns the country name, which is what the continue and back handlers compare
			// against the list.
			return countryObjects.get(i).getCountryName();
		}

		@Override
		public int getCount() {
			return countryObjects.size();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflator.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			}
			text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setText(countryObjects.get(position).getCountryName());
			return convertView;
		}
	};

	private AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position 0 counts as no country chosen, so the hint is shown
			if (position == 0) {
				selected = false;
			} else {
				selected = true;
			}
			((BaseAdapter) typeSpinnerAdapter).notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	void setBusinessCard(BusinessCard bCard, Media companyLogo, Media userImage, Media bCardImage) {
		this.bCard = bCard;
		this.companyLogo = companyLogo;
		this.bCardImage = bCardImage;
		this.userImage = userImage;
		if (bCard.getMobile() != null)
			mobile.setText(bCard.getMobile());
		if (bCard.getWebSite() != null)
			webSite.setText(bCard.getWebSite());
		if (bCard.getTwitter() != null)
			twitter.setText(bCard.getTwitter());
		if (bCard.getOffice() != null)
			office.setText(bCard.getOffice());
		if (bCard.getFax() != null)
			fax.setText(bCard.getFax());
		if (bCard.getAddress() != null)
			address.setText(bCard.getAddress());
		if (bCard.getZipCode() != null)
			cap.setText(bCard.getZipCode());
		if (bCard.getCity() != null)
			city.setText(bCard.getCity());
		if (bCard.getProvinceState() != null)
			province.setText(bCard.getProvinceState());
		if (bCard.getCountry() != null)
			for (int i = 0; i < countryObjects.size(); i++) {
				if (countryObjects.get(i).getCountryCode().equalsIgnoreCase(bCard.getCountry())) {
					country.setSelection(i);
					selected = true;
					break;
				}
			}
		if (bCard.getFacebook() != null)
			facebook.setText(bCard.getFacebook());
		if (bCard.getLinkedIn() != null) {
			linkedIn.setText(bCard.getLinkedIn());
		}

		// The card image is a file path: a non-empty path is decoded and shown, and a null or
		// empty path hides the image view.
		if (bCard.getBCardImage() != null && !bCard.getBCardImage().equalsIgnoreCase("")) {
			image.setImageBitmap(BitmapFactory.decodeFile(bCard.getBCardImage()));
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}

	}

	/**
	 * Stores the card and media without touching any view, so it can be called before
	 * onCreateView, which then fills the inputs from them.
	 */
	void initBCard(BusinessCard businessCard, Media companyLogo, Media userImage, Media bCardImage) {
		this.bCard = businessCard;
		this.companyLogo = companyLogo;
		this.userImage = userImage;
		this.bCardImage = bCardImage;
	}
}
