/*
 * Drives one task form for both creating and editing a task. In create mode it registers a save
 * callback with AddNewTaskFragmentActivity, fills start and end with today's date and sets the
 * status to the one with id 1. In edit mode it copies TaskDetailActivity.sTask into the fields and
 * registers with TaskDetailActivity instead. Each picker field swaps in an options fragment on the
 * back stack, and the host's accept callback stores the choice in a member field that onResume
 * then shows. Saving validates the form, builds mTaskObject and posts it with DoMissionPost.
 * setIsEditing must be called before the fragment's activity is created, because
 * initializeComponents reads the flag.
 */
package no.garteto.dashboard.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import no.garteto.dashboard.AcceptCallback;
import no.garteto.dashboard.AddNewTaskFragmentActivity;
import no.garteto.dashboard.R;
import no.garteto.dashboard.SaveCallback;
import no.garteto.dashboard.TaskDetailActivity;
import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Activity;
import no.garteto.dashboard.model.Category;
import no.garteto.dashboard.model.Organization;
import no.garteto.dashboard.model.Person;
import no.garteto.dashboard.model.Priority;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.model.Task;
import no.garteto.dashboard.model.TaskStatus;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionPost;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewTaskFragment extends Fragment {
    /**
     * Serves both as the log tag and as the tag of every options fragment this class puts into
     * content_frame.
     */
    public static final String ADD_TASK_FRAGMENT1_TAG = AddNewTaskFragment.class.getSimpleName();
    /**
     * START_TIME_ID, END_TIME_ID and DUE_TIME_ID tell the one shared date dialog which field to
     * write to, through mCurrentSelectedDialog.
     */
    private static final int START_TIME_ID = 1;
    private static final int END_TIME_ID = 2;
    private static final int DUE_TIME_ID = 3;

    private TextView mTextViewPerson;
    private TextView mTextViewCategory;
    private TextView mTextViewOrganization;
    private TextView mTextViewAssignedTo;
    private TextView mTextViewPriority;
    private TextView mTextViewDescription;
    private TextView mTextViewTitle;
    private TextView mTextViewStatus;
    private TextView mTextViewActivity;
    private TextView mTextViewStartTime;
    private TextView mTextViewEndTime;
    private TextView mTextViewDueTime;
    /**
     * The request body; the same object is reused for every save on this instance, so a key put by
     * an earlier save stays unless a later save overwrites it.
     */
    public JSONObject mTaskObject = new JSONObject();
    private int mCurrentSelectedDialog;
    /**
     * Picks the host activity that gets the callbacks and decides whether a save calls addTask or
     * edit.
     */
    private boolean mIsEditing = false;
    /**
     * The selection fields live on the fragment instance, not the view, so they keep their values
     * while an options fragment replaces this one and the view is rebuilt on return.
     */
    private Person mSelectedPerson;
    private Person mAssignedToPerson;
    private Category mSelectedCategory;
    private Priority mPriority;
    private Organization mOrganization;
    private Activity mActivity;
    private TaskStatus mTaskStatus;
    /**
     * Set only in create mode, to the task status whose id is 1.
     */
    private TaskStatus mDefaultTaskStatus;
    private DatePickerDialog mDatepickerDialog;
    /**
     * Only year, month and day are set from the dialog; the time of day stays the one captured
     * when the Calendar was created.
     */
    private Calendar mStartTime = Calendar.getInstance();
    private Calendar mEndTime = Calendar.getInstance();
    private Calendar mDueTime = Calendar.getInstance();
    /**
     * Captured once when the fragment is created; it supplies the prefilled start and end text and
     * the date each dialog opens on.
     */
    private Calendar now = Calendar.getInstance();

    public static AddNewTaskFragment newInstance() {
        return new AddNewTaskFragment();
    }

    /**
     * Takes effect only if called before onActivityCreated, which is when initializeComponents
     * branches on it.
     */
    public void setIsEditing(boolean isEditing) {
        mIsEditing = isEditing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the container is not used and nothing is attached here.
        return inflater.inflate(R.layout.fragment_add_new_task_1, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through getActivity().findViewById, so this must run after the
        // fragment view is attached; it runs again each time the view is rebuilt after a
        // back-stack pop.
        initializeComponents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The person accept callback sets mSelectedPerson and mOrganization together, so the
        // organization text is refreshed whenever a person is shown.
        if (mSelectedPerson != null) {
            mTextViewPerson.setText(mSelectedPerson.getName());
            mTextViewOrganization.setText(mOrganization.getName());
        }
        if (mSelectedCategory != null) {
            mTextViewCategory.setText(mSelectedCategory.getDisplayName());
        }
        if (mAssignedToPerson != null) {
            mTextViewAssignedTo.setText(mAssignedToPerson.getName());
        } else {
            mTextViewAssignedTo.setText("");
        }
        if (mPriority != null) {
            mTextViewPriority.setText(mPriority.getPriority());
        }
        if (mTaskStatus != null) {
            mTextViewStatus.setText(mTaskStatus.getDisplayName());
        }
        if (mActivity != null) {
            mTextViewActivity.setText(mActivity.getDisplayName());
        }
    }

    /**
     * Binds the views, then branches on mIsEditing: create mode registers addTask as the save
     * action and prefills the form, while edit mode loads the task and registers edit. After that
     * it builds the shared date dialog and sends every clickable field to mOnClickListener.
     */
    private void initializeComponents() {
        mTextViewPerson = (TextView) getActivity().findViewById(R.id.textPerson);
        mTextViewCategory = (TextView) getActivity().findViewById(R.id.textCategory);
        mTextViewOrganization = (TextView) getActivity().findViewById(R.id.textOrganization);
        mTextViewAssignedTo = (TextView) getActivity().findViewById(R.id.textAssignedTo);
        mTextViewPriority = (TextView) getActivity().findViewById(R.id.textPriority);
        mTextViewTitle = (TextView) getActivity().findViewById(R.id.textTitle);
        mTextViewDescription = (TextView) getActivity().findViewById(R.id.textDescription);
        mTextViewStatus = (TextView) getActivity().findViewById(R.id.textStatus);
        mTextViewActivity = (TextView) getActivity().findViewById(R.id.textActivity);
        mTextViewStartTime = (TextView) getActivity().findViewById(R.id.textStartTime);
        mTextViewEndTime = (TextView) getActivity().findViewById(R.id.textEndtime);
        mTextViewDueTime = (TextView) getActivity().findViewById(R.id.textDue);
        if (!mIsEditing) {
            AddNewTaskFragmentActivity.setSaveCallback(new SaveCallback() {

                @Override
                public void onSave() {
                    if (validateData()) {
                        addTask();
                    }
                }
            });
            // Asks the host to rebuild its options menu after the save callback is registered.
            getActivity().supportInvalidateOptionsMenu();

            // Start and end both get today's date as text; the due field is left empty unless a
            // date is picked.
            String nowValue = DateTimeUtil.toString(now.getTime());
            mTextViewStartTime.setText(nowValue);
            mTextViewEndTime.setText(nowValue);
            // If more than one status had id 1, the last one in the list would win.
            for (TaskStatus status : Task.getTaskStatuses()) {
                if (status.getId() == 1) {
                    mDefaultTaskStatus = status;
                }
            }
            // The null check keeps a status the user already picked when this runs again after
            // returning from an options screen.
            if (mTaskStatus == null && mDefaultTaskStatus != null) {
                mTextViewStatus.setText(mDefaultTaskStatus.getStatus());
                mTaskStatus = mDefaultTaskStatus;
            }
        } else {
            // Loads the task before the save callback is registered; loadData dereferences sTask
            // directly, so it must be set by then.
            loadData(TaskDetailActivity.sTask);
            TaskDetailActivity.setSaveCallback(new SaveCallback() {
                @Override
                public void onSave() {
                    if (validateData()) {
                        edit();
                    }
                }
            });
        }

        // A single dialog serves all three date fields, and mCurrentSelectedDialog chooses the
        // target when a date is set. monthOfYear is zero-based, the same as Calendar.MONTH, so it
        // is stored unchanged.
        mDatepickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // When no date field has been clicked, mCurrentSelectedDialog is 0 and no case
                // matches, so a set date changes nothing.
                switch (mCurrentSelectedDialog) {
                    case START_TIME_ID:
                        mStartTime.set(Calendar.YEAR, year);
                        mStartTime.set(Calendar.MONTH, monthOfYear);
                        mStartTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mTextViewStartTime.setText(DateTimeUtil.toString(mStartTime.getTime()));
                        break;
                    case END_TIME_ID:
                        mEndTime.set(Calendar.YEAR, year);
                        mEndTime.set(Calendar.MONTH, monthOfYear);
                        mEndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mTextViewEndTime.setText(DateTimeUtil.toString(mEndTime.getTime()));
                        break;
                    case DUE_TIME_ID:
                        mDueTime.set(Calendar.YEAR, year);
                        mDueTime.set(Calendar.MONTH, monthOfYear);
                        mDueTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mTextViewDueTime.setText(DateTimeUtil.toString(mDueTime.getTime()));
                        break;
                }
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));

        mTextViewPerson.setOnClickListener(mOnClickListener);
        mTextViewCategory.setOnClickListener(mOnClickListener);
        mTextViewAssignedTo.setOnClickListener(mOnClickListener);
        mTextViewPriority.setOnClickListener(mOnClickListener);
        mTextViewStatus.setOnClickListener(mOnClickListener);
        mTextViewActivity.setOnClickListener(mOnClickListener);
        mTextViewStartTime.setOnClickListener(mOnClickListener);
        mTextViewEndTime.setOnClickListener(mOnClickListener);
        mTextViewDueTime.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each id maps to one action: the choice fields open their options fragment, and the
            // three date fields open the shared dialog.
            switch (v.getId()) {
                case R.id.textPerson:
                    loadPersonOptions();
                    break;
                case R.id.textCategory:
                    loadCategoryOption();
                    break;
                case R.id.textAssignedTo:
                    loadAssignedToOption();
                    break;
                case R.id.textStatus:
                    loadStatusOptions();
                    break;
                case R.id.textPriority:
                    loadPriorityOption();
                    break;
                case R.id.textActivity:
                    loadActivityOptions();
                    break;
                case R.id.textStartTime:
                    // The dialog is always reset to the captured "now" date, not to the date
                    // already shown in the field.
                    mCurrentSelectedDialog = START_TIME_ID;
                    mDatepickerDialog.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    mDatepickerDialog.show();
                    break;
                case R.id.textEndtime:
                    mCurrentSelectedDialog = END_TIME_ID;
                    mDatepickerDialog.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    mDatepickerDialog.show();
                    break;
                case R.id.textDue:
                    mCurrentSelectedDialog = DUE_TIME_ID;
                    mDatepickerDialog.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    mDatepickerDialog.show();
                    break;
            }
        }
    };

    /**
     * Load person options fragment
     */
    private void loadPersonOptions() {
        // Flags the host to show its accept menu item while the options fragment is visible.
        AddNewTaskFragmentActivity.sShouldShowAcceptMenu = true;
        final AddTaskPreOptionsPersonFragment fragment = AddTaskPreOptionsPersonFragment
                .newInstance();
        // On accept, the chosen person is stored and an Organization is built from that person's
        // organization id and name, so mOrganization always follows the latest person. Popping the
        // back stack brings this fragment back, and onResume then shows both names.
        AcceptCallback acceptCallback = new AcceptCallback() {
            @Override
            public void onAcceptButtonPressed() {
                mSelectedPerson = fragment.getSelectedPerson();
                mOrganization = new Organization(mSelectedPerson.getOrganizationId(), mSelectedPerson.getOrganizationName());
                getActivity().getSupportFragmentManager().popBackStack();
            }
        };
        // The accept callback goes to the same host activity that holds the save callback for the
        // current mode.
        if (mIsEditing) {
            TaskDetailActivity.setAcceptCallback(acceptCallback);
        } else {
            AddNewTaskFragmentActivity.setAcceptCallback(acceptCallback);
        }

        // Replacing content_frame and adding the step to the back stack lets popBackStack in the
        // accept callback return to this form.
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_frame, fragment, ADD_TASK_FRAGMENT1_TAG);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Load category options fragment
     */
    private void loadCategoryOption() {
        AddNewTaskFragmentActivity.sShouldShowAcceptMenu = true;
        final AddTaskPreOptionsCategoryFragment fragment = AddTaskPreOptionsCategoryFragment
                .newInstance();
        AcceptCallback acceptCallback = new AcceptCallback() {
            @Override
            public void onAcceptButtonPressed() {
                mSelectedCategory = fragment.getSelectedCategory();
                // Popping first and clearing the assignee afterwards still works, because the
                // fields are read only when onResume runs later.
                getActivity().getSupportFragmentManager().popBackStack();
                // reset the assignee, as the available assignees depend on
                // the category
                mAssignedToPerson = null;
            }
        };
        if (mIsEditing) {
            TaskDetailActivity.setAcceptCallback(acceptCallback);
        } else {
            AddNewTaskFragmentActivity.setAcceptCallback(acceptCallback);
        }

        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_frame, fragment, ADD_TASK_FRAGMENT1_TAG);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Load assigned-to options fragment
     */
    private void loadAssignedToOption() {
        // An assignee can only be picked once a category is set, because the assignee list is
        // given the category id.
        if (mSelectedCategory == null) {
            Toast.makeText(getActivity(), getString(R.string.msg_please_choose_a_category),
                    Toast.LENGTH_SHORT).show();
        } else {
            AddNewTaskFragmentActivity.sShouldShowAcceptMenu = true;
            final AddTaskPreOptionsAssignedToFragment fragment = AddTaskPreOptionsAssignedToFragment
                    .newInstance();
            // The category id is handed to the assignee fragment before it is shown.
            fragment.setCategoryId(mSelectedCategory.getCategoryId());
            AcceptCallback acceptCallback = new AcceptCallback() {
                @Override
                public void onAcceptButtonPressed() {
                    mAssignedToPerson = fragment.getSelectedPerson();
                    getActivity().getSupportFragmentManager().popBackStack();
                }

            };
            if (mIsEditing) {
                TaskDetailActivity.setAcceptCallback(acceptCallback);
            } else {
                AddNewTaskFragmentActivity.setAcceptCallback(acceptCallback);
            }

            FragmentTransaction trans = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            trans.replace(R.id.content_frame, fragment, ADD_TASK_FRAGMENT1_TAG);
            trans.addToBackStack(null);
            trans.commit();
        }
    }

    /**
     * Load status options fragment
     */
    private void loadStatusOptions() {
        AddNewTaskFragmentActivity.sShouldShowAcceptMenu = true;
        final AddTaskPreOptionsStatusFragment fragment = AddTaskPreOptionsStatusFragment
                .newInstance();
        AcceptCallback acceptCallback = new AcceptCallback() {
            @Override
            public void onAcceptButtonPressed() {
                // The picked status replaces the default or loaded one, and onResume shows its
                // display name.
                mTaskStatus = fragment.getTaskStatus();
                getActivity().getSupportFragmentManager().popBackStack();

            }
        };
        if (mIsEditing) {
            TaskDetailActivity.setAcceptCallback(acceptCallback);
        } else {
            AddNewTaskFragmentActivity.setAcceptCallback(acceptCallback);
        }

        FragmentTransaction trans = getActivity().getSupportFragmentManager()
                .beginTransaction();
        trans.replace(R.id.content_frame, fragment, ADD_TASK_FRAGMENT1_TAG);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Load activity options
     */
    private void loadActivityOptions() {
        AddNewTaskFragmentActivity.sShouldShowAcceptMenu = true;
        final AddTaskPreOptionsActivityFragment fragment = AddTaskPreOptionsActivityFragment.newInstance();
        AcceptCallback acceptCallback = new AcceptCallback() {
            @Override
            public void onAcceptButtonPressed() {
                // Stores the chosen activity; edit sends its id without a null check, and addTask
                // sends it only when it is set.
                mActivity = fragment.getTaskActivity();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        };
        if (mIsEditing) {
            TaskDetailActivity.setAcceptCallback(acceptCallback);
        } else {
            AddNewTaskFragmentActivity.setAcceptCallback(acceptCallback);
        }

        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_frame, fragment, ADD_TASK_FRAGMENT1_TAG);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Load priority options fragment
     */
    private void loadPriorityOption() {
        AddNewTaskFragmentActivity.sShouldShowAcceptMenu = true;
        final AddTaskPreOptionsPriorityFragment fragment = AddTaskPreOptionsPriorityFragment
                .newInstance();
        AcceptCallback acceptCallback = new AcceptCallback() {
            @Override
            public void onAcceptButtonPressed() {
                // Once set, a priority is never cleared by this class, so PRIORITY_ID is always
                // sent after any pick.
                mPriority = fragment.getPriority();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        };
        if (mIsEditing) {
            TaskDetailActivity.setAcceptCallback(acceptCallback);
        } else {
            AddNewTaskFragmentActivity.setAcceptCallback(acceptCallback);
        }

        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_frame, fragment, ADD_TASK_FRAGMENT1_TAG);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * A task needs a category plus a non-empty title and description; person, priority, status,
     * activity and dates are optional here. Otherwise an alert is shown and false is returned.
     */
    private boolean validateData() {
        // TextUtils.isEmpty is true for null or zero-length text, so a title made only of spaces
        // still passes.
        boolean valid = mSelectedCategory != null && !TextUtils.isEmpty(mTextViewTitle.getText()) && !TextUtils.isEmpty(mTextViewDescription.getText());
        if (!valid) {
            Common.showAlert(getActivity(), getString(R.string.msg_please_fill_all));
        }
        return valid;
    }

    /**
     * Each selection is copied from the task only while it is still null, so picks made in options
     * screens survive the reload that happens when the view is rebuilt.
     */
    private void loadData(Task task) {
        if (mSelectedPerson == null) {
            this.mSelectedPerson = task.getPerson();
        }
        if (mOrganization == null) {
            this.mOrganization = task.getOrganization();
        }
        if (mSelectedCategory == null) {
            mSelectedCategory = task.getCategory();
        }
        if (mAssignedToPerson == null) {
            mAssignedToPerson = task.getAssignedTo();
        }
        if (mPriority == null) {
            mPriority = task.getPriority();
        }
        if (mTaskStatus == null) {
            mTaskStatus = task.getTaskStatus();
        }
        if (mActivity == null) {
            mActivity = task.getActivity();
        }
        if (mSelectedPerson != null) {
            mTextViewPerson.setText(mSelectedPerson.getName());
        }
        if (mSelectedCategory != null) {
            mTextViewCategory.setText(mSelectedCategory.getDisplayName());
        }
        if (mAssignedToPerson != null) {
            mTextViewAssignedTo.setText(mAssignedToPerson.getName());
        } else {
            mTextViewAssignedTo.setText("");
        }
        if (mPriority != null) {
            mTextViewPriority.setText(mPriority.getPriority());
        }
        // Title, description, organization, status and activity texts are read straight from
        // TaskDetailActivity.sTask, which needs a non-null organization and activity. onResume
        // later replaces the status and activity texts with any picked values.
        mTextViewTitle.setText(TaskDetailActivity.sTask.getTitle());
        mTextViewDescription.setText(TaskDetailActivity.sTask.getDescription());
        mTextViewOrganization.setText(TaskDetailActivity.sTask.getOrganization().getName());
        mTextViewStatus.setText(TaskDetailActivity.sTask.getStatusText());
        mTextViewActivity.setText(TaskDetailActivity.sTask.getActivity().getDisplayName());
        // The dates are optional; a null date leaves its field as it was, which is empty on a
        // fresh view in edit mode.
        if (TaskDetailActivity.sTask.getStartTime() != null) {
            mTextViewStartTime.setText(DateTimeUtil.toString(TaskDetailActivity.sTask.getStartTime()));
        }
        if (TaskDetailActivity.sTask.getEndTime() != null) {
            mTextViewEndTime.setText(DateTimeUtil.toString(TaskDetailActivity.sTask.getEndTime()));
        }
        if (TaskDetailActivity.sTask.getDueTime() != null) {
            mTextViewDueTime.setText(DateTimeUtil.toString(TaskDetailActivity.sTask.getDueTime()));
        }
    }

    /**
     * Builds the update body from the selections and the visible texts, adds the task id and
     * token, and posts it. It reads mActivity and mTaskStatus without null checks, so both must be
     * set, normally by loadData from the task.
     */
    private void edit() {
        try {
            mTaskObject.put(Keys.CATEGORY_ID, mSelectedCategory.getCategoryId());
            if (mAssignedToPerson != null) {
                mTaskObject.put(Keys.ASSIGNTO_ID, mAssignedToPerson.getPersonId());
            } else {
                // An empty assignee id is sent when no assignee is chosen, for example after the
                // category changed.
                mTaskObject.put(Keys.ASSIGNTO_ID, "");
            }
            // The organization id comes from the selected person, not from mOrganization; without
            // a person, or when the id is empty, an empty string is sent.
            if (mSelectedPerson != null && !TextUtils.isEmpty(mSelectedPerson.getOrganizationId())) {
                mTaskObject.put(Keys.ORGANIZATION_ID, mSelectedPerson.getOrganizationId());
            } else {
                mTaskObject.put(Keys.ORGANIZATION_ID, "");
            }
            // PERSONID is only put when the person has an id, so a value from an earlier save
            // could otherwise stay in the reused object.
            if (mSelectedPerson != null && !TextUtils.isEmpty(mSelectedPerson.getPersonId())) {
                mTaskObject.put(Keys.PERSONID, mSelectedPerson.getPersonId());
            }
            if (mPriority != null) {
                mTaskObject.put(Keys.PRIORITY_ID, mPriority.getId());
            }
            mTaskObject.put(Keys.DESCRIPTION, mTextViewDescription.getText()
                    .toString());
            mTaskObject.put(Keys.TITLE, mTextViewTitle.getText().toString());
            mTaskObject.put(Keys.ACTIVITY_ID, mActivity.getId());
            mTaskObject.put(Keys.STATUS_ID, mTaskStatus.getId());
            // Dates are sent as the displayed text produced by DateTimeUtil, or as an empty string
            // when a field was never filled.
            mTaskObject.put(Keys.END_TIME, mTextViewEndTime.getText().toString());
            mTaskObject.put(Keys.START_TIME, mTextViewStartTime.getText().toString());
            mTaskObject.put(Keys.DUE_TIME, mTextViewDueTime.getText().toString());

            // The token comes from AppPreference and defaults to an empty string when it is not
            // stored.
            String token = AppPreference.getInstance(getActivity())
                    .getPrefValue(Keys.TOKEN, "");
            String taskId = TaskDetailActivity.sTask.getId();
            mTaskObject.put(Keys.TASK_ID, taskId);
            mTaskObject.put(Keys.TOKEN, token);
        } catch (JSONException ex) {
            CommonUtils.logError(ADD_TASK_FRAGMENT1_TAG, "Exception >> "
                    + ex.getMessage());
        }

        // The stored dashboard base URL is turned into the add/update endpoint by RequestFactory;
        // add and edit use the same endpoint.
        String url = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
        url = RequestFactory.getAddUpdateTaskRequest(url);
        DoMissionPost updateTaskMission = new DoMissionPost(url,
                6000, new DoMissionPost.OnMissionStart() {

            @Override
            public void onStart() {
                // Shows a progress dialog when the post starts, and onCompleted hides it again.
                Common.showProgressDialog(getActivity(),
                        getString(R.string.message_loading));
            }
        }, new DoMissionPost.OnMissionCompleted() {

            @Override
            public void onCompleted(String result) {
                // Completion only hides the progress dialog; closing the detail screen waits for a
                // successful answer in onSucceed.
                Common.hideProgressDialog();
            }
        }, new DoMissionPost.OnMissionFailed() {

            @Override
            public void onFailed(String result) {
                // A failed post shows an alert and keeps the form and its values.
                Common.showAlert(getActivity(),
                        getString(R.string.msg_error_updating_task));
            }
        }, new DoMissionPost.OnMissionSuceed() {

            @Override
            public void onSucceed(String result) {
                CommonUtils.logInfo("updateTaskResult", ">> " + result);
                // The response text is parsed into a RequestStatus, and only a successful status
                // closes the screen.
                RequestStatus status = RequestStatus.getRequestStatus(result);
                // An error answer only shows an alert and keeps the screen with the entered
                // values.
                if (!status.isRequestSuccessful()) {
                    Common.showAlert(getActivity(),
                            getString(R.string.msg_error_updating_task));
                } else {
                    // Pops this fragment and then finishes the host activity, leaving the edit
                    // screen.
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().finish();
                }
            }
        });
        // The body is attached just before execute, so every put above is included.
        updateTaskMission.setBody(mTaskObject);
        updateTaskMission.execute();
    }

    /**
     * Builds the create body much like edit does, but with status and activity optional and an
     * empty TASK_ID where edit sends the task's id. It then logs the body without the token and
     * posts it to the same endpoint.
     */
    private void addTask() {
        try {
            mTaskObject.put(Keys.CATEGORY_ID, mSelectedCategory.getCategoryId());

            if (mAssignedToPerson != null) {
                mTaskObject.put(Keys.ASSIGNTO_ID, mAssignedToPerson.getPersonId());
            } else {
                mTaskObject.put(Keys.ASSIGNTO_ID, "");
            }
            if (mSelectedPerson != null && !TextUtils.isEmpty(mSelectedPerson.getOrganizationId())) {
                mTaskObject.put(Keys.ORGANIZATION_ID, mSelectedPerson.getOrganizationId());
            } else {
                mTaskObject.put(Keys.ORGANIZATION_ID, "");
            }
            if (mSelectedPerson != null && !TextUtils.isEmpty(mSelectedPerson.getPersonId())) {
                mTaskObject.put(Keys.PERSONID, mSelectedPerson.getPersonId());
            }
            if (mPriority != null) {
                mTaskObject.put(Keys.PRIORITY_ID, mPriority.getId());
            }
            mTaskObject.put(Keys.DESCRIPTION, mTextViewDescription.getText().toString());
            mTaskObject.put(Keys.TITLE, mTextViewTitle.getText().toString());
            if (mTaskStatus != null) {
                mTaskObject.put(Keys.STATUS_ID, mTaskStatus.getId());
            }
            if (mActivity != null) {
                mTaskObject.put(Keys.ACTIVITY_ID, mActivity.getId());
            }

            String start = mTextViewStartTime.getText().toString();
            String end = mTextViewEndTime.getText().toString();
            String due = mTextViewDueTime.getText().toString();

            mTaskObject.put(Keys.START_TIME, start);
            mTaskObject.put(Keys.END_TIME, end);
            mTaskObject.put(Keys.DUE_TIME, due);

            // An empty string is sent for TASK_ID, where edit sends the task's id.
            mTaskObject.put(Keys.TASK_ID, "");
            String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");
            mTaskObject.put(Keys.TOKEN, token);
        } catch (JSONException ex) {
            CommonUtils.logError(ADD_TASK_FRAGMENT1_TAG, "Exception on putting value into jsonObject");
        }
        // keep the token out of the log
        Object loggedToken = mTaskObject.remove(Keys.TOKEN);
        CommonUtils.logError("add object", mTaskObject.toString());
        try {
            mTaskObject.put(Keys.TOKEN, loggedToken);
        } catch (JSONException ex) {
            CommonUtils.logError(ADD_TASK_FRAGMENT1_TAG, "Exception on putting value into jsonObject");
        }
        // Uses the same preference key and RequestFactory call as edit, so both requests go to one
        // endpoint.
        String dashboardURL = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
        String url = RequestFactory.getAddUpdateTaskRequest(dashboardURL);
        DoMissionPost addTaskMission = new DoMissionPost(url,
                6000, new DoMissionPost.OnMissionStart() {

            @Override
            public void onStart() {
                Common.showProgressDialog(getActivity(),
                        getString(R.string.message_loading));
            }
        }, new DoMissionPost.OnMissionCompleted() {

            @Override
            public void onCompleted(String result) {
                // Only hides the progress dialog; success and error are handled in onSucceed and
                // onFailed.
                Common.hideProgressDialog();
            }
        }, new DoMissionPost.OnMissionFailed() {

            @Override
            public void onFailed(String result) {
                // On a failed post, an alert is shown and the entered values stay on screen for
                // another save.
                Common.showAlert(getActivity(),
                        getString(R.string.msg_error_adding_task));
            }
        }, new DoMissionPost.OnMissionSuceed() {

            @Override
            public void onSucceed(String result) {
                CommonUtils.logInfo("addResult", ">> " + result);
                RequestStatus status = RequestStatus.getRequestStatus(result);
                // A response that parses as unsuccessful shows the add error and keeps the form
                // open.
                if (!status.isRequestSuccessful()) {
                    Common.showAlert(getActivity(),
                            getString(R.string.msg_error_adding_task));
                } else {
                    // Drops the registered save callback before this fragment is popped and the
                    // activity is finished.
                    AddNewTaskFragmentActivity.setSaveCallback(null);
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().finish();
                }
            }
        });
        // The body, including the token put back after logging, is set just before the request
        // runs.
        addTaskMission.setBody(mTaskObject);
        addTaskMission.execute();
    }

}
