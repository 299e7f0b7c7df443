/*
 * Turns the ObjectHelper items of the schedule picker (dates or thematic areas) into list rows
 * showing each item's visual value. It holds the caller's list by reference, so in-place changes
 * show after notifyDataSetChanged. A holder kept in each row's tag lets recycled rows skip view
 * lookups.
 */
package co.belrerix.motorbikeexpo.event.single.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import co.belrerix.lib.adapter.ObjectHelper;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;

public class ScheduleSelectionListAdapter extends BaseAdapter {
	Context ctx;
	/**
	 * The same list instance the activity mutates, never a copy.
	 */
	ArrayList<ObjectHelper> values;
	/**
	 * Only textColor is used when drawing; barColor is stored but never read.
	 */
	String barColor, textColor;

	public ScheduleSelectionListAdapter(Context ctx, ArrayList<ObjectHelper> values, String barColor, String textColor) {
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		HomeListHolder holder = null;

		// A row is inflated only when there is no recycled view; reused rows get their holder back
		// from the tag.
		if (row == null) {
			LayoutInflater inflater = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(R.layout.schedule_selection_list_item, parent, false);
			holder = new HomeListHolder();
			holder.title = (CustomTextView) row.findViewById(R.id.schedule_selection_list_item_title);
			holder.background = (RelativeLayout) row.findViewById(R.id.schedule_selection_list_item_background);
			row.setTag(holder);
		}
		else {
			holder = (HomeListHolder) row.getTag();
		}

		holder.title.setText(values.get(position).getVisualValue());
		// Color.parseColor throws IllegalArgumentException if the event's color string is not in a
		// form such as "#RRGGBB".
		holder.title.setTextColor(Color.parseColor(textColor));
		holder.title.setBackgroundColor(ctx.getResources().getColor(R.color.white_transparent));
		holder.background.setBackgroundColor(Color.parseColor(textColor));

		return row;
	}

	static class HomeListHolder {
		CustomTextView title;
		RelativeLayout background;
	}
}
