/*
 * Feeds the pavilion list of UsefulInformationPlan with one row per Pavillion, showing its name.
 * It keeps the given list by reference and reuses rows through a holder kept in each row's tag.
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

import co.belrerix.lib.entities.Pavillion;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;

public class UsefulInformationPlanListAdapter extends BaseAdapter {

	Context ctx;
	ArrayList<Pavillion> values;
	static class HomeListHolder {
		RelativeLayout background;
		CustomTextView title;
	}
	
	String textColor, barColor;
	
	/**
	 * The third argument is stored as barColor and the fourth as textColor; UsefulInformationPlan
	 * passes the same link color for both.
	 */
	public UsefulInformationPlanListAdapter(Context ctx, ArrayList<Pavillion> values, String barColor, String textColor) {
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

		// New rows are inflated from the home item layout and their views cached in a holder;
		// recycled rows read the holder from the tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
			row = inflater.inflate(R.layout.useful_information_home_item, parent, false);

			holder = new HomeListHolder();
			holder.title = (CustomTextView) row.findViewById(R.id.useful_information_home_item_title);
			holder.background = (RelativeLayout) row.findViewById(R.id.useful_information_home_item_background);
			row.setTag(holder);
		} else
			holder = (HomeListHolder) row.getTag();

		// The title text and the row background both take textColor, while the title background
		// uses the fixed white_transparent resource color. Color.parseColor throws on a string it
		// cannot parse.
		holder.title.setText(values.get(position).getName());
		holder.title.setTextColor(Color.parseColor(textColor));
		holder.title.setBackgroundColor(ctx.getResources().getColor(R.color.white_transparent));
		holder.background.setBackgroundColor(Color.parseColor(textColor));

		return row;
	}
}
