/*
 * Lists clients with name, address and website, and when hasMoreItem is set turns the final row
 * into a tap-to-load-more cell. Rows are recycled through convertView, so every bind sets the
 * visibility of both the content view and the load-more view, and replaces the row's click
 * listener. setTotalItems and setHasMoreItem only change fields, and they take effect the next
 * time rows are bound.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.Client;
import no.garteto.dashboard.utils.StringUtil;

public class ClientArrayAdapter extends DBArrayAdapter<Client> {

	private Context	mContext;
	/**
	 * Shown as the second number in the load-more cell's count.
	 */
	private int totalItems = 0;
	private boolean hasMoreItem = false;

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public void setHasMoreItem(boolean hasMoreItem) {
		this.hasMoreItem = hasMoreItem;
	}

	private final LayoutInflater	mInflater;

	public ClientArrayAdapter(Context context, ArrayList<Client> objects) {
		super(context, 0, objects);
		this.setDatasource(objects);
		this.mContext = context;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private OnItemSelected mOnItemSelectedListener;

	public void setOnItemSelectedListener(
			OnItemSelected mOnItemSelectedListener) {
		this.mOnItemSelectedListener = mOnItemSelectedListener;
	}

	public interface OnItemSelected {
		void onSelected(Client client);

		void onLoadMoreSelected();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Client item = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_client_cell, parent,
					false);
		}

		View clientContentView = convertView
				.findViewById(R.id.clientContentView);

		TextView loadmoreTextView = (TextView) convertView
				.findViewById(R.id.loadMoreTextView);

		// With hasMoreItem set, the last list element is not drawn as a client; its row shows the
		// load-more text and a count that leaves out the placeholder position. For example, 21
		// elements and totalItems of 150 give "(20/150)".
		if (hasMoreItem && position == getCount() - 1) {

			clientContentView.setVisibility(View.GONE);
			loadmoreTextView.setVisibility(View.VISIBLE);
			loadmoreTextView
					.setText(mContext.getString(R.string.label_tap_to_load_more)
							+ " \n "
							+ "("
							+ (getCount() - 1)
							+ "/"
							+ totalItems
							+ ")");
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemSelectedListener != null) {
						mOnItemSelectedListener.onLoadMoreSelected();
					}

				}
			});

		} else {

			clientContentView.setVisibility(View.VISIBLE);
			loadmoreTextView.setVisibility(View.GONE);

			// Here you bind the data from the items to the elements, like
			// TextView, ImageView...
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.list_client_title);
			titleTextView.setText(item.getName());

			// The street part is followed by ", " only when it is not a null JSON string;
			// otherwise the line starts with the postcode. The result is "street, postcode city"
			// or just "postcode city".
			String fullAddress = item.getAddress().getAddress();
			if (!StringUtil.isNullJSONString(fullAddress)) {
				fullAddress += ", ";
			} else {
				fullAddress = "";
			}
			fullAddress += item.getAddress().getPostCode() + " "
					+ item.getAddress().getCity();

			TextView addressTextView = (TextView) convertView
					.findViewById(R.id.list_client_address);
			addressTextView.setText(fullAddress);

			TextView websiteTextView = (TextView) convertView
					.findViewById(R.id.list_client_website);
			websiteTextView.setText(item.getWebsite());

			// Set on every bind, so a recycled row that was the load-more cell now reports this
			// client instead.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemSelectedListener != null) {
						mOnItemSelectedListener.onSelected(item);
					}

				}
			});
		}
		return convertView;
	}

}
