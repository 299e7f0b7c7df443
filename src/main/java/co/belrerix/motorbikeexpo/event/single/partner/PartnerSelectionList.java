/*
 * Shows a two-level menu for filtering an event's exhibitors and opens PartnerList with the chosen
 * filter. onCreate reads the Event from the intent, records a client metric, loads the background
 * image, fills the shared values list with the top-level search options and wires the click
 * handler. Tapping an option does one of three things: it opens the full list, swaps values in
 * place for a merceology sub-list, or opens PartnerList with a WHERE fragment built from the
 * tapped item. whereClause keeps the sub-list's column between clicks and is saved and restored
 * across recreation. onBackPressed returns from the sub-list to the top level.
 */
package co.belrerix.motorbikeexpo.event.single.partner;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.belrerix.lib.BaseActivity;
import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.support.StandSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.ImageResizer;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.utils.table.PartnerSearchUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerSelectionList extends BaseActivity {
	
	ListView listView;
	PartnerSelectionListAdapter adapter;
	private ImageFetcher mImageFetcher;
	
	/**
	 * Event passed in the intent; it supplies the colors, the tracking payloads and the extras
	 * forwarded to PartnerList.
	 */
	Event event;
	/**
	 * Separate record loaded by the ID_EVENT string extra, used here only for its background image
	 * URL.
	 */
	Event eventImage;
	String selectedValue;
	PartnerSearchUtils partnerSearchUtils;
	/**
	 * Top-level options; this class never changes this list, only copies it into values and
	 * compares values against it.
	 */
	ArrayList<PartnerSelectionObject> searchValues;
	/**
	 * The list the adapter displays, refilled in place so the adapter's reference to it stays
	 * valid.
	 */
	ArrayList<PartnerSelectionObject> values = new ArrayList<PartnerSelectionObject>();
	
	/**
	 * Column for the active sub-list: empty at the top level or before opening the full list, and
	 * C.id after choosing merceology. It is combined with the tapped value when a sub-list item is
	 * chosen.
	 */
	String whereClause = "";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.partner_selection_list);
        
        // Every later step dereferences event, so this activity needs the EVENT extra;
        // getSerializableExtra returns null when it is missing.
        event = (Event) getIntent().getSerializableExtra(IntentName.EVENT);
        
        //TRACKING
     	try {
     		ClientMetricTable clientMetricTable = new ClientMetricTable();
  			clientMetricTable.insertClientMetric(this, "evento", "visualizzazione schermata", "Espositori", "1", 
  					new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).toString());

  		} catch (JSONException e) {
  			e.printStackTrace();
  		}
     	
     	EventTable eventTable = new EventTable();
		eventImage = eventTable.getEventUsefulInformation(getIntent().getStringExtra(IntentName.ID_EVENT));
        
        partnerSearchUtils = new PartnerSearchUtils();
        searchValues = partnerSearchUtils.getPartnerSearch(this, event.getPageLinkColor());
        
        //inizializzo l'image fetcher
    	 // Creo il gestore delle immagini
    	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Const.FOLDER_PATH);
     	cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
     	mImageFetcher = new ImageFetcher(this, Const.getDeviceWidth(this));
     	mImageFetcher.setLoadingImage(R.drawable.icon_empty);
     	mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        
        RecyclingImageView background = (RecyclingImageView) findViewById(R.id.partner_list_selection_background);
        
        //setto l'immagine di background (o con quella caricata o con una di default)
        if(eventImage.getInfoBackgroundImage() != null && !eventImage.getInfoBackgroundImage().equalsIgnoreCase("")){
        	mImageFetcher.loadImage(eventImage.getInfoBackgroundImage(), background);
        }else{
        	background.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(getResources(), R.drawable.event_image_7, Const.getDeviceWidth(this), Const.getDeviceHeight(this), null));
        }
		
        
        
        // Only the clause is restored; values is reset to the top-level options just below, so
        // after recreation the list starts from the first level.
        if(savedInstanceState!=null){
        	whereClause = savedInstanceState.getString(IntentName.WHERE_CLAUSE);
        }
        
        mappingWidgets(R.string.event_partner_title, event.getPageIconColor(), event.getPageBackgroundColor(), null);
        
        
        values.clear();
        
        values.addAll(searchValues);
		
		listView = (ListView) findViewById(R.id.partner_selection_list_list);
		// Set before adapter is assigned at the end of onCreate; no click can arrive before then,
		// so the listener sees the created adapter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// values holding every top-level option means the first level is showing;
				// containsAll relies on PartnerSelectionObject equality, and an empty searchValues
				// makes this true for any list.
				if(values.containsAll(searchValues)){
					
					// Options are told apart by comparing their displayed name with string
					// resources, so changing either text changes which branch runs.
					if(values.get(position).getName().equals(getString(R.string.search_partner))){
						// Clears any filter, and no WHERE_CLAUSE extra is attached for this
						// choice.
						whereClause = "";
						Intent i = new Intent(PartnerSelectionList.this, PartnerList.class);
						i.putExtra(IntentName.EVENT, event);
						i.putExtra(IntentName.ID_EVENT, event.getIdEvent());
						startActivity(i);
						overridePendingTransition(R.anim.left_out, R.anim.left_in);
					}else if(values.get(position).getName().equals(getString(R.string.search_partner_merceology))){
						// Remembers the column and the chosen label, then replaces the visible
						// items in place with merceology entries and refreshes, so the next tap
						// goes through the outer else branch.
						whereClause = "C.id";
						selectedValue = values.get(position).getName();
						values.clear();
						values.addAll(partnerSearchUtils.getPartnerMerceology(event.getTextColor()));
						adapter.notifyDataSetChanged();
					}else{
						// Any other top-level item filters directly on its id: id 7 gives the
						// extra G.id = '7', since sqlEscapeString wraps the value in single quotes
						// and doubles embedded quotes.
						try {
			     		 	ClientMetricTable clientMetricTable = new ClientMetricTable();
			      			clientMetricTable.insertClientMetric(PartnerSelectionList.this, "evento: espositori", "filtra", values.get(position).getName(), "1",
			      					new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).put("filter", values.get(position).getValue()).toString());
			      		} catch (JSONException e) {
			      			e.printStackTrace();
			      		}
						Intent i = new Intent(PartnerSelectionList.this, PartnerList.class);
						i.putExtra(IntentName.EVENT, event);
						i.putExtra(IntentName.ID_EVENT, event.getIdEvent());
						i.putExtra(IntentName.WHERE_CLAUSE, "G.id = "+DatabaseUtils.sqlEscapeString(String.valueOf(values.get(position).getId())));
						startActivity(i);
						overridePendingTransition(R.anim.left_out, R.anim.left_in);
					}
				}else{
					// Sub-list tap: the metric label is the parent option kept in selectedValue,
					// and the payload's filter is the tapped item's name.
					try {
		     		 	ClientMetricTable clientMetricTable = new ClientMetricTable();
		      			clientMetricTable.insertClientMetric(PartnerSelectionList.this, "evento: espositori", "filtra", selectedValue, "1",
		      					new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).put("filter", values.get(position).getName()).toString());
		      		} catch (JSONException e) {
		      			e.printStackTrace();
		      		}
					Intent i = new Intent(PartnerSelectionList.this, PartnerList.class);
					i.putExtra(IntentName.EVENT, event);
					i.putExtra(IntentName.ID_EVENT, event.getIdEvent());
					// With an empty clause the intent carries no filter. The S. name column gets a
					// prefix match, so value B gives LIKE 'B%'; any other column uses equality, so
					// C.id with value 3 gives C.id = '3'.
					if(!whereClause.equalsIgnoreCase("")){	
						if(whereClause.equalsIgnoreCase("S."+StandSupport.NAME))
                    		i.putExtra(IntentName.WHERE_CLAUSE, whereClause+" LIKE "+DatabaseUtils.sqlEscapeString(values.get(position).getValue()+"%"));
                    	else
                    		i.putExtra(IntentName.WHERE_CLAUSE, whereClause+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(values.get(position).getValue())));
					}
					startActivity(i);
					overridePendingTransition(R.anim.left_out, R.anim.left_in);
				}
			}
		});
        
        // The adapter keeps this same values list, which is why the changes above are followed by
        // notifyDataSetChanged instead of building a new adapter.
        adapter = new PartnerSelectionListAdapter(getApplicationContext(), values, event.getBarColor(), event.getPageLinkColor());
		listView.setAdapter(adapter);
		
		LogoTextView back = (LogoTextView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
      
        // Saved so onCreate can restore the active column after the activity is recreated.
        outState.putString(IntentName.WHERE_CLAUSE, whereClause);
    }


	@Override
	public void onBackPressed() {		
		super.onBackPressed();
		
		// Checks run in order: an open drawer is toggled first, then a sub-list returns to the
		// top-level options, and only at the top level is finish called.
		if(!mNav.isClosed())
			mNav.toggleRightDrawer();
		else if(!values.containsAll(searchValues)){
			values.clear();
			values.addAll(searchValues);
			adapter.notifyDataSetChanged();
		}else{
			finish();
		}
		
	}

}
