/*
 * Renders Notification items as rows with an icon glyph and a message, and counts unread entries.
 * Each row's glyph, colors and text are chosen from the notification's type. The two business-card
 * types show the sender followed by a fixed localized line. The two communication types show the
 * notification's own message. Read notifications are drawn with a font loaded from assets, while
 * unread ones keep the layout's typeface.
 */
package co.belrerix.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.belrerix.lib.R;
import co.belrerix.lib.entities.Notification;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.LogoTextView;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {

    int by;
    Context ctx;
    ArrayList<Notification> objects;

    public NotificationListAdapter(Context ctx, ArrayList<Notification> objects) {
        this.ctx = ctx;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Notification getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ctx must be an Activity, since the inflater is taken from it through a cast; a plain
        // Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
        View row = inflater.inflate(R.layout.notifications_item, parent, false);
        CustomTextView text = (CustomTextView) row.findViewById(R.id.notification_item_text);
        LogoTextView logo = (LogoTextView) row.findViewById(R.id.notification_item_logo);
        // The type is compared against four values ignoring case, so it must be non-null; any
        // other value leaves the logo and text as the layout defines them.
        if (objects.get(position).getType().equalsIgnoreCase(
                "bcard_received")) {
            logo.setText(R.string.icon_received);
            logo.setTextColor(ctx.getResources().getColor(
                    R.color.bcard_tabSelected));
            // The sender goes on the first line and the fixed received message on the second.
            text.setText(objects.get(position).getFrom()
                    + "\n"
                    + ctx.getString(R.string.notification_bcard_received));
            text.setTextColor(ctx.getResources().getColor(
                    R.color.notification_text));
        } else if (objects.get(position).getType()
                .equalsIgnoreCase("bcard_updated")) {
            logo.setText(R.string.icon_received);
            logo.setTextColor(ctx.getResources().getColor(
                    R.color.bcard_tabSelected));
            text.setText(objects.get(position).getFrom()
                    + "\n"
                    + ctx.getString(R.string.notification_bcard_updated));
            text.setTextColor(ctx.getResources().getColor(
                    R.color.notification_text));
        } else if (objects.get(position).getType()
                .equalsIgnoreCase("event_communication")) {
            logo.setText(R.string.icon_events);
            logo.setTextColor(ctx.getResources().getColor(
                    R.color.event_tabSelected));
            text.setText(objects.get(position).getMessage());
            text.setTextColor(ctx.getResources().getColor(
                    R.color.notification_text));
        } else if (objects.get(position).getType()
                .equalsIgnoreCase("generic_communication")) {
            logo.setText(R.string.icon_interact);
            logo.setTextColor(ctx.getResources().getColor(
                    R.color.belrerix_logo));
            text.setText(objects.get(position).getMessage());
            text.setTextColor(ctx.getResources().getColor(
                    R.color.notification_text));
        }
        if (objects.get(position).isRead()) {
            // The font is loaded from the asset file again on each call, for every read row.
            Typeface face = Typeface.createFromAsset(ctx.getAssets(),
                    "DINRg___.ttf");
            text.setTypeface(face);
        }
        return row;
    }


    public int getNotRead() {
        int count = 0;
        // Counts entries whose read flag is false; e.g. three items with one read gives 2.
        for (int i = 0; i < objects.size(); i++) {
            if (!objects.get(i).isRead())
                count++;
        }
        return count;
    }

}
