/*
 * Lists Person entries as selectable rows, each with a round image, a display name, an optional
 * company and a checkbox; the checked state lives on each Person, not in the views. Tapping a
 * row's background flips its checkbox. The checkbox listener then writes the new state back to the
 * Person and recolors the row. The static BCardCreateSendNotify.checkUncheck control is kept in
 * step: it is cleared whenever a row is unchecked or drawn unchecked, and ifAllIsChecked sets it
 * only when every Person is checked. selectAll and uncheckAll change only the Person flags, so
 * rows show the change once getView runs again.
 */
package co.belrerix.lib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import co.belrerix.lib.R;
import co.belrerix.lib.businesscard.BCardCreateSendNotify;
import co.belrerix.lib.entities.Person;
import co.belrerix.lib.utils.CircularImageView;
import co.belrerix.lib.utils.Const;
import co.belrerix.lib.utils.CustomTextView;

import java.util.ArrayList;

public class BCardCreateSendNotifyListAdapter extends BaseAdapter {

	ArrayList<Person> values;
	Activity ctx;

	public BCardCreateSendNotifyListAdapter(Activity ctx,
			ArrayList<Person> values) {
		this.ctx = ctx;
		this.values = values;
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
		// Every row reports the same id 0, so ids cannot tell items apart.
		return 0;
	}

	public void selectAll() {
		for (int i = 0; i < values.size(); i++) {
			values.get(i).setChecked(true);
		}
	}

	public void uncheckAll() {
		for (int i = 0; i < values.size(); i++) {
			values.get(i).setChecked(false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ctx.getLayoutInflater();
		// A fresh row is inflated on every call and convertView is ignored, so the listeners set
		// below always belong to this position's row.
		View row = inflater.inflate(R.layout.bcard_create_send_notify_item,
				parent, false);
		final CustomTextView name = (CustomTextView) row
				.findViewById(R.id.bcard_create_send_notify_item_name);
		final CustomTextView company = (CustomTextView) row
				.findViewById(R.id.bcard_create_send_notify_item_company);
		CircularImageView image = (CircularImageView) row
				.findViewById(R.id.bcard_create_send_notify_item_image);
		image.setup("#CCCCCC", values.get(position).getImage());
		image.setBorderWidth(Const.dp2px(ctx, 3));
		final CheckBox check = (CheckBox) row
				.findViewById(R.id.bcard_create_send_notify_item_check);
		final RelativeLayout background = (RelativeLayout) row
				.findViewById(R.id.bcard_create_send_notify_item_background);

		// Both parts must be non-empty to show a full name; e.g. name Ana with a null surname
		// shows the email instead.
		if (validateField(values.get(position).getName())
				&& validateField(values.get(position).getSurname())) {
			name.setText(values.get(position).getName() + " "
					+ values.get(position).getSurname());
		} else {
			name.setText(values.get(position).getEmail());
		}

		if (validateField(values.get(position).getCompany())) {
			company.setText(values.get(position).getCompany());
			company.setVisibility(View.VISIBLE);
		} else {
			company.setVisibility(View.GONE);
		}
		// The box is set before its listener is attached, so restoring the saved state does not
		// fire onCheckedChanged.
		check.setChecked(values.get(position).isChecked());
		if (check.isChecked()) {
			background.setBackgroundColor(ctx.getResources().getColor(
					R.color.bcard_send_check));
		} else {
			background.setBackgroundColor(ctx.getResources().getColor(
					R.color.white));
			// Any row drawn unchecked means not all people are checked, so the shared control is
			// cleared.
			BCardCreateSendNotify.checkUncheck.setChecked(false);
		}
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					background.setBackgroundColor(ctx.getResources().getColor(
							R.color.bcard_send_check));
					values.get(position).setChecked(true);
					ifAllIsChecked();
				} else {
					values.get(position).setChecked(false);
					background.setBackgroundColor(ctx.getResources().getColor(
							R.color.white));
					BCardCreateSendNotify.checkUncheck.setChecked(false);

				}

			}
		});

		// Taps on the row body only flip the box; the box's own listener then updates the Person
		// and the row color.
		background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check.isChecked()) {
					check.setChecked(false);
				} else {
					check.setChecked(true);
				}

			}
		});
		return row;
	}

	boolean validateField(String field) {
		// Only null and the empty string fail; a blank value such as a single space passes.
		return (field != null && !field.equalsIgnoreCase("")) ? true : false;
	}

	public void ifAllIsChecked() {
		boolean result = true;
		// An empty list leaves result true, so checkUncheck is set checked when there are no
		// people at all.
		for (int i = 0; i < values.size(); i++) {
			if (!values.get(i).isChecked())
				result = false;
		}
		BCardCreateSendNotify.checkUncheck.setChecked(result);
	}

}
