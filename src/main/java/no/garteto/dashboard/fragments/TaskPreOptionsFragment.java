/*
 * Shows a single-choice list of names for one kind of option, either persons, categories or
 * assignees. Whichever setter was called last decides which list is shown. One of them must be
 * called before onActivityCreated, since renderData switches on that choice. The list is built
 * once, when the activity is created.
 */
package no.garteto.dashboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.R;
import no.garteto.dashboard.model.Category;
import no.garteto.dashboard.model.Person;

public class TaskPreOptionsFragment extends Fragment
{
	private EditText mEditTextSearch;
	private ListView mListView;
	private List<Category> mCategories;
	private List<Person> mPersons;
	private List<Person> mAssignedTo;
	private Category mSelectedCategory;
	private Person mSelectedPerson;
	private Person mAssignedToPerson;
	
	/**
	 * Set only by the three setters, so only PERSONS, CATEGORY or ASSIGNED_TO is ever stored. Null
	 * means no setter was called yet.
	 */
	private FIELDS mSelectedField;
	
	public enum FIELDS
	{
		PERSONS,CATEGORY,ASSIGNED_TO,STATUS,ACTIVITY
	}
	
	public void setPersons(List<Person> persons)
	{
		mSelectedField = FIELDS.PERSONS;
		mPersons = persons;
	}
	
	public void setCategories(List<Category> categories)
	{
		mSelectedField = FIELDS.CATEGORY;
		mCategories = categories;
	}
	
	public void setAssignedTo(List<Person> assignedTo)
	{
		mSelectedField = FIELDS.ASSIGNED_TO;
		mAssignedTo = assignedTo;
	}
	
	public Category getSelectedCategory()
	{
		return mSelectedCategory;
	}
	
	public Person getSelectedPerson()
	{
		return mSelectedPerson;
	}
	
	public Person getSelectedAssignedPerson()
	{
		return mAssignedToPerson;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View view = inflater.inflate(R.layout.fragment_task_add_new_pre_options, null); 	
	    return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);
        initializeComponents();
        renderData();
	}
	
	private void initializeComponents()
	{
		mEditTextSearch = (EditText) getActivity().findViewById(R.id.searchText);
		mListView = (ListView) getActivity().findViewById(R.id.listview);
		
		
	}
	
	private void renderData()
	{
		List<String> allStrings = new ArrayList<String>();		
		// Switching on a null enum throws NullPointerException, so a setter is required first.
		// STATUS and ACTIVITY reach the default case and produce an empty list. The chosen list
		// must also be non-null, or the loop throws.
		switch (mSelectedField) 
		{
			case PERSONS:
			{								
				for (Person p : mPersons)
					allStrings.add(p.getName());
				
				break;
			}
			case CATEGORY:
			{
				for (Category c : mCategories)
					allStrings.add(c.getName());
				
				break;
			}
			
			case ASSIGNED_TO:
			{
				for (Person p: mAssignedTo)
					allStrings.add(p.getName());
				break;
			}

			default:
				break;
		}
		
		// The collected names, in list order, back a plain ArrayAdapter. Single choice mode lets
		// the list keep one item checked.
		String[] allItems = allStrings.toArray(new String[0]);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.status_checked_item,allItems));
		
	}
}
