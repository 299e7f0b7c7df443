/*
 * Final step of creating or editing a business card: the user names the card and can mark their
 * own card as default, then the card is saved locally and a sync request is queued. The host flow
 * passes in the card and its three Media through setBusinessCard, which fills the views that
 * onCreateView has already built. The click handlers then read those fields. Continue first checks
 * for an empty name, then runs checkEmail, and only then calls saveBCard. saveBCard chooses a
 * create or update path from the card's id and an own or received path from its state, writes the
 * request JSON to a timestamped file, and stores that file's path in a Queue row before moving to
 * the notify screen or finishing.
 */
package co.belrerix.lib.businesscard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EmailTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.PersonTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Email;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.entities.support.EmailSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.BCardLocalService;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BCardCreateSaveFragment extends BCardGenericFragment {
	
	EditText bCardName;
	
	BusinessCard bCard;
	Media companyLogo;
	Media userImage;
	Media bCardImage;
	
	LinearLayout defaultLay;
	LogoTextView check;
	
	/**
	 * Set by checkEmail when the card's address matches a confirmed stored email. Once set, it
	 * stays true for the fragment's lifetime. saveBCard needs it to open the notify screen.
	 */
	boolean verified = false;
	
	/**
	 * The host activity, cast in onAttach. Back hands the current card state to it.
	 */
	OnButtonPressListener buttonListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	      try {
	    	  // Casts getActivity() rather than the passed activity. A host that does not
	    	  // implement OnButtonPressListener fails here at attach time with the rethrown
	    	  // message.
	    	  buttonListener = (OnButtonPressListener) getActivity();
	      } catch (ClassCastException e) {
	          throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
	      }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View layout = inflater.inflate(R.layout.bcard_create_save, container, false);
		
		bCardName = (EditText)layout.findViewById(R.id.bcard_create_save_bcard_name);
		defaultLay = (LinearLayout)layout.findViewById(R.id.bcard_create_save_default_lay);
		check = (LogoTextView)layout.findViewById(R.id.bcard_create_save_default);
		
		defaultLay.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// Toggling only works while the card is not already default, so a default card
				// cannot be unset here. The choice lives only in the icon text, which saveBCard
				// later compares with icon_indicator_full.
				if(!bCard.isDefaultBCard())
					if( check.getText().toString().equalsIgnoreCase( getString(R.string.icon_indicator_full)))
						check.setText(R.string.icon_indicator_empty);
					else
						check.setText(R.string.icon_indicator_full);
			}
		});
		
		RelativeLayout next = (RelativeLayout)layout.findViewById(R.id.bcard_create_continue);
		next.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The name is copied into bCard before validation, so both the empty check and the
				// save see the current text.
				bCard.setBusinessCardName(bCardName.getText().toString());
				// validateField returns true when the name is null or empty, so this branch shows
				// the error dialog and nothing is saved.
				if(validateField(bCard.getBusinessCardName())){
					final Dialog alert = new Dialog(getActivity(), R.style.dialogTheme);
					alert.setCanceledOnTouchOutside(false);
					alert.setContentView(R.layout.dialog_alert_bcard_validator);
					CustomTextView msg = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_validator_text);
					msg.append( "\n\n- "+ getString(R.string.bcard_create_save_name_error)+"\n" );
					TextView ok = (TextView)alert.findViewById(R.id.dialog_alert_bcard_validator_btn_ok);
					ok.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							alert.dismiss();
						}
					});
					alert.show();
				}else if(checkEmail()){
					saveBCard();
				}
			}
		});
		RelativeLayout cancel = (RelativeLayout)layout.findViewById(R.id.bcard_create_cancel);
		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);
				// When the launching intent carried FROM_SIDE 1, BCardHome is started before
				// finishing. A missing extra defaults to 0 and only finishes.
				if (getActivity().getIntent().getIntExtra(IntentName.FROM_SIDE, 0)==1){
					startActivity(new Intent(getActivity(), BCardHome.class));
				}
				getActivity().finish();
			}
		});
		RelativeLayout back = (RelativeLayout)layout.findViewById(R.id.bcard_create_back);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				bCard.setBusinessCardName(bCardName.getText().toString());
				// Hands the edited name, card and three Media back to the host with false as the
				// last flag, leaving navigation to the activity.
				buttonListener.onButtonPressed(bCard, companyLogo, userImage, bCardImage, false);
			}
		});
		return layout;
	}
	
	/**
	 * Returns true for an invalid value, meaning null or empty. A value of only spaces, such as "
	 * ", is not equal to "" and counts as valid.
	 */
	boolean validateField(String field){
		return  (field == null || field.equalsIgnoreCase(""));
	}
	
	public void saveBCard(){
		// The notify intent is built up front but only started at the end, if the verification
		// conditions hold.
		Intent intent = new Intent(getActivity(), BCardCreateSendNotify.class);
		getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
		
		BusinessCardTable businessCardTable = new BusinessCardTable();
		BusinessCardHandleTable businessCardHandleTable = new BusinessCardHandleTable();
		
		// An empty id marks a card not yet stored, so this branch creates it and the else branch
		// updates it.
		if(bCard.getIdBusinessCard().equalsIgnoreCase(""))
		{
			// A null or empty state marks the user's own card. Any other state stores the card as
			// received through BusinessCardHandleTable and queues CREATE_LOCAL_BCARD instead.
			if(bCard.getState()==null || bCard.getState().equalsIgnoreCase(""))
			{
				ClientMetricTable clientMetricTable = new ClientMetricTable();
				clientMetricTable.insertClientMetric(getActivity(), "My bCards", "salvataggio nuova", "My bCards", "1", null);
				
				bCard.setDefaultBCard(
						check.getText().toString().equalsIgnoreCase( getString(R.string.icon_indicator_full) ) );
				// The previous default is cleared before the new card is stored, so
				// updateOtherDefaultBCard's lookup sees the table as it was before this save.
				if(bCard.isDefaultBCard())
					updateOtherDefaultBCard();
				// The id returned by the insert becomes the queue's module id. idLocal records
				// getLocalRevision as it stands before the reset to 0 further down.
				bCard.setIdBusinessCard(businessCardTable.addMyBusinessCard(bCard, companyLogo, userImage, bCardImage, false));
				try {
					BCardMyService bCardMyService = new BCardMyService();
					Queue queue = new Queue();
					queue.setIdModule(bCard.getIdBusinessCard());
					queue.setIdLocal(""+bCard.getLocalRevision());
					queue.setMethodName(QueueSupport.CREATE_MY_BCARD);
					queue.setPriority(QueueSupport.PRIORITY_BCARD);
					// The request body goes to a file named by the current time under
					// Const.FOLDER_PATH, and the queue row stores only that file's absolute path.
					File file = new File(Const.FOLDER_PATH, DateUtils.FORMAT_FILE.format(new Date()) + ".txt");
					file.createNewFile();
					FileOutputStream fOut = new FileOutputStream(file);
					try {
						OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
						myOutWriter.append(bCardMyService.createMyBCardJson(bCard, companyLogo, userImage, bCardImage));
						myOutWriter.close();
					} finally {
						fOut.close();
					}
					queue.setCall(file.getAbsolutePath());
					QueueTable queueTable = new QueueTable();
					queueTable.addQueue(queue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				bCard.setIdBusinessCard(businessCardHandleTable.addReceivedBusinessCard(bCard, companyLogo, userImage, bCardImage, null));
				try {
					BCardLocalService bCardLocalService = new BCardLocalService();
					Queue queue = new Queue();
					queue.setIdModule(bCard.getIdBusinessCard());
					queue.setIdLocal(""+bCard.getLocalRevision());
					queue.setMethodName(QueueSupport.CREATE_LOCAL_BCARD);
					queue.setPriority(QueueSupport.PRIORITY_BCARD);
					File file = new File(Const.FOLDER_PATH, DateUtils.FORMAT_FILE.format(new Date()) + ".txt");
					file.createNewFile();
					FileOutputStream fOut = new FileOutputStream(file);
					try {
						OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
						myOutWriter.append(bCardLocalService.createLocalBCardJson(bCard, companyLogo, userImage, bCardImage));
						myOutWriter.close();
					} finally {
						fOut.close();
					}
					queue.setCall(file.getAbsolutePath());
					QueueTable queueTable = new QueueTable();
					queueTable.addQueue(queue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			intent.putExtra(IntentName.TITLE, R.string.bcard_create_send_notify_new);
			// After queueing a new card, the revision on the in-memory object is reset to 0. That
			// is the object later put into the notify intent.
			bCard.setLocalRevision(0);
		}
		else
		{
			bCard.setDefaultBCard(check.getText().toString().equalsIgnoreCase(getString(R.string.icon_indicator_full)));
			if(bCard.isDefaultBCard())
				updateOtherDefaultBCard();
			// For an existing card, the update returns the new local revision. It is stored on the
			// card and sent as idLocal in the queue.
			bCard.setLocalRevision(businessCardTable.updateBusinessCard(bCard, companyLogo, userImage, bCardImage));
			// Own cards log a metric and queue UPDATE_MY_BCARD. Received cards queue
			// UPDATE_LOCAL_BCARD and log nothing.
			if(bCard.getState()==null || bCard.getState().equalsIgnoreCase(""))
			{
				ClientMetricTable clientMetricTable = new ClientMetricTable();
				clientMetricTable.insertClientMetric(getActivity(), "My bCards", "salvataggio modifica", "My bCards", "1", null);
				QueueTable queueTable;
				try {
					BCardMyService bCardMyService = new BCardMyService();
					Queue queue = new Queue();
					queue.setIdModule(bCard.getIdBusinessCard());
					queue.setIdLocal(""+bCard.getLocalRevision());
					queue.setMethodName(QueueSupport.UPDATE_MY_BCARD);
					queue.setPriority(QueueSupport.PRIORITY_BCARD);
					File file = new File(Const.FOLDER_PATH, DateUtils.FORMAT_FILE.format(new Date()) + ".txt");
					file.createNewFile();
					FileOutputStream fOut = new FileOutputStream(file);
					try {
						OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
						myOutWriter.append(bCardMyService.createMyBCardJson(bCard, companyLogo, userImage, bCardImage));
						myOutWriter.close();
					} finally {
						fOut.close();
					}
					queue.setCall(file.getAbsolutePath());
					queueTable = new QueueTable();
					queueTable.addQueue(queue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					BCardLocalService bCardLocalService = new BCardLocalService();
					Queue queue = new Queue();
					queue.setIdModule(bCard.getIdBusinessCard());
					queue.setIdLocal(""+bCard.getLocalRevision());
					queue.setMethodName(QueueSupport.UPDATE_LOCAL_BCARD);
					queue.setPriority(QueueSupport.PRIORITY_BCARD);
					File file = new File(Const.FOLDER_PATH, DateUtils.FORMAT_FILE.format(new Date()) + ".txt");
					file.createNewFile();
					FileOutputStream fOut = new FileOutputStream(file);
					try {
						OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
						myOutWriter.append(bCardLocalService.createLocalBCardJson(bCard, companyLogo, userImage, bCardImage));
						myOutWriter.close();
					} finally {
						fOut.close();
					}
					queue.setCall(file.getAbsolutePath());
					QueueTable queueTable = new QueueTable();
					queueTable.addQueue(queue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			intent.putExtra(IntentName.TITLE, R.string.bcard_create_send_notify_update);
		}
		PersonTable personTable = new PersonTable();
		// The notify screen opens only when all three hold: a confirmed email was found, at least
		// one person is stored, and the card is the user's own. Otherwise the activity finishes
		// the same way Cancel does.
		if(verified && 
				personTable.getAllPersons().size()>0 &&
				(bCard.getState()==null || bCard.getState().equalsIgnoreCase("")))
		{
			intent.putExtra(IntentName.BCARD, bCard );
			// The launching FROM_SIDE value is forwarded unchanged, defaulting to 0.
			intent.putExtra(IntentName.FROM_SIDE, getActivity().getIntent().getIntExtra(IntentName.FROM_SIDE, 0));
			startActivity(intent);
			getActivity().finish();
		}
		else
		{
			getActivity().overridePendingTransition(R.anim.right_out, R.anim.right_in);
			if (getActivity().getIntent().getIntExtra(IntentName.FROM_SIDE, 0)==1){
				startActivity(new Intent(getActivity(), BCardHome.class));
			}
			getActivity().finish();
		}
	}
	
	public boolean checkEmail(){
		// found becomes true once any stored email equals the card's address, ignoring case.
		boolean found = false;
		EmailTable emailTable = new EmailTable();
		ArrayList<Email> emails = emailTable.getEmails();
		for(int i = 0; i <emails.size(); i++){
			if(emails.get(i).getEmail().equalsIgnoreCase(bCard.getEmail())){
				found = true;
				if(emails.get(i).isConfirmed())
					verified = true;
			}
		}
		// Cards with a state count as found whatever their email, so received cards never show the
		// add-email dialog.
		if(bCard.getState()!=null && !bCard.getState().equalsIgnoreCase(""))
			found = true;
		
		// For example, a new own card whose address is not in EmailTable shows this dialog and the
		// method returns false. Continue then stops until the user answers.
		if(!found){
			final Dialog dialog = new Dialog(getActivity(), R.style.dialogTheme);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_bcard_add_email);
			CustomTextView ok = (CustomTextView) dialog.findViewById(R.id.dialog_bcard_add_email_btn_ok);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Queue queue = new Queue();
						queue.setMethodName(QueueSupport.ADD_EMAIL);
						queue.setPriority(QueueSupport.PRIORITY_BCARD);
						// The ADD_EMAIL queue row carries its JSON inline instead of a file path,
						// holding only the email under EmailSupport.EMAIL.
						queue.setCall(new JSONObject().put(EmailSupport.EMAIL, bCard.getEmail()).toString());
						QueueTable queueTable = new QueueTable();
						queueTable.addQueue(queue);
						EmailTable emailTable = new EmailTable();
						// The address is stored locally with a random UUID string as the second
						// constructor argument, so later checkEmail calls find it.
						emailTable.addEmail(new Email(bCard.getEmail(), UUID.randomUUID().toString()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// saveBCard runs even if building the JSON failed, and it runs before the
					// dialog is dismissed.
					saveBCard();
					dialog.dismiss();
				}
			});
			CustomTextView undo = (CustomTextView) dialog.findViewById(R.id.dialog_bcard_add_email_btn_undo);
			undo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Undo only closes the dialog. The card stays unsaved and the user remains on
					// this screen.
					dialog.dismiss();
				}
			});
			dialog.show();
		}else
			return found;
		return found;
	}
	
	/**
	 * Stores the card and its Media for the click handlers and fills the views, so onCreateView
	 * must already have run. An empty or null name falls back to the company. The default toggle
	 * is shown only for own cards (null or empty state). For received cards it is INVISIBLE, so it
	 * still takes up its space.
	 */
	@Override
	void setBusinessCard(BusinessCard bCard, Media companyLogo, Media userImage, Media bCardImage)
	{
		this.bCard = bCard;
		this.companyLogo = companyLogo;
		this.userImage = userImage;
		this.bCardImage = bCardImage;
		if(bCard.getBusinessCardName()==null || bCard.getBusinessCardName().equalsIgnoreCase("")){
			bCardName.setText(bCard.getCompany());
		}else
			bCardName.setText(bCard.getBusinessCardName());
		if((bCard.getState()==null || bCard.getState().equalsIgnoreCase("")))
		{
			if(bCard.isDefaultBCard())
				check.setText(R.string.icon_indicator_full);
			else
				check.setText(R.string.icon_indicator_empty);
			defaultLay.setVisibility(LinearLayout.VISIBLE);
		}else{
			defaultLay.setVisibility(LinearLayout.INVISIBLE);
		}
	}
	
	/**
	 * Loads a card through getMyBusinessCard and clears the default flag on that loaded copy. It
	 * then queues an UPDATE_MY_BCARD request built from the copy, with the logo and user image
	 * fetched from MediaTable and a null card image.
	 */
	public void updateOtherDefaultBCard(){
		try {
			BusinessCardTable businessCardTable = new BusinessCardTable();
			BusinessCard otherCard = businessCardTable.getMyBusinessCard();
			if(otherCard!=null)
			{
				otherCard.setDefaultBCard(false);
				BCardMyService bCardMyService = new BCardMyService();
				Queue queue = new Queue();
				queue.setIdModule(otherCard.getIdBusinessCard());
				queue.setIdLocal(""+otherCard.getLocalRevision());
				queue.setMethodName(QueueSupport.UPDATE_MY_BCARD);
				queue.setPriority(QueueSupport.PRIORITY_BCARD);
				// The _UP suffix keeps this file apart from the one saveBCard writes right
				// afterwards with the same time stamp.
				File file = new File(Const.FOLDER_PATH, DateUtils.FORMAT_FILE.format(new Date()) + "_UP.txt");
				file.createNewFile();
				FileOutputStream fOut = new FileOutputStream(file);
				try {
					OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
					MediaTable mediaTable = new MediaTable();
					myOutWriter.append(bCardMyService.createMyBCardJson(otherCard, 
							mediaTable.getMedia(otherCard.getCompanyLogo(), BusinessCardSupport.TABLE_NAME),
							mediaTable.getMedia(otherCard.getUserImage(), BusinessCardSupport.TABLE_NAME),
							null));
					myOutWriter.close();
				} finally {
					fOut.close();
				}
				queue.setCall(file.getAbsolutePath());
				QueueTable queueTable = new QueueTable();
				queueTable.addQueue(queue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
