/*
 * Feeds the group-filter list of UsefulInformationMap with one row per ObjectHelper in the list it
 * is given. It keeps that list by reference, so the activity's in-place changes appear after
 * notifyDataSetChanged. Rows reuse a view holder stored in each row's tag.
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

import co.belrerix.lib.adapter.ObjectHelper;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;

public class UsefulInformationMapGroupListAdapter extends BaseAdapter {

	Context ctx;
	ArrayList<ObjectHelper> values;
	static class HomeListHolder {
		RelativeLayout background;
		LogoTextView check;
		CustomTextView title;
	}

	String textColor, barColor;

	/**
	 * The third argument is stored as barColor and the fourth as textColor. UsefulInformationMap
	 * passes the event's text color third and its bar color fourth.
	 */
	public UsefulInformationMapGroupListAdapter(Context ctx, ArrayList<ObjectHelper> values, String barColor, String textColor) {
		this.ctx = ctx;
		this.values = values;
		this.barColor = barColor;
		this.textColor = textColor;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		HomeListHolder holder;

		// New rows are inflated and their child views cached in a holder; recycled rows take the
		// holder back from the tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
			row = inflater.inflate(R.layout.useful_information_map_item, parent, false);

			holder = new HomeListHolder();
			holder.title = (CustomTextView) row.findViewById(R.id.useful_information_map_item_title);
			holder.background = (RelativeLayout) row.findViewById(R.id.useful_information_map_item_background);
			holder.check = (LogoTextView) row.findViewById(R.id.useful_information_map_item_check);
			row.setTag(holder);
		} else
			holder = (HomeListHolder) row.getTag();

		holder.title.setText(values.get(position).getVisualValue());
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
		// colors must be valid color strings.
		holder.title.setTextColor(Color.parseColor(barColor));
		holder.title.setBackgroundColor(Color.parseColor(textColor));
		holder.background.setBackgroundColor(Color.parseColor(barColor));
		// The toggle row is matched by its text and has its check mark hidden. A checked group's
		// mark takes barColor. An unchecked mark takes textColor, the same color as its own
		// background.
		if (values.get(position).getVisualValue().equalsIgnoreCase(ctx.getString(R.string.useful_information_map_option)))
			holder.check.setVisibility(View.GONE);
		else
			holder.check.setVisibility(View.VISIBLE);
		if (values.get(position).isChecked())
			holder.check.setTextColor(Color.parseColor(barColor));
		else
			holder.check.setTextColor(Color.parseColor(textColor));
		holder.check.setBackgroundColor(Color.parseColor(textColor));

		return row;
	}
}
