/*
 * Lists documents and folders, each with a matching icon and its title, and reports taps to an
 * OnDocumentClick listener. Rows are recycled through ViewHolder objects stored as view tags. The
 * holder's position is set on every bind and read again at click time, so a reused row reports the
 * document it currently shows.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.R;
import no.np.dashboardhandbook.models.Document;

public class DocumentListAdapter extends DBArrayAdapter<Document> {

	private LayoutInflater	mLayoutInflater;
	private int				mLayoutResource;
	private OnDocumentClick mOnDocumentClick;

	public DocumentListAdapter(Context context, int resource, List<Document> objects) {
		super(context, resource, objects);

		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutResource = resource;
	}

	public void setOnDocumentSelectListener(OnDocumentClick listener) {

		this.mOnDocumentClick = listener;
	}

	/**
	 * The merged list goes through setDatasource, which sorts it, so appended documents are placed
	 * by natural order rather than at the end. The constructor does not sort, so the first append
	 * may also reorder the initial items.
	 */
	public void appendDocuments(List<Document> documents) {

		List<Document> alldocuments = new ArrayList<Document>();
		alldocuments.addAll(getDataSource());
		alldocuments.addAll(documents);
		setDatasource(alldocuments);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutResource, null, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
			final ViewHolder fViewHolder = viewHolder;
			// Attached only when the row is first created. It looks up the document by the
			// holder's position when tapped instead of capturing one document.
			viewHolder.getBaseView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mOnDocumentClick != null) {
						mOnDocumentClick.onClick(getItem(fViewHolder.getPosition()));
					}
				}
			});
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setPosition(position);
		inflateData(viewHolder, convertView);
		return convertView;
	}

	private void inflateData(ViewHolder viewHolder, View convertView) {

		final Document document = getItem(viewHolder.getPosition());
		if (document.isFolder()) {
			viewHolder.getViewById(ImageView.class, R.id.documentIcon).setBackgroundResource(
					R.drawable.icon_book);
		}
		else{
			viewHolder.getViewById(ImageView.class, R.id.documentIcon).setBackgroundResource(
					R.drawable.icon_document);
		}
		viewHolder.getViewById(TextView.class, R.id.contentTextview).setText(document.getTitle());
	}

	public interface OnDocumentClick {
		void onClick(Document document);
	}

}
