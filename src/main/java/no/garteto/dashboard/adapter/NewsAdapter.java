/*
 * Binds Article items to rows that show the title and ingress, and lets the list be narrowed by a
 * case-insensitive title search. getView inflates a row only when no recycled view is given,
 * attaches a click listener that passes the article to OnArticleSelected, and rebinds the row on
 * every call. getFilter searches a snapshot of the articles taken on the first search after
 * setDatasource. It publishes matches through the parent's setDatasource, so that snapshot
 * survives.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.Article;
import no.garteto.dashboard.utils.CommonUtils;

public class NewsAdapter extends DBArrayAdapter<Article> implements Filterable{

	private Context mContext;
	private LayoutInflater mInflater;
	private int mLayoutResource;
	private OnArticleSelected mOnArticleSelected;
	private List<Article> mOriginalDatasource;

	public NewsAdapter(Context context, int textViewResourceId, List<Article> objects) {
		super(context, textViewResourceId, objects);
		setDatasource(objects);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutResource = textViewResourceId;
	}
	
	/**
	 * Shows newly loaded articles, which later searches filter.
	 */
	@Override
	public void setDatasource(List<Article> datasource) {
		// Clearing the snapshot makes the next performFiltering copy the freshly set articles
		// instead of searching the old ones.
		mOriginalDatasource = null;
		super.setDatasource(datasource);
	}

	public void setOnArticleSelected(OnArticleSelected listener) {
		mOnArticleSelected = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView == null) {
			convertView = mInflater.inflate(mLayoutResource, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
			// The listener is attached only when the row is inflated, so it reads the position
			// from the holder at click time. Because setPosition runs on every getView, a recycled
			// row reports the article it currently shows.
			final ViewHolder trickyViewHolder = viewHolder;
			viewHolder.getBaseView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnArticleSelected != null) {
						mOnArticleSelected.onSelected(getItem(trickyViewHolder.getPosition()));
						CommonUtils.logError("adapter", "select article");
					}
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.setPosition(position);
		renderData(viewHolder);
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Calls the parent directly. Going through this class's setDatasource would null
				// the snapshot, and the next search would then copy and narrow only the filtered
				// list.
				NewsAdapter.super.setDatasource((List<Article>) results.values);
			}
			
			// Android runs performFiltering on a worker thread and then publishResults on the UI
			// thread.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				CommonUtils.logError("filter with ", ">> " + constraint.toString());
				// The snapshot is taken on the first filter after the articles are set. Every
				// later filter searches this copy, so narrowing never compounds on an already
				// filtered list.
				if(mOriginalDatasource == null) {
					mOriginalDatasource = new ArrayList<Article>();
					mOriginalDatasource.addAll(getDataSource());
				}
				FilterResults results = new FilterResults();
				String title;
				// A null or empty constraint publishes the whole snapshot, restoring every
				// article. Otherwise both sides are lowercased, so "oslo" keeps "Weather in Oslo",
				// and articles with a null or empty title never match.
				if(!TextUtils.isEmpty(constraint)) {
					List<Article> articles = new ArrayList<Article>();
					String c = constraint.toString().toLowerCase();
					for(int i=0; i<mOriginalDatasource.size(); i++) {
						title = mOriginalDatasource.get(i).getTitle();
						if(!TextUtils.isEmpty(title) && title.toLowerCase().contains(c)) {
							articles.add(mOriginalDatasource.get(i));
						}
					}
					results.count = articles.size();
					results.values = articles;
				} else {
					results.count = mOriginalDatasource.size();
					results.values = mOriginalDatasource;
				}
				return results;
			}
		};
		return filter;
	}
 
	private void renderData(ViewHolder viewHolder){
		Article article = getItem(viewHolder.getPosition());
		viewHolder.getViewById(TextView.class, R.id.titleTextview).setText(article.getTitle());
		viewHolder.getViewById(TextView.class, R.id.briefContentTextview).setText(article.getIngress());
	}
	
	public static interface OnArticleSelected {
		public void onSelected(Article article);
	}
}
