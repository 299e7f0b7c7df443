/*
 * Shows a business-card preview during a create or edit flow and lets the user pick its text and
 * background colours. The host activity passes in the card and its three Media through
 * setBusinessCard, which must run after onCreateView because it paints views inflated there. Each
 * colour choice is written into the card as a hex string, and the preview is repainted from the
 * card. The continue button branches on the card's state: with no state the card goes back to the
 * host, otherwise it is stored, its JSON is written to a timestamped file whose path is put in a
 * Queue row, and the activity finishes.
 */
package co.belrerix.lib.businesscard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.belrerix.lib.R;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.BCardLocalService;
import co.belrerix.lib.utils.AmbilWarnaDialog;
import co.belrerix.lib.utils.CircularImageView;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.CustomTextViewScalable;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

public final class BCardCreateCustomizeFragment extends BCardGenericFragment implements View.OnClickListener{

	RelativeLayout background;
	CircularImageView imageProfile;
	CustomTextViewScalable nameSurname, jobRole, company;
	ImageView image, textColorPicker, backgroundColorPicker;
	LinearLayout textColorPickerLay, backgroundColorPickerLay;
	LogoTextView dots;
	BusinessCard bCard;
	CustomTextView nextText;

	/**
	 * Set only in setBusinessCard; passed unchanged to the host listener, the table calls and the
	 * JSON builder.
	 */
	Media companyLogo, userImage, bCardImage;

	LogoTextView nextLogo;
	
	/**
	 * Host activity, cast in onAttach; receives the card plus a flag: true from continue on a card
	 * without state, false from back.
	 */
	OnButtonPressListener buttonListener;	  
    
    public BCardCreateCustomizeFragment(){/* Required empty public constructor*/}
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  // A host that does not implement the interface fails here on attach, with a message naming
	  // the activity, rather than later on a button press.
	  try {
		  	buttonListener = (OnButtonPressListener) getActivity();
	  } catch (ClassCastException e) {
	    throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
	  } 
	}	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		final View layout = inflater.inflate(R.layout.bcard_create_customize, container, false);
		
		background = (RelativeLayout) layout.findViewById(R.id.bcard_create_customize_header);

		// Texts editables
		nameSurname = (CustomTextViewScalable) layout.findViewById(R.id.bcard_create_customize_name_surname);	
		jobRole = (CustomTextViewScalable) layout.findViewById(R.id.bcard_create_customize_job);
		company = (CustomTextViewScalable) layout.findViewById(R.id.bcard_create_customize_company);

		dots = (LogoTextView) layout.findViewById(R.id.bcard_create_customize_btn_expand);
		imageProfile = (CircularImageView) layout.findViewById(R.id.bcard_create_customize_user_image);
		image = (ImageView) layout.findViewById(R.id.bcard_create_customize_image_header);
		
		// The swatch and its surrounding layout both route to onClick, which accepts either id for
		// the same picker.
		textColorPicker = (ImageView) layout.findViewById(R.id.bcard_create_customize_bcard_text);
		textColorPicker.setOnClickListener(this);
		textColorPickerLay = (LinearLayout) layout.findViewById(R.id.bcard_create_customize_bcard_text_lay);
		textColorPickerLay.setOnClickListener(this);
		backgroundColorPicker = (ImageView) layout.findViewById(R.id.bcard_create_customize_bcard_background);
		backgroundColorPicker.setOnClickListener(this);
		backgroundColorPickerLay = (LinearLayout) layout.findViewById(R.id.bcard_create_customize_bcard_background_lay);
		backgroundColorPickerLay.setOnClickListener(this);
						
		nextText = (CustomTextView) layout.findViewById(R.id.bcard_create_continue_indicator_title);			
		nextLogo = (LogoTextView) layout.findViewById(R.id.bcard_create_continue_indicator_logo);
		
		RelativeLayout next = (RelativeLayout) layout.findViewById(R.id.bcard_create_continue);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null or empty state sends the card back to the host with true, so the host
				// picks the next step. Any other state saves the card here and closes the
				// activity.
				if(bCard.getState() == null || bCard.getState().equalsIgnoreCase("")) {
					buttonListener.onButtonPressed(bCard, companyLogo, userImage, bCardImage, true);
				}
				else {
					// An empty id means the card has no stored row yet, so it is inserted. The
					// returned id is stored on the card first, because the queue entry below reads
					// it.
					if(bCard.getIdBusinessCard().equalsIgnoreCase("")){
						BusinessCardHandleTable table = new BusinessCardHandleTable();
						bCard.setIdBusinessCard(table.addReceivedBusinessCard(bCard, companyLogo, userImage, bCardImage, null));
						try{
							BCardLocalService bCardLocalService=new BCardLocalService();
							Queue queue= new Queue();
							queue.setIdModule(bCard.getIdBusinessCard());
							queue.setIdLocal(bCard.getLocalRevision()+"");
							queue.setMethodName(QueueSupport.CREATE_LOCAL_BCARD);
							queue.setPriority(QueueSupport.PRIORITY_BCARD);
							
							// Write the card JSON to a file
							File file = new File(Const.FOLDER_PATH, DateUtils.FORMAT_FILE.format(new Date())+".txt");
							file.createNewFile();
							FileOutputStream fOut= new FileOutputStream(file);
							try {
								// Closing the writer flushes its buffer into fOut. The finally
								// still closes fOut if building or appending the JSON throws.
								OutputStreamWriter myOutWriter=new OutputStreamWriter(fOut);
								myOutWriter.append(bCardLocalService.createLocalBCardJson(bCard, companyLogo, userImage, bCardImage));
								myOutWriter.close();
							} finally {
								fOut.close();
							}
							
							// The queue row holds the path to the JSON file rather than the JSON
							// itself.
							queue.setCall(file.getAbsolutePath());					
							QueueTable queueTable= new QueueTable();
							queueTable.addQueue(queue);
						
						}catch(Exception e){e.printStackTrace();}
						
					} else {
						// A card that already has an id updates its row. This branch otherwise
						// matches the insert branch, except that it queues UPDATE_LOCAL_BCARD.
						BusinessCardTable table = new BusinessCardTable();
						table.updateBusinessCard(bCard, companyLogo, userImage, bCardImage);
						try{
							BCardLocalService bCardLocalService=new BCardLocalService();
							Queue queue= new Queue();
							queue.setIdModule(bCard.getIdBusinessCard());
							queue.setIdLocal(""+bCard.getLocalRevision());
							queue.setMethodName(QueueSupport.UPDATE_LOCAL_BCARD);
							queue.setPriority(QueueSupport.PRIORITY_BCARD);
							
							// Write the card JSON to a file
							File file = new File(Const.FOLDER_PATH, DateUtils.FORMAT_FILE.format(new Date())+".txt");
							file.createNewFile();
							FileOutputStream fOut= new FileOutputStream(file);
							try {
								OutputStreamWriter myOutWriter=new OutputStreamWriter(fOut);
								myOutWriter.append(bCardLocalService.createLocalBCardJson(bCard, companyLogo, userImage, bCardImage));
								myOutWriter.close();
							} finally {
								fOut.close();
							}
							
							queue.setCall(file.getAbsolutePath());					
							QueueTable queueTable= new QueueTable();
							queueTable.addQueue(queue);
						
						}catch(Exception e)	{e.printStackTrace();}
					}
					// Runs after either branch even when writing the file or the queue row threw,
					// since those exceptions are caught and only printed.
					getActivity().finish();			
					getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);			
				}
			}
		});
			
		RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.bcard_create_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);		
				// A FROM_SIDE extra of 1 reopens BCardHome before finishing. A missing extra
				// defaults to 0, so the activity just closes.
				if(getActivity().getIntent().getIntExtra(IntentName.FROM_SIDE, 0)==1){
					startActivity(new Intent(getActivity(),BCardHome.class));
				}
				getActivity().finish();			
			}
		});
			
		RelativeLayout back = (RelativeLayout) layout.findViewById(R.id.bcard_create_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hands the card back to the host with false, including any colour changes made on
				// this screen.
				buttonListener.onButtonPressed(bCard, companyLogo, userImage, bCardImage, false);
			}
		});
		return layout;
	}
		
	@Override
	void setBusinessCard(BusinessCard bCard, Media companyLogo, Media userImage, Media bCardImage){
		this.bCard = bCard;
		this.companyLogo = companyLogo;
		this.userImage = userImage;
		this.bCardImage = bCardImage;
		
		// Color.parseColor throws IllegalArgumentException on a malformed string, so both stored
		// colours must be in #RRGGBB or #AARRGGBB form.
		background.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		dots.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		textColorPicker.setBackgroundColor(Color.parseColor(bCard.getTextColor()));
		backgroundColorPicker.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		initTextAndColor();
		
		// Cards that already have a state show a save label and a complete icon instead of the
		// default continue indicator.
		if(bCard.getState() != null && !bCard.getState().equalsIgnoreCase("")) {
			nextText.setText(R.string.bcard_create_save);
			nextLogo.setText(R.string.icon_complete);
		}	
	}

	/**
	 * Repaints every text-coloured view from the card. It is called again after each text-colour
	 * change, so all of them stay in step.
	 */
	void initTextAndColor() {
		company.setText(bCard.getCompany());
		company.setTextColor(Color.parseColor(bCard.getTextColor()));
		jobRole.setText(bCard.getJob());
		jobRole.setTextColor(Color.parseColor(bCard.getTextColor()));
		dots.setTextColor(Color.parseColor(bCard.getTextColor()));

		// The profile image border uses the text colour, with a width of 3 dp converted to pixels.
		imageProfile.setup(bCard.getTextColor(), bCard.getUserImage());
		imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));
		
		// validateField is true for null or empty values, so the card image replaces the name only
		// when both name and surname are empty. A name of "Ana" with an empty surname takes the
		// else branch and shows "Ana ".
		if(validateField(bCard.getName()) && validateField(bCard.getSurname())) {
			// The card image is decoded from the file path stored on the card.
			image.setImageBitmap(BitmapFactory.decodeFile(bCard.getBCardImage()));
			image.setVisibility(View.VISIBLE);	
			nameSurname.setVisibility(View.GONE);
		} else {
			nameSurname.setText(bCard.getName() + " " + bCard.getSurname());
			nameSurname.setTextColor(Color.parseColor(bCard.getTextColor()));
			image.setVisibility(View.GONE);	
			nameSurname.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when the field is null or empty, and false for any other text.
	 */
	boolean validateField(String field) {
		if(field == null || field.equalsIgnoreCase("")) return true;
		return false;
	}

	public void onClick(View v) {
		if(v.getId() == R.id.bcard_create_customize_bcard_text
			|| v.getId() == R.id.bcard_create_customize_bcard_text_lay) {
			// The dialog opens on the card's current text colour.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), Color.parseColor(bCard.getTextColor()),
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
	                // Cancelling leaves the card and the preview unchanged.
	                public void onCancel(AmbilWarnaDialog dialog) { /* Empty Method */ }
	                public void onOk(AmbilWarnaDialog dialog, int color) {
	                	// toHexString of the ARGB int includes alpha: opaque red 0xFFFF0000
	                	// becomes "#ffff0000", which parseColor reads as #AARRGGBB.
	                	bCard.setTextColor("#"+Integer.toHexString(color));	
	                	textColorPicker.setBackgroundColor(color);
	                	// Text colour also drives the image border and the dots, so the whole text
	                	// set is repainted.
	                	initTextAndColor();
	                }
            });
            dialog.show();
	    } else if(v.getId() == R.id.bcard_create_customize_bcard_background
			|| v.getId() == R.id.bcard_create_customize_bcard_background_lay) {
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), Color.parseColor(bCard.getBackgroundColor()),
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
	                public void onCancel(AmbilWarnaDialog dialog) { /* Empty Method */ }
	                public void onOk(AmbilWarnaDialog dialog, int color) {
	                	// Background changes only affect the header, the dots and the swatch, so
	                	// initTextAndColor is not needed here.
	                	bCard.setBackgroundColor("#"+Integer.toHexString(color));	
	                	backgroundColorPicker.setBackgroundColor(color);
	                	background.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
	                	dots.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
	                }
            });
            dialog.show();
	    }
	}	
}
