/*
 * Turns Page objects into list rows showing each title, with the text and the row background both
 * in the event's link color. Rows are inflated through the Activity's own inflater, so the context
 * passed in must be an Activity. A holder in each row's tag caches the title and background views
 * for recycled rows.
 */
package co.belrerix.motorbikeexpo.event.single.usefulinformation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import co.belrerix.lib.entities.Page;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;

public class UsefulInformationListAdapter extends BaseAdapter {
	Context ctx;
	ArrayList<Page> values;
	/**
	 * Only textColor is used when drawing; barColor is stored but never read.
	 */
	String barColor, textColor;

	public UsefulInformationListAdapter(Context ctx, ArrayList<Page> values, String barColor, String textColor) {
		this.ctx = ctx;
		this.values = values;
		this.barColor = barColor;
		this.textColor = textColor;
	}

	public int getCount() {
		return values.size();
	}

	public Object getItem(int position) {
		return values.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		HomeListHolder holder = null;

		// A row is inflated only when there is no recycled view; the cast to Activity throws
		// ClassCastException for any other context.
		if (row == null) {
			LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
			row = inflater.inflate(R.layout.useful_information_home_item, parent, false);
			holder = new HomeListHolder();
			holder.title = (CustomTextView) row.findViewById(R.id.useful_information_home_item_title);
			holder.background = (RelativeLayout) row.findViewById(R.id.useful_information_home_item_background);
			row.setTag(holder);
		}
		else {
			holder = (HomeListHolder) row.getTag();
		}

		holder.title.setText(values.get(position).getTitle());
		// Color.parseColor throws IllegalArgumentException if the color string cannot be parsed.
		holder.title.setTextColor(Color.parseColor(textColor));
		holder.background.setBackgroundColor(Color.parseColor(textColor));
		return row;
	}

	static class HomeListHolder {
		CustomTextView title;
		RelativeLayout background;
	}
}
