/*
 * Base screen for the library's activities that builds a shared header with a left side menu and a
 * right notification drawer on a SimpleSideDrawer. Subclasses set their content view and then call
 * mappingWidgets, which wires the header buttons, fills the notification list from
 * NotificationTable, fills the menu from the stored business card and event shortcuts, and applies
 * colours. Menu taps reach onClick and notification taps an item listener; both start the target
 * activity with FLAG_ACTIVITY_CLEAR_TOP and finish this one, and most taps are logged through
 * ClientMetricTable.
 */
package co.belrerix.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belrerix.lib.adapter.NotificationListAdapter;
import co.belrerix.lib.businesscard.BCardCreateMainInfo;
import co.belrerix.lib.businesscard.BCardHome;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.database.table.NotificationTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.settings.Settings;
import co.belrerix.lib.utils.CircularImageView;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;

import com.navdrawer.SimpleSideDrawer;

import java.text.ParseException;
import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity implements OnClickListener{
	
	/**
	 * Holds this activity so anonymous listeners can use it as a Context and finish it.
	 */
	private Activity mActivity;
	/**
	 * Created in mappingWidgets and null before that, so onClick and every listener depend on that
	 * call having run.
	 */
	public SimpleSideDrawer mNav;
	LogoTextView btnMenu, btnNot;
	TextView title;
	/**
	 * Set in mappingWidgets and read again by the notification item listener to resolve the tapped
	 * row.
	 */
	NotificationListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	
	/**
	 * Must run after setContentView with a layout holding btn_not, btn_not_ind and the menu views,
	 * which are dereferenced without null checks. An idTitle of -1 means no string resource, so
	 * stringTitle is used. A null btnColor keeps the layout colours. titleBarColor is parsed
	 * whenever a header view exists.
	 */
	protected void mappingWidgets(int idTitle, String btnColor, String titleBarColor, String stringTitle){
		mNav = new SimpleSideDrawer(this);
		// The menu layout is attached before the lookups of menu_user_image and the menu items
		// below, because those views exist only once this behind view is in place.
		mNav.setLeftBehindContentView(R.layout.menu);
		LogoTextView menu = (LogoTextView)findViewById(R.id.btn_menu);
		if (menu != null){
			menu.setVisibility(View.INVISIBLE);
			menu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mNav.toggleLeftDrawer();
					ClientMetricTable cmt = new ClientMetricTable();
					cmt.insertClientMetric(BaseActivity.this, "generale", "tap", "Side Menu", "1", null);
				}
			});
		}
		// The same ordering applies here: notifications_list and notification_title are looked up
		// only after this layout is attached.
		mNav.setRightBehindContentView(R.layout.notifications);
		LogoTextView not = (LogoTextView)findViewById(R.id.btn_not);
		not.setVisibility(View.INVISIBLE);
		not.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientMetricTable cmt = new ClientMetricTable();
				cmt.insertClientMetric(BaseActivity.this, "generale", "tap", "Notifications", "1", null);
				mNav.toggleRightDrawer();
			}
		});
		ListView notificationList = (ListView)findViewById(R.id.notifications_list);
		CustomTextView notificationTitle = (CustomTextView)findViewById(R.id.notification_title);
		CustomTextView notificationCount = (CustomTextView) findViewById(R.id.btn_not_ind);
		notificationCount.setVisibility(View.INVISIBLE);
		// Null or the grey "#FF666666", compared case-insensitively, both give the unread badge
		// "#29A9E0" instead of the button colour.
		if (btnColor != null && !btnColor.equalsIgnoreCase("#FF666666")){
			notificationCount.setTextColor(Color.parseColor(btnColor));
		} else {
			notificationCount.setTextColor(Color.parseColor("#29A9E0"));
		}
		NotificationTable notificationTable = new NotificationTable();
		try {
			adapter = new NotificationListAdapter(mActivity, notificationTable.getNotifications());
			notificationList.setAdapter(adapter);
			// The drawer title, formatted through notification_title_format, and the badge both
			// show the adapter's unread count.
			notificationTitle.setText(String.format(getString(R.string.notification_title_format), adapter.getNotRead()+""));
			notificationCount.setText(adapter.getNotRead()+"");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		notificationList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				Intent intent = null;
				// Rows are handled only while the drawer is open with its right view showing; the
				// notification is then marked read whatever its type.
				if (!mNav.isClosed() && mNav.getRightBehindView().isShown()){
					NotificationTable notificationTable = new NotificationTable();
					notificationTable.setRead(adapter.getItem(position).getIdNotification());
					// "bcard_received" and "bcard_updated" build the same intent: BCardHome on tab
					// 1 with update time 0 and the card's id and revision. Any other type leaves
					// intent null, and the drawer is toggled instead.
					if (adapter.getItem(position).getType().equalsIgnoreCase("bcard_received")){
						intent = new Intent(mActivity,BCardHome.class);
						overridePendingTransition(R.anim.left_out, R.anim.left_in);
						intent.putExtra(IntentName.ID_TAB,1);
						intent.putExtra(IntentName.UPDATE_TIME,0L);
						intent.putExtra(IntentName.ID_BCARD, adapter.getItem(position).getEntityId());
						intent.putExtra(IntentName.REV_BCARD, adapter.getItem(position).getEntityRev());
					} else if(adapter.getItem(position).getType().equalsIgnoreCase("bcard_updated")){
						intent = new Intent(mActivity,BCardHome.class);
						overridePendingTransition(R.anim.left_out, R.anim.left_in);
						intent.putExtra(IntentName.ID_TAB,1);
						intent.putExtra(IntentName.UPDATE_TIME,0L);
						intent.putExtra(IntentName.ID_BCARD, adapter.getItem(position).getEntityId());
						intent.putExtra(IntentName.REV_BCARD, adapter.getItem(position).getEntityRev());
					}
					if (intent != null) {
						// CLEAR_TOP brings an existing target in the task forward and removes the
						// activities above it, and finish drops this screen as well.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						mNav.toggleRightDrawer();
					}
				}
			}
		});
		

		LogoTextView back =(LogoTextView)findViewById(R.id.btn_back);
		if (back != null) {
			back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					mActivity.finish();
				}
			});
		}
		CustomTextView title = (CustomTextView)findViewById(R.id.title);
		// A string resource wins over stringTitle; for example, idTitle -1 with stringTitle
		// "Events" shows "Events".
		if (title != null && idTitle != -1){
			title.setText(idTitle);
		} else if (title != null && stringTitle != null){
			title.setText(stringTitle);
		}
		
		if (btnColor != null){
			if (menu != null){
				menu.setTextColor(Color.parseColor(btnColor));
			}
			if (back != null){
				back.setTextColor(Color.parseColor(btnColor));
			}
			not.setTextColor(Color.parseColor(btnColor));
			title.setTextColor(Color.parseColor(btnColor));
			
		}
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		if (header != null){
			// Colours shorter than 8 characters get an alpha byte: "#29A9E0" has 7 characters and
			// becomes "#E629A9E0". Values such as "#FF29A9E0" are parsed unchanged.
			header.setBackgroundColor(Color.parseColor(titleBarColor.length() < 8 ? titleBarColor.replace("#", "#E6") : titleBarColor));
		}
		// Menu
		BusinessCardTable businessCardTable = new BusinessCardTable();
		BusinessCard myBusinessCard = businessCardTable.getMyBusinessCard();
		
		CircularImageView userImage = (CircularImageView)findViewById(R.id.menu_user_image);
		// When getAuth returns an empty string, an empty image path is passed instead of the
		// card's image; myBusinessCard must be non-null either way.
		userImage.setup("#FFFFFF", !ServiceUtils.getAuth(mActivity).equalsIgnoreCase("") ? myBusinessCard.getUserImage() : "");
		userImage.setBorderWidth(Const.dp2px(this,3));
		
		CustomTextView userName = (CustomTextView)findViewById(R.id.menu_user_name);
		// The placeholder side_menu_name is shown if the card has no name or auth is empty.
		// Otherwise name and surname are joined by a space.
		if (myBusinessCard.getName() == null || myBusinessCard.getName().equalsIgnoreCase("") || ServiceUtils.getAuth(mActivity).equalsIgnoreCase("")){
			userName.setText(R.string.side_menu_name);
		} else {
			userName.setText(myBusinessCard.getName() +" "+ myBusinessCard.getSurname());
		}
		
		// The header becomes a shortcut only while the placeholder is shown, detected by comparing
		// the displayed text with that string.
		if (userName.getText().toString().equalsIgnoreCase(getString(R.string.side_menu_name))){
			RelativeLayout head = (RelativeLayout) findViewById(R.id.menu_header);
			head.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
                    if (!mNav.isClosed()){
                        // With auth it opens card creation flagged FROM_SIDE. Without auth it
                        // opens Login with BCARD_CREATE_INTENT. Both finish this screen.
                        if (!ServiceUtils.getAuth(mActivity).equalsIgnoreCase("")){
							Intent intent = new Intent(mActivity, BCardCreateMainInfo.class);
							intent.putExtra(IntentName.TITLE, R.string.bcard_create_title);
							intent.putExtra(IntentName.FROM_SIDE, 1);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);	
							overridePendingTransition(R.anim.left_out, R.anim.left_in);
							finish();
						} else {
							Intent intent = new Intent(mActivity,Login.class);
							intent.putExtra(IntentName.BCARD_CREATE_INTENT, true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);	
							overridePendingTransition(R.anim.left_out, R.anim.left_in);
							finish();
						}
					}
				}
			});
		}
		
		LinearLayout home = (LinearLayout) findViewById(R.id.menu_item_home);
		home.setOnClickListener(this);
		
		LinearLayout bcard = (LinearLayout) findViewById(R.id.menu_item_bcard);
		bcard.setOnClickListener(this);
		
		LinearLayout event = (LinearLayout) findViewById(R.id.menu_item_event);
		// The events row and its separator stay visible only when the host registered an event
		// activity in LibApplication; the user's shortcut events are then listed under it.
		if (LibApplication.getEvent() != null){
			event.setOnClickListener(this);
			initEventShortcut();
		} else {
			ImageView line = (ImageView) findViewById(R.id.menu_item_event_sep);
			line.setVisibility(View.GONE);
			event.setVisibility(View.GONE);
		}
		
		LinearLayout settings = (LinearLayout) findViewById(R.id.menu_item_settings);
		settings.setOnClickListener(this);
	}
	
	/**
	 * Appends one inflated row per shortcut event from EventTable to menu_item_events_content.
	 * Each row opens LibApplication's home-event activity with the event id, but only while the
	 * drawer is open.
	 */
	public void initEventShortcut(){
		LinearLayout eventsContent = (LinearLayout) findViewById(R.id.menu_item_events_content);
		EventTable eventTable = new EventTable();
		ArrayList<Event> eventsList = eventTable.getEventsMyShortcut();
		for (int i = 0; i < eventsList.size();i++){
			final Event event =  eventsList.get(i);
			// The container is passed as parent for layout parameters but not attached, since
			// addView below attaches the row.
			View row = getLayoutInflater().inflate(R.layout.menu_item_event, eventsContent, false);
			CustomTextView text = (CustomTextView) row.findViewById(R.id.menu_item_event_text);
			text.setText(event.getName());
			row.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (!mNav.isClosed()){
						Intent intent = new Intent(mActivity, LibApplication.getHomeEvent());
						intent.putExtra(IntentName.ID, event.getIdEvent());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.left_out, R.anim.left_in);
						finish();
					}
				}
			});
			eventsContent.addView(row);
		}
	}
	
	/**
	 * Handles the four left-menu rows registered in mappingWidgets, acting only while the drawer
	 * is open with its left view showing. Any other view id toggles the left drawer.
	 */
	@Override
	public void onClick(View v) {
		if (!mNav.isClosed()){
			if (mNav.getLeftBehindView().isShown()){
				Intent intent = null;
				
				if (v.getId() == R.id.menu_item_home){
					ClientMetricTable cmt = new ClientMetricTable();
					cmt.insertClientMetric(this, "side_menu", "tap", "Home", "1", null);
					intent = new Intent(mActivity,LibApplication.getHome());
				} else if(v.getId() == R.id.menu_item_bcard){
					ClientMetricTable cmt = new ClientMetricTable();
					cmt.insertClientMetric(this, "side_menu", "tap", "bCard", "1", null);
					// Without auth, the bCard row sends the user to Login with BCARD_INTENT
					// instead of BCardHome.
					if (!ServiceUtils.getAuth(mActivity).equalsIgnoreCase("")){
						intent = new Intent(mActivity,BCardHome.class);
					} else {
						intent = new Intent(mActivity,Login.class);
						intent.putExtra(IntentName.BCARD_INTENT, true);
					}
				} else if(v.getId() == R.id.menu_item_event){
					intent = new Intent(mActivity,LibApplication.getEvent());
				} else if(v.getId() == R.id.menu_item_settings){
					ClientMetricTable cmt = new ClientMetricTable();
					cmt.insertClientMetric(this, "side_menu", "tap", "Settings", "1", null);
					intent = new Intent(mActivity,Settings.class);
				}
				
				
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.left_out, R.anim.left_in);
					finish();
				} else {
					mNav.toggleLeftDrawer();
				}
			}
		}
	}
	
	/**
	 * Replaces the default back handling: only the reverse transition is set, and super is not
	 * called, so back does not finish the activity by itself.
	 */
	@Override
    public void onBackPressed() {
		mActivity.overridePendingTransition(R.anim.right_out, R.anim.right_in);
	}
}
