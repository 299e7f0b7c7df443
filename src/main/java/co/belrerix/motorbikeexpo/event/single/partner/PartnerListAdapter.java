/*
 * Adapts a list of Partner objects to rows with a name, a group colour, a favourite star and note
 * and photo markers, plus alphabetical fast-scroll sections. The adapter works on its own partners
 * list: the constructor copies the given data, and getCount, getItem and getView read only that
 * list. The mutators edit or replace the list on the main thread and then call
 * notifyDataSetChanged. swapCursor builds the letter map and sorted section array that the
 * SectionIndexer methods read, so sections reflect the list only as of the last swapCursor call.
 * Tapping a star flips the partner's favourite flag, logs a metric, saves it locally and queues a
 * server call.
 */
package co.belrerix.motorbikeexpo.event.single.partner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import co.belrerix.lib.database.table.ClientMetricTable;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Event;
import co.belrerix.lib.entities.Partner;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.utils.CustomTextView;
import co.belrerix.lib.utils.LogoTextView;
import co.belrerix.motorbikeexpo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerListAdapter extends ArrayAdapter<Partner> implements SectionIndexer {

	ArrayList<Partner> partners;
	Activity ctx;

	/**
	 * Maps each upper-cased initial to the index of the first partner whose name starts with it.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Sorted keys of alphaIndexer. Both stay null until swapCursor runs, so the section methods
	 * need it called first.
	 */
	String[] sections;

	Event event;

	public PartnerListAdapter(Activity ctx, ArrayList<Partner> data, Event event) {
		super(ctx, R.layout.partner_list_item, data);
		this.ctx = ctx;
		this.partners = new ArrayList<Partner>();
		this.partners.addAll(data);
		this.event = event;
	}

	/**
	 * Rebuilds the section data from the current order of partners. For names Ant, Axe, Bee the
	 * map holds A→0 and B→2, and sections becomes [A, B]. Only the first index of each letter is
	 * kept.
	 */
	public void swapCursor() {

		alphaIndexer = new HashMap<String, Integer>();
		int size = partners.size();

		for (int x = 0; x < size; x++) {
			String ch = partners.get(x).getName().substring(0, 1);
			// Upper-casing with the device locale puts lower- and upper-case initials in the same
			// section.
			ch = ch.toUpperCase(Locale.getDefault());

			if (!alphaIndexer.containsKey(ch))
				alphaIndexer.put(ch, x);
		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);

	}

	public void clearData() {
		ThreadPreconditions.checkOnMainThread();
		partners.clear();
		notifyDataSetChanged();
	}

	public void update(ArrayList<Partner> data) {
		ThreadPreconditions.checkOnMainThread();
		// Unlike the constructor, this keeps the caller's list itself instead of a copy, so
		// changes the caller makes to it also change this adapter's rows.
		this.partners = data;

		notifyDataSetChanged();
	}

	public void updateItem(int pos, Partner data) {
		ThreadPreconditions.checkOnMainThread();

		// Removing and then re-inserting at pos replaces that item in place; pos must be a valid
		// index.
		partners.remove(pos).getId();
		partners.add(pos, data);

		notifyDataSetChanged();
	}

	public void add(List<Partner> data) {
		ThreadPreconditions.checkOnMainThread();
		partners.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return partners.size();
	}

	@Override
	public Partner getItem(int position) {
		return partners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		RelativeLayout background;
		CustomTextView name;
		LogoTextView favourite;
		LogoTextView note;
		LogoTextView photo;
		LogoTextView attachment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			final LayoutInflater layoutInflater = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = layoutInflater.inflate(R.layout.partner_list_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.name = (CustomTextView) convertView.findViewById(R.id.partner_list_item_name);
			viewHolder.favourite = (LogoTextView) convertView.findViewById(R.id.partner_list_item_favourite);
			viewHolder.note = (LogoTextView) convertView.findViewById(R.id.partner_list_item_note);
			viewHolder.photo = (LogoTextView) convertView.findViewById(R.id.partner_list_item_photo);
			viewHolder.attachment = (LogoTextView) convertView.findViewById(R.id.partner_list_item_attachment);
			viewHolder.background = (RelativeLayout) convertView.findViewById(R.id.partner_list_item_background);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(partners.get(position).getName());

		// The partner's group colour takes priority; otherwise the event's link colour is used.
		// Both are strings parsed by Color.parseColor, such as "#FF0000".
		if (partners.get(position).getPartnerGroupColor() != null) {
			viewHolder.background.setBackgroundColor(Color.parseColor(partners.get(position).getPartnerGroupColor()));
		} else {
			viewHolder.background.setBackgroundColor(Color.parseColor(event.getPageLinkColor()));
		}

		if (partners.get(position).getFavourite() == 1) {
			viewHolder.favourite.setTextColor(ctx.getResources().getColor(R.color.partner_list_star_on));
		} else {
			viewHolder.favourite.setTextColor(ctx.getResources().getColor(R.color.partner_list_star_off));
		}
		// A new listener is set on every bind, so it captures this call's position and holder. It
		// sets the star colour from the old flag, which already matches the state after the flip
		// below.
		viewHolder.favourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (partners.get(position).getFavourite() == 1) {
					viewHolder.favourite.setTextColor(ctx.getResources().getColor(R.color.partner_list_star_off));
				} else {
					viewHolder.favourite.setTextColor(ctx.getResources().getColor(R.color.partner_list_star_on));
				}

				// Turns 1 into 0 and any other value into 1.
				partners.get(position).setFavourite(partners.get(position).getFavourite() == 1 ? 0 : 1);
				try {
					ClientMetricTable clientMetricTable = new ClientMetricTable();
					clientMetricTable.insertClientMetric(ctx, "evento: espositori", "marca come preferito", partners.get(position).getName(), "1",
							new JSONObject().put("event_id", event.getIdEvent()).put("event_name", event.getName()).put("partner_id", partners.get(position).getId())
									.put("favourite", partners.get(position).getFavourite() == 1).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
				// With a stored favourite id, the local record is updated and an UPDATE call is
				// queued with that id and its revision. Otherwise a new UUID becomes the record id
				// and an INSERT call is queued.
				if (partners.get(position).getIdFavourite() != null && !partners.get(position).getIdFavourite().equalsIgnoreCase("")) {
					eventUGCDataTable.setFavourite(event.getIdEvent(), partners.get(position).getId(), partners.get(position).getFavourite(), partners.get(position).getIdFavourite(),
							null);
					Queue queue;
					try {
						queue = new Queue();
						queue.setIdModule(partners.get(position).getId());
						queue.setRoot(event.getIdEvent());
						queue.setCall(new JSONObject().put("id", partners.get(position).getIdFavourite()).put("_rev", partners.get(position).getRevFavourite())
								.put("favorite", partners.get(position).getFavourite() == 1).toString());
						queue.setMethodName(QueueSupport.UPDATE_FAVOURITE_PARTNER);
						QueueTable queueTable = new QueueTable();
						queueTable.addQueue(queue);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					String id = UUID.randomUUID().toString();
					eventUGCDataTable.setFavourite(event.getIdEvent(), partners.get(position).getId(), partners.get(position).getFavourite(), id, null);
					Queue queue;
					try {
						queue = new Queue();
						queue.setIdModule(partners.get(position).getId());
						queue.setRoot(event.getIdEvent());
						queue.setCall(new JSONObject().put("id", id).put("favorite", partners.get(position).getFavourite() == 1).toString());
						queue.setMethodName(QueueSupport.INSERT_FAVOURITE_PARTNER);
						QueueTable queueTable = new QueueTable();
						queueTable.addQueue(queue);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Storing the new id sends this partner's next toggle down the update branch.
					partners.get(position).setIdFavourite(id);
				}

			}
		});

		// The attachment marker is hidden on every row, whatever the data.
		viewHolder.attachment.setVisibility(View.GONE);
		// The photo marker shows only when the partner has at least one photo.
		if (partners.get(position).getPhotoCount() > 0) {
			viewHolder.photo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.photo.setVisibility(View.GONE);
		}

		// The note marker shows only for a non-null, non-empty note.
		if (partners.get(position).getNote() != null && !partners.get(position).getNote().equalsIgnoreCase("")) {
			viewHolder.note.setVisibility(View.VISIBLE);
		} else {
			viewHolder.note.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// A section past the last index returns position 0 instead of going out of range; a valid
		// section returns the first position stored for its letter.
		int maxSize = sections.length - 1;
		return section > maxSize ? 0 : alphaIndexer.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		int sectionIndex = 0;
		int delta = Integer.MAX_VALUE;
		for (int i = 0; i < sections.length; i++) {
			int pos = alphaIndexer.get(sections[i]);
			if (pos == position) {
				sectionIndex = i;
				break;
			}
			if (pos < position) {
				if (position - pos < delta) {
					sectionIndex = i;
					delta = position - pos;
				}
			}
		}
		return sectionIndex;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

}
