/*
 * Renders selection options as rows, each with its name in the given text color over the item's
 * own background color. It reads from the list reference passed in, so the owning activity can
 * swap that list's contents and call notifyDataSetChanged without rebuilding the adapter. Rows are
 * recycled through a tag holder that caches the title and background views.
 */
package co.belrerix.motorbikeexpo.event.single.partner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;

public class PartnerSelectionListAdapter extends BaseAdapter {

    Context ctx;
    ArrayList<PartnerSelectionObject> values;
    String barColor;
    String textColor;

    public PartnerSelectionListAdapter(Context c, ArrayList<PartnerSelectionObject> v, String barColor, String textColor) {
        this.ctx = c;
        this.values = v;
        this.barColor = barColor;
        this.textColor= textColor;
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
        // Every row reports id 0, so callers identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HomeListHolder holder = null;
        View row = convertView;

        // Inflation and view lookup happen only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (null == row) {
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(
                    R.layout.partner_selection_list_item, parent, false);

            holder = new HomeListHolder();
            holder.title = (CustomTextView) row.findViewById(R.id.partner_selection_list_item_title);
			holder.background = (RelativeLayout) row.findViewById(R.id.partner_selection_list_item_background);

            row.setTag(holder);

        } else {
            holder = (HomeListHolder) row.getTag();
        }
        
        holder.title.setText(values.get(position).getName());
		// Color.parseColor throws IllegalArgumentException on a string it can't parse, such as an
		// empty value, so both the text color and each item's color must be valid color strings.
		holder.title.setTextColor(Color.parseColor(textColor));
		holder.title.setBackgroundColor(ctx.getResources().getColor(R.color.white_transparent));
		holder.background.setBackgroundColor(Color.parseColor(values.get(position).getColor()));
        
        return row;
    }

    static class HomeListHolder {
		RelativeLayout background;
		
        CustomTextView title;
    }

}
