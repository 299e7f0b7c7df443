/*
 * Shows the signed-in user's own business cards as a scrollable list of expandable cards, with
 * buttons to create, edit, send and delete a card. Each load runs the loadBCard task: it syncs
 * with the server if the last sync is older than a given age, reads the cards and their media from
 * local tables, then queues the media on a background DownloadThread. The list is rebuilt by
 * initContentList right away when there is no media, or from handleDownloadThreadUpdate once every
 * queued download has completed. Deletes and default-card changes are not sent directly; they are
 * written as Queue rows for later delivery.
 */
package co.belrerix.lib.businesscard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.belrerix.lib.R;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.MediaTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.service.UserService;
import co.belrerix.lib.service.utils.DownloadTask;
import co.belrerix.lib.service.utils.DownloadThread;
import co.belrerix.lib.service.utils.DownloadThreadListener;
import co.belrerix.lib.utils.CircularImageView;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.CustomTextViewScalable;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.lib.utils.pulltorefresh.PullToRefreshBase;
import co.belrerix.lib.utils.pulltorefresh.PullToRefreshScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the DownloadThread's listener, so download progress decides when the card list is drawn.
 */
public class BCardMy extends Fragment implements DownloadThreadListener{

	/**
	 * Loading overlay, shown only for loads with a positive age threshold and hidden once the list
	 * is built.
	 */
	FrameLayout progress;

	/**
	 * Id of the card to scroll to on the first build. It is read from the launching intent and set
	 * to null once a non-empty list has been shown.
	 */
	String idBcard = "";

	/**
	 * Static so the static expand method can reach it. It holds one child per card in bCards
	 * order, so a child index equals the card's position.
	 */
	static LinearLayout contentList;

	/**
	 * Assigned on the loadBCard background thread and read on the UI thread after onPostExecute.
	 * Positions here match the children of contentList and the pos values given to initBCard.
	 */
	ArrayList<BusinessCard> bCards;

	CustomTextView noResult;
	
	/**
	 * Loads company logos. It is paused and flushed in onPause and closed in onDestroy.
	 */
	private ImageFetcher mImageFetcher;
	
	/**
	 * Started once per created view. Every load enqueues media here, and its queued and completed
	 * counts decide when the list is rendered.
	 */
	private DownloadThread           downloadThread;
	/**
	 * Created in onCreateView on the UI thread, so runnables posted from download callbacks run on
	 * the main thread.
	 */
	private Handler                  handler;

	/**
	 * Request code used to start BCardSend; onActivityResult matches on it.
	 */
	public static final int SEND_BCARD = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// idBcard starts as an empty string, so the first creation always takes the intent extra,
		// which may itself be null if the extra is absent.
		if(idBcard != null) {
			idBcard = getActivity().getIntent().getStringExtra(IntentName.ID_BCARD);
		}

		ClientMetricTable metricTable = new ClientMetricTable();
		// Records a screen-view metric each time the view is created.
		metricTable.insertClientMetric(getActivity(), "bCard", "visualizzazione schermata", "My bCards", "1", null);

		View layout = inflater.inflate(R.layout.bcard_my, container, false);

		progress = (FrameLayout) layout.findViewById(R.id.bcard_my_loading);
		noResult = (CustomTextView) layout.findViewById(R.id.bcard_my_no_result);

		// The thread has to be running before onResume starts a load, because onPostExecute
		// enqueues downloads on it.
		downloadThread = new DownloadThread(this);
		downloadThread.start();
		handler = new Handler();
		
		scroll = (PullToRefreshScrollView) layout.findViewById(R.id.bcard_my_content_scroll);
		// A pull refresh loads with a threshold of 0, so any elapsed time since the last sync
		// triggers a server call. The overlay stays hidden because time is not greater than 0,
		// leaving only the pull indicator.
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				noResult.setVisibility(View.GONE);
				new loadBCard(0L).execute();
			}
		});
		contentList = (LinearLayout) layout.findViewById(R.id.bcard_my_content_list);
		
		// Disk cache lives under Const.FOLDER_PATH_CACHE; the memory cache is bounded by the
		// percentage set below.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), Const.FOLDER_PATH_CACHE);

		// Set memory cache to 25% of mem class
		cacheParams.setMemCacheSizePercent(0.25f);

		// Images are requested at the device width, with icon_empty shown until a logo arrives.
		mImageFetcher = new ImageFetcher(getActivity(), Const.getDeviceWidth(getActivity()));
		mImageFetcher.setLoadingImage(R.drawable.icon_empty);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);

		LogoTextView newBCard = (LogoTextView) layout.findViewById(R.id.bcard_my_new_bcard);

		newBCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), BCardCreateMainInfo.class);
				// The title travels as a string resource id, not as text.
				i.putExtra(IntentName.TITLE, R.string.bcard_create_title);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		return layout;
	}

	/**
	 * Builds, but does not attach, the view for one card. pos is the card's index in both bCards
	 * and contentList; the expand scroll and the delete handler rely on it. Every colour comes
	 * from the card's text and background colour strings through Color.parseColor, which throws
	 * IllegalArgumentException for a string it cannot parse.
	 */
	public View initBCard(final BusinessCard bCard, final int pos) {
		// Inflating against contentList without attaching gives the view LinearLayout params,
		// which initContentList casts to MarginLayoutParams before adding it.
		final View item = getActivity().getLayoutInflater().inflate(R.layout.bcard_my_item, contentList, false);	

		CustomTextView bCardName = (CustomTextView) item.findViewById(R.id.bcard_my_item_bcard_name);
		CustomTextViewScalable company = (CustomTextViewScalable) item.findViewById(R.id.bcard_my_item_company);
		// Every label and icon in the card uses the card's text colour.
		company.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextViewScalable name = (CustomTextViewScalable) item.findViewById(R.id.bcard_my_item_name_surname);
		name.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextViewScalable job = (CustomTextViewScalable) item.findViewById(R.id.bcard_my_item_job);
		job.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView mobile = (CustomTextView) item.findViewById(R.id.bcard_my_item_mobile);
		mobile.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icMobile = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_mobile);
		icMobile.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView office = (CustomTextView) item.findViewById(R.id.bcard_my_item_office);
		office.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icOffice = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_office);
		icOffice.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView email = (CustomTextView) item.findViewById(R.id.bcard_my_item_email);
		email.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icEmail = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_email);
		icEmail.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icAddress = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_address);
		icAddress.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView address = (CustomTextView) item.findViewById(R.id.bcard_my_item_address);
		address.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView sendedCount = (CustomTextView) item.findViewById(R.id.bcard_my_item_sended);
		sendedCount.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icSendedCount = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_sended);
		icSendedCount.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView webSite = (CustomTextView) item.findViewById(R.id.bcard_my_item_website);
		webSite.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icWebSite = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_website);
		icWebSite.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView twitter = (CustomTextView) item.findViewById(R.id.bcard_my_item_twitter);
		twitter.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icTwitter = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_twitter);
		icTwitter.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView fax = (CustomTextView) item.findViewById(R.id.bcard_my_item_fax);
		fax.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icFax = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_fax);
		icFax.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView facebook = (CustomTextView) item.findViewById(R.id.bcard_my_item_facebook);
		facebook.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icFacebook = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_facebook);
		icFacebook.setTextColor(Color.parseColor(bCard.getTextColor()));
		CustomTextView linkedIn = (CustomTextView) item.findViewById(R.id.bcard_my_item_linkedin);
		linkedIn.setTextColor(Color.parseColor(bCard.getTextColor()));
		LogoTextView icLinkedIn = (LogoTextView) item.findViewById(R.id.bcard_my_item_ic_linkedin);
		icLinkedIn.setTextColor(Color.parseColor(bCard.getTextColor()));

		bCardName.setText(bCard.getBusinessCardName());
		name.setText(bCard.getName() + " " + bCard.getSurname());

		// Job and company become INVISIBLE rather than GONE, so the header keeps its layout when
		// they are empty. The contact rows below use GONE.
		if(bCard.getJob() == null || bCard.getJob().equalsIgnoreCase("")) {
			job.setVisibility(View.INVISIBLE);
		}
		else {
			job.setText(bCard.getJob());
			job.setVisibility(View.VISIBLE);
		}

		if(bCard.getCompany() == null || bCard.getCompany().equalsIgnoreCase("")) {
			company.setVisibility(View.INVISIBLE);
		}
		else {
			company.setText(bCard.getCompany());
			company.setVisibility(View.VISIBLE);
		}


		final RelativeLayout header = (RelativeLayout) item.findViewById(R.id.bcard_my_item_header);
		header.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));

		final LinearLayout expandable = (LinearLayout) item.findViewById(R.id.bcard_my_item_expandable_lay);
		// Every card starts collapsed. The header and the expand button both toggle it, and GONE
		// is the state they test.
		expandable.setVisibility(View.GONE);

		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A GONE view is treated as collapsed; collapse sets GONE when it ends, so the
				// next tap expands again.
				if(expandable.getVisibility() == View.GONE)
					expand(expandable, pos);
				else
					collapse(expandable);
			}
		});

		CircularImageView imageProfile = (CircularImageView) item.findViewById(R.id.bcard_my_item_user_image);
		imageProfile.setup(bCard.getTextColor(), bCard.getUserImage());
		imageProfile.setBorderWidth(Const.dp2px(getActivity(), 3));

		RelativeLayout layMobile = (RelativeLayout) item.findViewById(R.id.bcard_my_item_mobile_lay);
		layMobile.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		if(bCard.getMobile() == null || bCard.getMobile().equalsIgnoreCase(""))
			layMobile.setVisibility(View.GONE);
		else {
			mobile.setText(bCard.getMobile());
			layMobile.setVisibility(View.VISIBLE);
		}


		RelativeLayout layEmail = (RelativeLayout) item.findViewById(R.id.bcard_my_item_email_lay);
		layEmail.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		// The email row has no emptiness check and is always visible.
		email.setText(bCard.getEmail());

		RelativeLayout layWebSite = (RelativeLayout) item.findViewById(R.id.bcard_my_item_website_lay);
		layWebSite.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		if(bCard.getWebSite() == null || bCard.getWebSite().equalsIgnoreCase(""))
			layWebSite.setVisibility(View.GONE);
		else {
			webSite.setText(bCard.getWebSite());
			layWebSite.setVisibility(View.VISIBLE);
		}

		RelativeLayout layTwitter = (RelativeLayout) item.findViewById(R.id.bcard_my_item_twitter_lay);
		layTwitter.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		if(bCard.getTwitter() == null || bCard.getTwitter().equalsIgnoreCase(""))
			layTwitter.setVisibility(View.GONE);
		else {
			twitter.setText(bCard.getTwitter());
			layTwitter.setVisibility(View.VISIBLE);
		}

		RelativeLayout layOffice = (RelativeLayout) item.findViewById(R.id.bcard_my_item_office_lay);
		layOffice.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		if(bCard.getOffice() == null || bCard.getOffice().equalsIgnoreCase(""))
			layOffice.setVisibility(View.GONE);
		else {
			office.setText(bCard.getOffice());
			layOffice.setVisibility(View.VISIBLE);
		}

		RelativeLayout layFax = (RelativeLayout) item.findViewById(R.id.bcard_my_item_fax_lay);
		layFax.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		if(bCard.getFax() == null || bCard.getFax().equalsIgnoreCase(""))
			layFax.setVisibility(View.GONE);
		else {
			fax.setText(bCard.getFax());
			layFax.setVisibility(View.VISIBLE);
		}

		// validateField returns true for a null or empty part, which skips it. With address A, zip
		// Z, city C, province P and country N the text is "A\nZ C (P)\nN". If all parts are empty
		// the text is empty, and the address row is hidden below.
		address.setText((validateField(bCard.getAddress()) ? "" : bCard.getAddress()+"\n") +
				(validateField(bCard.getZipCode()) ? "" : bCard.getZipCode()) +
				(validateField(bCard.getCity()) ? "" : " " + bCard.getCity()) +
				(validateField(bCard.getProvinceState()) ? "" : " ("+bCard.getProvinceState()+")\n") +
				(validateField(bCard.getCountry()) ? "" : ""+bCard.getCountry()));

		RelativeLayout layAddress = (RelativeLayout) item.findViewById(R.id.bcard_my_item_address_lay);
		layAddress.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		if(address.getText().length() == 0)
			layAddress.setVisibility(View.GONE);
		else layAddress.setVisibility(View.VISIBLE);

		// The sent count is formatted into the bcard_item_sended string resource.
		sendedCount.setText(String.format(getString(R.string.bcard_item_sended), bCard.getSentCount()));

		RelativeLayout layFacebook = (RelativeLayout) item.findViewById(R.id.bcard_my_item_facebook_lay);
		layFacebook.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		if(bCard.getFacebook() == null || bCard.getFacebook().equalsIgnoreCase(""))
			layFacebook.setVisibility(View.GONE);
		else {
			facebook.setText(bCard.getFacebook());
			layFacebook.setVisibility(View.VISIBLE);
		}

		RelativeLayout layLinkedIn = (RelativeLayout) item.findViewById(R.id.bcard_my_item_linkedin_lay);
		layLinkedIn.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		if(bCard.getLinkedIn() == null || bCard.getLinkedIn().equalsIgnoreCase(""))
			layLinkedIn.setVisibility(View.GONE);
		else {
			linkedIn.setText(bCard.getLinkedIn());
			layLinkedIn.setVisibility(View.VISIBLE);
		}

		RelativeLayout laySend = (RelativeLayout) item.findViewById(R.id.bcard_my_item_sended_lay);
		laySend.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));

		TextView send = (TextView) item.findViewById(R.id.bcard_my_item_btn_send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Fetches the user's emails on a background task. The send screen is opened right
				// after starting it, without waiting for it to finish.
				AsyncTask<Void, Void, Void> asyncTaskGetEmail = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						UserService userService = new UserService();
						userService.getEmails(getActivity());
						return null;
					}
				};
				
				asyncTaskGetEmail.execute();

				// The card id, both revision values and the three media keys go to the send
				// screen.
				Intent i = new Intent(getActivity(), BCardSend.class);
				i.putExtra(IntentName.ID_BCARD, bCard.getIdBusinessCard());
				i.putExtra(IntentName.LOCAL_REVISION, bCard.getLocalRevision());
				i.putExtra(IntentName.NUMBER_REVISION, bCard.getRevisionNumber());
				i.putExtra(IntentName.TITLE, R.string.bcard_send_title);
				i.putExtra(IntentName.COMPANY_LOGO, bCard.getCompanyLogo());
				i.putExtra(IntentName.USER_IMAGE, bCard.getUserImage());
				i.putExtra(IntentName.BCARD_IMAGE, bCard.getBCardImage());
				// The result returns to onActivityResult under SEND_BCARD.
				startActivityForResult(i, SEND_BCARD);
				getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		RelativeLayout layLogo = (RelativeLayout) item.findViewById(R.id.bcard_my_item_company_logo_lay);
		layLogo.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		RecyclingImageView logo = (RecyclingImageView) item.findViewById(R.id.bcard_my_item_company_logo);
		// The logo row appears only for a non-empty logo key. The image fetcher loads it
		// asynchronously into the RecyclingImageView.
		if(bCard.getCompanyLogo() == null || bCard.getCompanyLogo().equalsIgnoreCase("")) {
			layLogo.setVisibility(View.GONE);
		}
		else {
			mImageFetcher.loadImage(bCard.getCompanyLogo(), logo);
			layLogo.setVisibility(View.VISIBLE);
		}
		LogoTextView delete = (LogoTextView) item.findViewById(R.id.bcard_my_item_btn_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initDeleteBCard(bCard, pos);
			}
		});

		TextView edit = (TextView) item.findViewById(R.id.bcard_my_item_btn_edit);
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), BCardCreateMainInfo.class);
				i.putExtra(IntentName.TITLE, R.string.bcard_edit_title);
				// The whole BusinessCard is passed as an extra, so the edit screen starts from
				// this card's current values.
				i.putExtra(IntentName.BCARD, bCard);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		LogoTextView expand = (LogoTextView) item.findViewById(R.id.bcard_my_item_btn_expand);
		expand.setTextColor(Color.parseColor(bCard.getTextColor()));
		expand.setBackgroundColor(Color.parseColor(bCard.getBackgroundColor()));
		expand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(expandable.getVisibility() == View.GONE)
					expand(expandable, pos);
				else
					collapse(expandable);
			}
		});

		return item;
	}

	/**
	 * Asks for confirmation, then queues a server delete, moves the default flag if needed,
	 * deletes the local row and reloads the list. Cancelling only closes the dialog.
	 */
	public void initDeleteBCard(final BusinessCard businessCard, final int pos) {
		final Dialog alert = new Dialog(getActivity(), R.style.dialogTheme);
		alert.setContentView(R.layout.dialog_bcard_delete);

		CustomTextView confirm = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_delete_btn_ok);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				// The delete is recorded as a queue row keyed by the card id, to be sent to the
				// server later.
				Queue queue = new Queue();
				queue.setIdModule(businessCard.getIdBusinessCard());
				queue.setMethodName(QueueSupport.DELETE_MY_BCARD);
				queue.setPriority(QueueSupport.PRIORITY_BCARD);

				QueueTable queueTable = new QueueTable();
				queueTable.addQueue(queue);
				
				BusinessCardTable businessCardTable = new BusinessCardTable();
				//if the business card that is going to be deleted is the default business card and there is more than 1 business card we set a new default business card
				if(bCards.get(pos).isDefaultBCard() && bCards.size() > 1) {
					// The next card becomes the default, or the previous one if this is the last
					// card. With 3 cards, deleting pos 2 gives 3 < 3 false, so pos 1; deleting pos
					// 0 gives pos 1.
					int newDefault = pos + 1 < bCards.size() ? pos + 1 : pos - 1;
					businessCardTable.setDefaultBCard(bCards.get(newDefault).getIdBusinessCard());
					bCards.get(newDefault).setDefaultBCard(true);
					// The new default is already stored locally at this point. The dialog's OK
					// button only decides whether an update for that card is queued for the
					// server.
					initDialogSetDefaultBCard(bCards.get(newDefault));
				}
				// Runs after the default has moved, so bCards still holds the deleted card while
				// the neighbour is chosen.
				businessCardTable.deleteMyBusinessCard(businessCard.getIdBusinessCard());
				
				// UPDATE_TIME_BCARD is 1,800,000 ms, so the server is asked again only if the last sync is
				// older than 30 minutes. The local list is reloaded either way, so the deleted
				// card disappears at once.
				new loadBCard(Const.UPDATE_TIME_BCARD).execute();
			}
		});

		CustomTextView undo = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_delete_btn_undo);
		undo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * Tells the user which card became the default. On OK it writes the card's JSON to a
	 * timestamped file under Const.FOLDER_PATH and queues an UPDATE_MY_BCARD row that points to
	 * that file. Any exception is printed, and the queue row is then not added.
	 */
	public void initDialogSetDefaultBCard(final BusinessCard bCard) {

		final Dialog alert = new Dialog(getActivity(), R.style.dialogTheme);
		alert.setContentView(R.layout.dialog_alert_bcard_set_default);

		CustomTextView msg = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_set_default_text);
		msg.setText(String.format(getString(R.string.dialog_bcard_set_default_desc), bCard.getBusinessCardName()));

		CustomTextView ok = (CustomTextView) alert.findViewById(R.id.dialog_alert_bcard_set_deafult_btn_ok);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();

				try {
				BCardMyService bCardMyService = new BCardMyService();
				Queue queue = new Queue();
				queue.setIdModule(bCard.getIdBusinessCard());
				// The local revision is stored as text in the queue's local id.
				queue.setIdLocal(""+bCard.getLocalRevision());
				queue.setMethodName(QueueSupport.UPDATE_MY_BCARD);
				queue.setPriority(QueueSupport.PRIORITY_BCARD);

				// The file name comes from the current time formatted with DateUtils.FORMAT_FILE.
				File myFile = new File(Const.FOLDER_PATH, DateUtils.FORMAT_FILE.format(new Date())+".txt");
				myFile.createNewFile();

				FileOutputStream fOut = new FileOutputStream(myFile);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
				// The inner finally closes the writer and the stream even if building the JSON
				// throws. The exception then reaches the outer catch, so no queue row is added.
				try {
				MediaTable mediaTable = new MediaTable();
				// The JSON combines the card with the media rows for its logo, user image and card
				// image, looked up under the business card table name.
				myOutWriter.append(bCardMyService.createMyBCardJson(bCard, mediaTable.getMedia(bCard.getCompanyLogo(), BusinessCardSupport.TABLE_NAME), mediaTable.getMedia(bCard.getUserImage(), BusinessCardSupport.TABLE_NAME), mediaTable.getMedia(bCard.getBCardImage(), BusinessCardSupport.TABLE_NAME)));

				} finally {
				myOutWriter.close();
				fOut.close();
				}
				// The queue row stores the file path, not the JSON itself.
				queue.setCall(myFile.getAbsolutePath());
				QueueTable queueTable = new QueueTable();
				queueTable.addQueue(queue);
				
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

		alert.show();
	}

	/**
	 * Returns true when the string is null or empty, meaning "nothing to show". equalsIgnoreCase
	 * against an empty string matches only an empty string.
	 */
	boolean validateField(String field) {
		if(field == null || field.equalsIgnoreCase(""))
			return true;
		else return false;
	}

	/**
	 * Rebuilds every card view from bCards and must run on the UI thread after a load. It scrolls
	 * to the card whose id equals idBcard, or to the first card if none matches, and shows the
	 * no-result label when the list is empty.
	 */
	public void initContentList() {

		contentList.removeAllViews();
		int index = 0;
		for(int i=0; i<bCards.size(); i++) {
			final View v = initBCard(bCards.get(i), i);
			((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin = 15;

			if(idBcard != null) {
				if(bCards.get(i).getIdBusinessCard().equalsIgnoreCase(idBcard))
					index = i;
			}

			contentList.addView(v);
		}
		if(bCards.size() > 0) {
			focusOnView(index);
			// Cleared only after a non-empty build, so later reloads from resume or refresh scroll
			// to the first card instead of the requested one.
			idBcard = null;
			noResult.setVisibility(View.GONE);
		}
		else
			noResult.setVisibility(View.VISIBLE);
	}

	/**
	 * Posting delays the scroll until after the newly added children have been laid out; before
	 * layout getTop would still be 0.
	 */
	private final void focusOnView(final int index){
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scroll.getRefreshableView().scrollTo(0, contentList.getChildAt(index).getTop());
			}
		});
	}

	/**
	 * Static for the same reason as contentList: the static expand method scrolls it.
	 */
	static PullToRefreshScrollView scroll;

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		// Each resume reloads the list using the UPDATE_TIME_BCARD threshold, which also shows the
		// loading overlay.
		new loadBCard(Const.UPDATE_TIME_BCARD).execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		// Stops pending fetches from finishing while the fragment is paused; onResume turns this
		// off again.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
	}

	/**
	 * Measures the view's natural height, then animates its height from 0 to that value and
	 * switches to WRAP_CONTENT on the last frame. On each frame it posts a scroll that keeps the
	 * card at position at the top of the list; position -1 turns the scroll off.
	 */
	public static void expand(final View v, final int position) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targtetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
								: (int)(targtetHeight * interpolatedTime);
				v.requestLayout();

				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if(position != -1) 
							scroll.getRefreshableView().scrollTo(0, contentList.getChildAt(position).getTop());
					}
				});
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Expansion speed of 1dp/ms
		a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	/**
	 * Shrinks the view from its current measured height to 0 and sets GONE on the last frame. That
	 * GONE state is what the click handlers check.
	 */
	public static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if(interpolatedTime == 1){
					v.setVisibility(View.GONE);
				}else{
					// For an initial height of 400 px at interpolatedTime 0.25, the height becomes
					// 400 - 100 = 300.
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Collapse speed of 1dp/ms
		a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful send the host activity is cast to BCardHome and switched to tab 2, so
		// this fragment must be hosted by BCardHome.
		if(requestCode == SEND_BCARD) {
			if(resultCode == Activity.RESULT_OK) {
				((BCardHome)getActivity()).switchTab(2);
			}
		}
		else
			new loadBCard(Const.UPDATE_TIME_BCARD);
	}
	
	/**
	 * Background load: syncs with the server when the last sync is older than time milliseconds,
	 * then reads the local cards and media. Rendering happens in onPostExecute or after the
	 * downloads finish.
	 */
	private class loadBCard extends AsyncTask<Void, Void, Void> {

		private long time;
		
		/**
		 * Media URLs for the user's cards, gathered in the background and enqueued for download in
		 * onPostExecute.
		 */
		private ArrayList<Media> medias;
		
		public loadBCard(long time) {
			this.time = time;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			UpdateDateTable updateDateTable = new UpdateDateTable();
			try {
				// If the stored sync date cannot be parsed, the server call is skipped, but the
				// local cards are still read below.
				Date dateMy = DateUtils.FORMAT_ISO_8601.parse(updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC));
				// With time 0 any elapsed time triggers a sync. With a 1,800,000 ms threshold and
				// a sync 600,000 ms ago, 600,000 > 1,800,000 is false, so there is no server call.
				if((new Date().getTime()) - (dateMy.getTime()) > time) {
					BCardMyService bCardMyService = new BCardMyService();
					bCardMyService.getMyBCards(getActivity(), updateDateTable.getUpdateDate("-", UpdateDateSupport.BCARD_MY));
					// The sync time is recorded only after getMyBCards returns.
					updateDateTable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_MY_SYNC, new Date());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			BusinessCardTable businessCardTable = new BusinessCardTable();
			// Replaces the list from the background thread; the UI reads it only after
			// onPostExecute runs.
			bCards = businessCardTable.getAllMyBusinessCard();
			
			MediaTable mediaTable = new MediaTable();
			medias = mediaTable.getMyBCardMediaUrls();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Always ends the pull indicator, whether or not the list is rendered now.
			scroll.onRefreshComplete();
			// Each media item is enqueued. Rendering then waits for handleDownloadThreadUpdate to
			// see completed equal to queued.
			for(int i=0; i<medias.size(); i++)
				downloadThread.enqueueDownload(new DownloadTask(medias.get(i)));
			
			// With no media no download callback will arrive, so the list is built here. The
			// getActivity check skips the build if the fragment is detached.
			if(medias.size() == 0) {
				if(getActivity() != null)
					initContentList();
				progress.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onPreExecute() {
			// The old cards are removed before the load starts, so the list stays empty until it
			// is rebuilt.
			contentList.removeAllViews();
			if(time > 0)
				progress.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void handleDownloadThreadUpdate() {
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				int total = downloadThread.getTotalQueued();
				int completed = downloadThread.getTotalCompleted();
				if(completed == total) {
					if(getActivity() != null)
						initContentList();
					progress.setVisibility(View.GONE);
				}
			}
		});

	}

}
