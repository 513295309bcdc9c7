/*
 * Home screen with six section buttons that swap the host activity's content_frame. Each click
 * first clears the LayoutConfig toolbar flags, then sets only those the chosen section needs, and
 * replaces the frame with that section's fragment. Some sections also get their static paging
 * state reset. Finally the host's options menu is invalidated so the action bar can reflect the
 * new flags. onResume restores the app title, and onCreate hands MainActivity an add-button
 * callback that only logs.
 */
package no.garteto.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import no.garteto.dashboard.fragments.HandbookFragment;
import no.garteto.dashboard.utils.CommonUtils;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    static HomeFragment newInstance() {
        HomeFragment f = new HomeFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is handed to a static setter on MainActivity and only writes a log line
        // when invoked.
        MainActivity.setAddNewButtonCallBack(new AddNewCallback() {

            @Override
            public void onAddButtonPressed() {
                CommonUtils.logInfo(TAG, ">> onAddButtonPressed()");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs at error level on every resume.
        CommonUtils.logError(TAG, "homeFragment onResume()");
        // The cast requires the host activity to be an ActionBarActivity.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All six buttons route to this fragment's onClick, which branches on the view id.
        View v = inflater.inflate(R.layout.activity_home, container, false);
        ((Button) v.findViewById(R.id.home_clients_button)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.home_qms_button)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.home_handbook_button)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.home_tasks_button)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.home_timesheet_button)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.home_news_button)).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {

        // Reset the fields since we may change content frame
        LayoutConfig.sShouldShowAddButton = false;
        LayoutConfig.sShouldShowRefreshButton = false;
        LayoutConfig.sShouldShowSettingButton = false;

        // All flags are cleared above, so after this switch only the chosen section's flags are
        // true.
        switch (v.getId()) {
            case R.id.home_clients_button:
                LayoutConfig.sShouldShowRefreshButton = true;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new ClientListFragment()).commit();
                // The transaction is committed asynchronously, so setting sPage to 1 just after
                // commit still happens before the new list fragment starts.
                ClientListFragment.sPage = 1;
                break;

            case R.id.home_qms_button:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new DeviationsFragment()).commit();
                break;

            case R.id.home_handbook_button:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new HandbookFragment()).commit();
                break;

            case R.id.home_tasks_button:
                LayoutConfig.sShouldShowAddButton = true;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new TasksFragment()).commit();
                break;

            case R.id.home_timesheet_button:
                LayoutConfig.sShouldShowAddButton = true;
                // Resets the timesheet to offset 0 before the fragment is created, so it opens on
                // week offset zero rather than the last one viewed.
                TimesheetFragment.sWeekOffset = 0;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new TimesheetFragment()).commit();
                break;

            case R.id.home_news_button:
                LayoutConfig.sShouldShowRefreshButton = true;
                LayoutConfig.sShouldShowSettingButton = true;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new NewsFragment()).commit();
                break;

            // An unknown id leaves all three flags false but still refreshes the menu below.
            default:
                break;

        }

        // Asks the host to rebuild its options menu, so the action bar reflects the flags set in
        // this click.
        getActivity().supportInvalidateOptionsMenu();
    }
}
