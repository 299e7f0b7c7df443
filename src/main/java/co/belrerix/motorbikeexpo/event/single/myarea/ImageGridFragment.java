/*
 * Shows the photos stored for the current event as a list of thumbnails and opens a tapped photo
 * full size. onCreate loads the event by SingleEventHome.ID, logs a screen-view metric, reads the
 * event's photo interactions into photos, and builds the adapter and an ImageFetcher with its
 * cache. onCreateView binds both to the list. The inner ImageAdapter reads the outer photos field
 * directly, so refilling that list and calling notifyDataSetChanged refreshes the view. The
 * fetcher's pause, early-exit and cache calls follow the scroll state and the fragment lifecycle,
 * and returning from ShowPhoto reloads the photos.
 */
package co.belrerix.motorbikeexpo.event.single.myarea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventTable;
import co.belrerix.lib.database.table.InteractionTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Interaction;
import co.belrerix.lib.entities.support.EventSupport;
import co.belrerix.lib.entities.support.PartnerSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.IntentName;
import co.belrerix.lib.utils.gallery.ImageCache;
import co.belrerix.lib.utils.gallery.ImageFetcher;
import co.belrerix.lib.utils.gallery.RecyclingImageView;
import co.belrerix.motorbikeexpo.R;
import co.belrerix.motorbikeexpo.ShowPhoto;
import co.belrerix.motorbikeexpo.SingleEventHome;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    /**
     * Starts empty so the adapter has a list even when the event or its photos fail to load.
     * onCreate may replace it, and onActivityResult refills it in place.
     */
    ArrayList<Interaction> photos = new ArrayList<Interaction>();
    Event event;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventTable eventTable = new EventTable();
        try {
            // A ParseException is only printed. In that case event stays null, and the metric and
            // photo load below are skipped.
            event = eventTable.getEventDetail(SingleEventHome.ID);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            ClientMetricTable clientMetricTable = new ClientMetricTable();
            if (event != null) clientMetricTable.insertClientMetric(getActivity(), "evento: my area", "visualizzazione schermata", "Gallery", "1",
                    new JSONObject()
                            .put("event_id", event.getIdEvent())
                            .put("event_name", event.getName())
                            .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InteractionTable interactionTable = new InteractionTable();
        try {
            if (event != null) photos = interactionTable.getEventPhotos(event.getIdEvent());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mAdapter = new ImageAdapter(getActivity());

        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), Const.FOLDER_PATH);

        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), Const.getDeviceWidth(getActivity()));
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.gallery, container, false);
        final ListView mListView = (ListView) v.findViewById(R.id.gallery_list);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(true);
                } else {
                    // Idle and touch scrolling both resume loading, so thumbnails skipped during a
                    // fling are fetched once it settles.
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the early-exit flag set in onPause, then redraws so views whose loads were cut
        // short request their images again.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any pause left over from a fling so it does not carry into the next resume.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        // Follows setExitTasksEarly; the cache is only flushed on pause and is closed in
        // onDestroy.
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closeCache is the last call on the fetcher; nothing uses it after onDestroy.
        mImageFetcher.closeCache();
    }

    /**
     * Adapter over the outer photos list. Each row is a RecyclingImageView that the fetcher fills
     * from the photo's interaction value. Positions below mNumColumns would instead get blank
     * spacers as tall as the action bar.
     */
    private class ImageAdapter extends BaseAdapter {

        private final Context mContext;
        /**
         * mItemHeight and mNumColumns start at 0 and nothing in the adapter changes them. With
         * mNumColumns at 0, no position falls in the spacer row.
         */
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private int mActionBarHeight = 0;
        private AbsListView.LayoutParams mImageViewLayoutParams;

        public ImageAdapter(Context context) {
            super();
            mContext = context;
            // Shared params for every thumbnail: full width and 300 pixels tall.
            mImageViewLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 300);


            TypedValue tv = new TypedValue();
            // actionBarSize is a complex dimension, converted to pixels with the display metrics.
            // If the theme does not resolve it, the spacer height stays 0.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }


        }



        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
	        // Ids skip the spacer row. With 3 columns, positions 0 to 2 all get id 0 and position
	        // 5 gets id 2. With 0 columns the id equals the position.
	        return position < mNumColumns ? 0 : position - mNumColumns;
        }

        @Override
        public int getViewTypeCount() {
            /*
            Two types of views, the normal ImageView and the top row of empty views
            Don't forget to account for this in getItemViewType
             */
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            /*
             * The normal ImageView (0) is used for any position that is not
             * in the first row. In the first, we place a blank, empty
             * view (1).
             */
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // First check if this is the top row
            if (position < mNumColumns) {
                if (convertView == null) {
                    convertView = new View(mContext);
                }
                // Set empty view with height of ActionBar
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mActionBarHeight));
                return convertView;
            }

            // Now handle the main ImageView thumbnails
            ImageView imageView;
            if (convertView == null) { // if it's not recycled, instantiate and initialize
                imageView = new RecyclingImageView(mContext);

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(mImageViewLayoutParams);
            } else { // Otherwise re-use the converted view
                // ListView only passes back a view of the same type that getItemViewType gave, so
                // a recycled view here is an ImageView built below.
                imageView = (ImageView) convertView;
            }

            // Reset the layout params if the height differs from mItemHeight
            if (imageView.getLayoutParams().height != mItemHeight) {
                imageView.setLayoutParams(mImageViewLayoutParams);
            }

            // Finally load the image asynchronously into the ImageView, this also takes care of
            // setting a placeholder image while the background thread runs
            mImageFetcher.loadImage(photos.get(position).getInteractionValue(), imageView);
            return imageView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The metric reads event, which onCreate loaded from the database.
        try {
            ClientMetricTable clientMetricTable = new ClientMetricTable();
            clientMetricTable.insertClientMetric(getActivity(), "evento: my area", "visualizzazione foto", "", "1",
                    new JSONObject()
                            .put("event_id", event.getIdEvent())
                            .put("event_name", event.getName())
                            .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pass along full size image info to the viewing activity
        Intent i = new Intent(getActivity(), ShowPhoto.class);
        // The photo path is the same interaction value the thumbnail was loaded from. MODULE and
        // FROM both carry the interaction's module.
        i.putExtra(IntentName.PHOTO_PATH, photos.get(position).getInteractionValue());
        i.putExtra(IntentName.ID, photos.get(position).getInteractionIdModule());
        i.putExtra(IntentName.EVENT, event);
        i.putExtra(IntentName.MODULE, photos.get(position).getInteractionModule());
        i.putExtra(IntentName.FROM, photos.get(position).getInteractionModule());
	    // Title and logo depend on which table the photo belongs to. An event photo shows its
	    // formatted date and time; a schedule or partner photo shows the item name. Any other
	    // module sends neither extra.
	    if(photos.get(position).getInteractionModule().equalsIgnoreCase(EventSupport.TABLE_NAME)){
		    i.putExtra(IntentName.TITLE, DateUtils.formatDateTimeInteractionPhotoByLanguage(
				    photos.get(position).getDateTime()));
		    i.putExtra(IntentName.LOGO, R.string.icon_circle_camera);
	    } else if(photos.get(position).getInteractionModule().equalsIgnoreCase(ScheduleSupport.TABLE_NAME)){
		    i.putExtra(IntentName.TITLE, photos.get(position).getName());
		    i.putExtra(IntentName.LOGO, R.string.icon_circle_schedules);
	    } else if(photos.get(position).getInteractionModule().equalsIgnoreCase(PartnerSupport.TABLE_NAME)){
		    i.putExtra(IntentName.TITLE, photos.get(position).getName());
		    i.putExtra(IntentName.LOGO, R.string.icon_circle_partners);
	    }
        // Request code INTENT_SHOW_PHOTO must match the case in onActivityResult.
        startActivityForResult(i, IntentName.INTENT_SHOW_PHOTO);
        // Sets the slide animation for the activity just started.
        getActivity().overridePendingTransition(R.anim.left_out, R.anim.left_in);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only INTENT_SHOW_PHOTO is handled, and the photos are reloaded whatever resultCode is.
        switch (requestCode) {

            case IntentName.INTENT_SHOW_PHOTO:
                InteractionTable interactionTable = new InteractionTable();
                try {
                    // Clearing and refilling keeps the same list object. If getEventPhotos throws
                    // after the clear, the list stays empty.
                    photos.clear();
                    photos.addAll(interactionTable.getEventPhotos(event.getIdEvent()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Runs even when the reload failed, so the list then shows no photos.
                mAdapter.notifyDataSetChanged();
                break;
        }

    }

}
