/*
 * Shows a list that mixes section headers and deviations, where each DeviationListViewEntry is
 * either a header or wraps a Deviation. The constructor sorts the entries through setDatasource,
 * so their natural order decides where headers fall among the deviations. getView inflates a
 * header layout or an item layout for each entry, and taps on deviation rows go to an optional
 * listener.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.Deviation;
import no.garteto.dashboard.model.DeviationListViewEntry;

/**
 * Customized arrayAdapter. Responsible for show deviations to screen
 */
public class DeviationListAdapter extends DBArrayAdapter<DeviationListViewEntry> {

	private LayoutInflater	mInflater;
	private Context			mContext;

	public DeviationListAdapter(Context context,
			List<DeviationListViewEntry> objects) {
		super(context, 0, objects);
		setDatasource(objects);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Listener for event when a deviation is selected.
	 */
	public interface OnItemSelected {
		void onSelected(Deviation deviation);
	}

	/**
	 * Listener for event when a deviation is selected.
	 */
	private OnItemSelected	mOnItemSelected;

	public void setOnItemSelectedListener(OnItemSelected mOnItemSelectedListener) {
		this.mOnItemSelected = mOnItemSelectedListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		final DeviationListViewEntry entry = getItem(position);
		// A null entry, or an entry that is neither a header nor holds a deviation, returns
		// convertView as it came in.
		if (entry != null) {

			// This is the header title
			if (entry.isSectionHeader()) {
				v = mInflater.inflate(R.layout.deviation_list_header_item, null);
				TextView headerTextView = (TextView) v.findViewById(R.id.headerTextView);
				if (entry.getHeaderTitle() != null) {
					headerTextView.setText(entry.getHeaderTitle());
				}
			}
			else if (entry.getDeviation() != null) {
				
				v = mInflater.inflate(R.layout.deviation_list_item, null);
				
				final Deviation deviation = entry.getDeviation();
				TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
				titleTextView.setText(deviation.getTitle());
				
				TextView detailsTextView = (TextView) v.findViewById(R.id.detailTextView);
				// The details line shows the location when it is set, otherwise the immediate
				// action. When both are null, the text view keeps its layout default.
				if (deviation.getLocation() != null) {
					detailsTextView.setText(deviation.getLocation());
				}
				else if (deviation.getImmediateAction() != null) {
					detailsTextView.setText(deviation.getImmediateAction());
				}
				
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemSelected != null) {
							mOnItemSelected.onSelected(entry.getDeviation());
						}
					}
				});
			}
		}
		return v;
	}
}
