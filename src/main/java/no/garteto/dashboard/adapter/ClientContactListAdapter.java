/*
 * Shows each contact as one label holding first and last name, using the layout resource passed to
 * the constructor. The constructor does not call setDatasource, so the list is not sorted and
 * keeps the caller's order.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.Contact;

/**
 * List adapter for client's contacts. Currently, it's used in Client Edit
 * Screen
 */
public class ClientContactListAdapter extends DBArrayAdapter<Contact> {

	private LayoutInflater	mLayoutInflater;
	private int				mLayoutResource;

	public ClientContactListAdapter(Context context, int resource,
			List<Contact> objects) {
		super(context, resource, objects);
		mLayoutResource = resource;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutResource, null);
			viewHolder = new ViewHolder(convertView);
			viewHolder.setPosition(position);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
			// The holder's position has to be updated on reuse, because bindDataItem looks up the
			// contact from the holder's position rather than from the getView argument.
			viewHolder.setPosition(position);
		}

		bindDataItem(viewHolder);
		return convertView;
	}

	private void bindDataItem(ViewHolder viewHolder) {

		Contact contact = getItem(viewHolder.getPosition());
		viewHolder.getViewById(TextView.class, R.id.labelContact).setText(
				contact.getFirstName() + " " + contact.getLastName());
	}

}
