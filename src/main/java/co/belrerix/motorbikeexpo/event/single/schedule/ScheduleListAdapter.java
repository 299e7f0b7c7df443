/*
 * Builds the rows of an event's schedule list and handles the favourite star on each row. getView
 * fills the title, the start date and hour, an optional sponsor line and the star color. It also
 * sets the photo and note icons, whose layout rules depend on which icons are visible. Tapping the
 * star flips the item's favourite flag, records a metric, writes the new state to the local UGC
 * table and queues an insert or update call. The first toggle gives the item a new UUID, so later
 * toggles queue updates instead.
 */
package co.belrerix.motorbikeexpo.event.single.schedule;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.database.table.PhotoTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.Schedule;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.entities.support.ScheduleSupport;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.DateUtils;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListAdapter extends BaseAdapter {

	Activity ctx;
	ArrayList<Schedule> schedules;
	Event event;

	public ScheduleListAdapter(Activity c, ArrayList<Schedule> v, Event e) {
		this.ctx = c;
		this.schedules = v;
		this.event = e;
	}

	@Override
	public int getCount() {
		return schedules.size();
	}

	@Override
	public Object getItem(int position) {
		return schedules.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are addressed by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// row only tests whether a recycled view was given; the inflated view goes into
		// convertView, which the rest of the method fills and returns.
		final View row = convertView;

		if (null == row) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.schedule_list_item, parent,	false);

			holder = new ViewHolder();

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Views are looked up on every bind, new or recycled, so the holder's references are
		// refreshed each time.
		holder.title = (CustomTextView) convertView.findViewById(R.id.schedule_list_item_title);
		holder.when = (CustomTextView) convertView.findViewById(R.id.schedule_list_item_when);
		holder.editedBy = (CustomTextView) convertView.findViewById(R.id.schedule_list_item_edited_by);
		holder.favourite = (LogoTextView) convertView.findViewById(R.id.schedule_list_item_favourite);
		holder.note = (LogoTextView) convertView.findViewById(R.id.schedule_list_item_note);
		holder.photo = (LogoTextView) convertView.findViewById(R.id.schedule_list_item_photo);
		holder.attachment = (LogoTextView) convertView.findViewById(R.id.schedule_list_item_attachment);

		holder.title.setText(schedules.get(position).getTitle());
		// Both placeholders of the format string come from the same start time, one formatted as a
		// date and one as an hour.
		holder.when.setText(String.format(ctx.getString(R.string.event_schedule_details_when_format), DateUtils.FORMAT_DATE_SCHEDULE.format(schedules.get(position).getStartAt()), DateUtils.FORMAT_HOUR.format(schedules.get(position).getStartAt())));
		
		// A null or empty sponsor clears the line, so a recycled row doesn't keep a previous
		// item's text.
		if(schedules.get(position).getSponsor() != null && !schedules.get(position).getSponsor().equalsIgnoreCase(""))
			holder.editedBy.setText(String.format(ctx.getString(R.string.event_schedule_details_edited_by_format), schedules.get(position).getSponsor()));
		else
			holder.editedBy.setText("");
		
		// Only the value 1 counts as a favourite; any other value shows the off color.
		if (schedules.get(position).getFavourite() == 1)
			holder.favourite.setTextColor(ctx.getResources().getColor(R.color.schedule_list_star_on));
		else
			holder.favourite.setTextColor(ctx.getResources().getColor(R.color.schedule_list_star_off));

		// Final copy so the anonymous listener can reach the holder; position is declared final
		// for the same reason.
		final ViewHolder holder2 = holder;
		holder.favourite.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) { 
				
				// The color is chosen from the state before the flip, so it shows the new state: 1
				// turns off and anything else turns on.
				if(schedules.get(position).getFavourite() == 1)
					holder2.favourite.setTextColor(ctx.getResources().getColor(R.color.partner_list_star_off));
				else
					holder2.favourite.setTextColor(ctx.getResources().getColor(R.color.partner_list_star_on));
				
				// Flips the in-memory flag; everything after this line reads the new value.
				schedules.get(position).setFavourite(	schedules.get(position).getFavourite() == 1 ? 0 : 1);
	
				try {
		 		 	ClientMetricTable clientMetricTable = new ClientMetricTable();
		  			clientMetricTable.insertClientMetric(ctx, "evento: appuntamenti", "marca come preferito", schedules.get(position).getTitle(), "1",
		  					new JSONObject().put("event_id", event.getIdEvent())
		  					.put("event_name", event.getName())
		  					.put("schedule_id", schedules.get(position).getId())
		  					.put("favourite", schedules.get(position).getFavourite() == 1)
		  					.put("schedule_type", schedules.get(position).getScheduleType())
		  					.put("start_date", DateUtils.FORMAT_ISO_8601.format(schedules.get(position).getStartAt())).toString());
		  		} catch (JSONException e) {
		  			e.printStackTrace();
		  		}
			
			 	EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
			 	
			 	// A non-empty favourite id makes the queued call an update carrying that id and
			 	// its revision; otherwise a new id is generated and an insert is queued.
			 	if(schedules.get(position).getIdFavourite() != null && !schedules.get(position).getIdFavourite().equalsIgnoreCase("")){
			 		eventUGCDataTable.setFavourite(event.getIdEvent(), schedules.get(position).getId(), schedules.get(position).getFavourite(), schedules.get(position).getIdFavourite(), null);
					
			 		try {
			 			Queue queue = new Queue();
						
						queue.setIdModule(schedules.get(position).getId());
						queue.setRoot(event.getIdEvent());
						queue.setCall(new JSONObject()
								.put("id", schedules.get(position).getIdFavourite())
								.put("_rev", schedules.get(position).getRevFavourite())
								.put("favorite", schedules.get(position).getFavourite() == 1)
								.toString());
						queue.setMethodName(QueueSupport.UPDATE_FAVOURITE_SCHEDULE);
							
						QueueTable queueTable = new QueueTable();
						queueTable.addQueue(queue);
				
					} catch (JSONException e) {
						e.printStackTrace();
					}
			 	}else{
			 		// Stored on the item after queueing, so the next tap on this row takes the
			 		// update branch.
			 		String id = UUID.randomUUID().toString();
			 		eventUGCDataTable.setFavourite(event.getIdEvent(), schedules.get(position).getId(), schedules.get(position).getFavourite(), id, null);
					
			 		try {
			 			Queue queue = new Queue();
						
						queue.setIdModule(schedules.get(position).getId());
						queue.setRoot(event.getIdEvent());
						queue.setCall(new JSONObject()
								.put("id", id)
								.put("favorite", schedules.get(position).getFavourite() == 1)
								.toString());
						queue.setMethodName(QueueSupport.INSERT_FAVOURITE_SCHEDULE);
							
						QueueTable queueTable = new QueueTable();
						queueTable.addQueue(queue);
				
					} catch (JSONException e) {
						e.printStackTrace();
					}
			 		
			 		schedules.get(position).setIdFavourite(id);
			 	}
			}
		}); 

		// Attachment is hidden on every row, so the checks below against its visibility always see
		// GONE.
		holder.attachment.setVisibility(View.GONE);
		
		PhotoTable photoTable = new PhotoTable();
		// Queries the photo table for each bound row; with at least one photo, the photo icon is
		// pinned to the right edge.
		if(photoTable.getPhotos(ScheduleSupport.TABLE_NAME, schedules.get(position).getId()).size() > 0){
			holder.photo.setVisibility(View.VISIBLE);
			
			if(holder.attachment.getVisibility() == View.GONE){
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.photo.setLayoutParams(params);
			}
		}else{
			holder.photo.setVisibility(View.GONE);
		}
		if(schedules.get(position).getNote() != null && !schedules.get(position).getNote().equalsIgnoreCase("")){
			holder.note.setVisibility(View.VISIBLE);
			
			// New layout params replace any left from a recycled row: the note takes the right
			// edge when it is the only icon, otherwise it sits left of the photo icon.
			if(holder.photo.getVisibility() == View.GONE && holder.attachment.getVisibility() == View.GONE){
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.note.setLayoutParams(params);
			}else{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.LEFT_OF, R.id.schedule_list_item_photo);
				holder.note.setLayoutParams(params);
			}
			
		}else{
			holder.note.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static class ViewHolder {
		CustomTextView title, when, editedBy;
		LogoTextView favourite, note, photo, attachment;
	}

}
