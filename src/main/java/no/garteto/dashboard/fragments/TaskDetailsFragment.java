/*
 * Shows the fields of a single Task and opens the status selection screen when the status row is
 * tapped. setData must supply the task before onActivityCreated, which looks up the labels, sets
 * the action bar's home button and logo, and then renders. renderData reads the task's
 * organization, priority and category without null checks, so each must be non-null or it throws
 * NullPointerException.
 */
package no.garteto.dashboard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.garteto.dashboard.R;
import no.garteto.dashboard.TaskStatusSelectionActivity;
import no.garteto.dashboard.model.Category;
import no.garteto.dashboard.model.Priority;
import no.garteto.dashboard.model.Task;
import no.garteto.dashboard.model.TaskStatus;

public class TaskDetailsFragment extends Fragment 
{
	private TextView mTextViewOrganization;
	private TextView mTextViewTitle;
	private TextView mTextViewDescription;
	private TextView mTextViewCategory;
	private TextView mTextviewPriority;
	private TextView mTextViewStatus;
	private Task mTask;
	private View mStatusView;
	private ActionBar mActionBar;
	
	/**
	 * Package-private, so only classes in this package can create the fragment this way.
	 */
	static TaskDetailsFragment newInstance()
	{
		return new TaskDetailsFragment();
	}
	
	public void setData(Task task)
	{
		mTask = task; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View view = inflater.inflate(R.layout.fragment_task_details, null); 	
	    return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);
        
        initializeComponents();
        setupActionBar();
        // This must run after initializeComponents, because it writes into the labels that method
        // looks up.
        renderData();
	}
	
	private void initializeComponents()
	{
		mTextViewOrganization = (TextView) getActivity().findViewById(R.id.labelOrganizationName);
		mTextViewTitle = (TextView) getActivity().findViewById(R.id.labelTitle);
		mTextViewDescription = (TextView) getActivity().findViewById(R.id.labelDescription);
		mTextViewCategory = (TextView) getActivity().findViewById(R.id.labelCategory);
		mTextviewPriority = (TextView) getActivity().findViewById(R.id.labelpriority);
		mTextViewStatus = (TextView) getActivity().findViewById(R.id.labelStatus);
		
	}
	
	private void renderData()
	{
		mTextViewOrganization.setText(mTask.getOrganization().getName());
		mTextViewTitle.setText(mTask.getTitle());
		Priority priority = mTask.getPriority();
		mTextviewPriority.setText(priority.getPriority());
		mTextViewDescription.setText(mTask.getDescription());
		mTextViewStatus.setText( mTask.getStatusText());
		
		Category category = mTask.getCategory();
		mTextViewCategory.setText(category.getName());
		
		// The status row is looked up here, not in initializeComponents, and gets its click
		// listener only once the data is rendered.
		mStatusView = getActivity().findViewById(R.id.group3);
		mStatusView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				openTaskStatusSelectionScreen(mTask.getTaskStatus());				
			}
		});
	}
	
	private void setupActionBar()
	{
		mActionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setLogo(R.drawable.ic_action_previous_item);
	}
	
	private void openTaskStatusSelectionScreen(TaskStatus status)
	{
		// The intent carries no extras, and the activity is started without waiting for a result.
		Intent intent = new Intent(getActivity(),TaskStatusSelectionActivity.class);		
		startActivity(intent);
	}
}
