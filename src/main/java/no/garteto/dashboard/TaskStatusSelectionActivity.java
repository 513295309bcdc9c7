/*
 * Lists the status names from Task.getTaskStatuses in a single-choice list, in the order the
 * statuses come back. The Cancel and Done buttons share one click listener, which tells them apart
 * by view id.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.garteto.dashboard.model.Task;
import no.garteto.dashboard.model.TaskStatus;

public class TaskStatusSelectionActivity extends BaseFragmentActivity {
	private ListView mListview;
	private Button mButtonCancel;
	private Button mButtonDone;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes before the
		// layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_status_selection);
		initializeComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initializeComponents() {
		mListview = (ListView) findViewById(R.id.statusListView);
		mButtonCancel = (Button) findViewById(R.id.btnCancel);
		mButtonDone = (Button) findViewById(R.id.btnDone);
		mButtonCancel.setOnClickListener(mOnButtonClickListener);
		mButtonDone.setOnClickListener(mOnButtonClickListener);

		List<String> allStatuses = new ArrayList<String>();
		for (TaskStatus ts : Task.getTaskStatuses()) {
			allStatuses.add(ts.getStatus());
		}
		
		// The ArrayAdapter below takes a plain array, so the names are copied into one.
		String[] items = allStatuses.toArray(new String[]{});

		// Single-choice mode lets at most one status stay checked, using the checkable item
		// layout.
		mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListview.setAdapter(new ArrayAdapter<String>(this,
				R.layout.status_checked_item, items));
	}

	private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancel:
				break;

			case R.id.btnDone:
				break;

			default:
				break;
			}
		}
	};
}
