/*
 * Shows Project items as rows with the customer name and project name, and reports a tapped
 * project through OnItemSelected. getView always inflates project_list_item, so the resource 0
 * handed to the parent is never used for rows.
 */
package no.garteto.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.Project;

public class ProjectListAdapter extends DBArrayAdapter<Project> {

	private LayoutInflater mInflater;
	private Context mContext;
	private OnItemSelected mOnItemSelected;
	public ProjectListAdapter(Context context, List<Project> projects) {
		super(context, 0, projects);
		setDatasource(projects);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnItemSelectedListener(OnItemSelected listener) {
		mOnItemSelected = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final Project project = getItem(position);
        // When getItem returns null, the given convertView is returned as it came in.
        if (project != null) {
            // A new row is inflated on every call, and convertView is not reused. Each row's
            // listener captures its project directly instead of looking up a position at click
            // time.
            v = mInflater.inflate(R.layout.project_list_item, null);
            TextView ownerNameTextView = (TextView) v.findViewById(R.id.ownerNameTextView);
            ownerNameTextView.setText(project.getCustomerName());
            TextView projectNameTextView = (TextView) v.findViewById(R.id.projectNameTextView);
            projectNameTextView.setText(project.getName());
            v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnItemSelected != null) {
						mOnItemSelected.onSelected(project);
					}
				}
			});
        }
        return v;
    }
	
	public static interface OnItemSelected {
		public void onSelected(Project project);
	}
}
