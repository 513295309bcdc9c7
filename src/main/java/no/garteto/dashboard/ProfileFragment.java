/*
 * Displays the signed-in user's profile from the stored UserInfo and lets the user edit six
 * contact fields in place. toggleEditMode flips mIsEditing, enables or locks the fields and
 * rebuilds the activity's options menu. edit() simply toggles when nothing differs from the stored
 * values. Otherwise it logs in again with the stored credentials to get a fresh session token,
 * re-encrypts those credentials under that token and saves the new UserInfo. Only then does
 * performEdit post the changes. On success, performEdit stores the trimmed values, leaves edit
 * mode and redisplays the profile.
 */
package no.garteto.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.UserInfo;
import no.garteto.dashboard.modules.security.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionPost;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.Md5AndDesEncryptor;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private static final String TAG = ProfileFragment.class.getSimpleName();
    private TextView mNameTextView;
    private TextView mTitleTextView;
    private TextView mCompanyTextView;

    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mAddressEditText;

    private EditText mWorkEditText ;
    private EditText mMobileEditText ;
    private EditText mEmailEditText ;

    private TextView mDashboardTextView ;
    private Button mManageProfileButton ;

    /**
     * Changed only by toggleEditMode; the fields are enabled exactly when this is true.
     */
    private boolean mIsEditing = false;

    static ProfileFragment newInstance() {
        ProfileFragment f = new ProfileFragment();

        return f;
    }


    /**
     * Reports the current edit state; toggleEditMode invalidates the options menu after each flip
     * so the menu can be rebuilt against this value.
     */
    public boolean isEditing()
    {
        return mIsEditing ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeComponents();
    }

    /**
     * Flips the state first and then styles the fields to match. Editing gives each field the
     * square_edittext background. Leaving edit mode disables the fields and gives them a plain
     * white background.
     */
    public void toggleEditMode() {
        mIsEditing = !mIsEditing;

        if (mIsEditing) {
            mFirstNameEditText.setEnabled(true);
            mLastNameEditText.setEnabled(true);
            mAddressEditText.setEnabled(true);
            mWorkEditText.setEnabled(true);
            mMobileEditText.setEnabled(true);
            mEmailEditText.setEnabled(true);

            mFirstNameEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.square_edittext));
            mLastNameEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.square_edittext));
            mAddressEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.square_edittext));
            mWorkEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.square_edittext));
            mMobileEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.square_edittext));
            mEmailEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.square_edittext));

        } else {
            mFirstNameEditText.setEnabled(false);
            mLastNameEditText.setEnabled(false);
            mAddressEditText.setEnabled(false);
            mWorkEditText.setEnabled(false);
            mMobileEditText.setEnabled(false);
            mEmailEditText.setEnabled(false);

            // getDrawable on a color resource yields a ColorDrawable, so locked fields show a flat
            // white background.
            mFirstNameEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.white));
            mLastNameEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.white));
            mAddressEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.white));
            mWorkEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.white));
            mMobileEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.white));
            mEmailEditText.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.white));
        }

        // Asks the activity to recreate its options menu so menu items can reflect the new
        // mIsEditing value.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Sends the six field values with the session token of the stored UserInfo. Because edit()
     * saves the fresh login's UserInfo just before calling this, the token sent is the newly
     * issued one. The request carries the text as typed, and trimming happens only when the
     * accepted values are written back.
     */
    private void performEdit() {
        JSONObject params = new JSONObject();
        final UserInfo userInfo = UserInfo.load(getActivity());
        try {
            params.put(Keys.TOKEN, userInfo.getSessionToken());
            params.put(Keys.FIRST_NAME, this.mFirstNameEditText.getText().toString());
            params.put(Keys.LAST_NAME, this.mLastNameEditText.getText().toString());
            params.put(Keys.ADDRESS, this.mAddressEditText.getText().toString());
            params.put(Keys.MOBILE, this.mMobileEditText.getText().toString());
            params.put(Keys.WORK_PHONE, this.mWorkEditText.getText().toString());
            params.put(Keys.EMAIL, this.mEmailEditText.getText().toString());

        } catch (JSONException ex) {
            CommonUtils.logError(TAG, ex.getMessage());
            Common.showAlert(getActivity(), getString(R.string.error_can_not_perform_edit_action));
        }

        String baseUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
        String updateProfileUrl = RequestFactory.getUpdateProfileRequest(baseUrl);

        DoMissionPost updateProfileMission = new DoMissionPost(updateProfileUrl, 6000
                , new DoMissionPost.OnMissionStart() {
            @Override
            public void onStart() {
                Common.showProgressDialog(getActivity(), getString(R.string.message_updating_profile));
            }
        }, new DoMissionPost.OnMissionCompleted() {
            @Override
            public void onCompleted(String statusCode) {
                Common.hideProgressDialog();
            }
        }, new DoMissionPost.OnMissionFailed() {
            @Override
            public void onFailed(String errorCode) {
                Common.showAlert(getActivity(), getString(R.string.error_server_not_availble));
            }
        }, new DoMissionPost.OnMissionSuceed() {
            @Override
            public void onSucceed(String result) {

                CommonUtils.logError("edit", result);
                // MessageParser.getRequestStatus decides from the response body whether the update
                // was accepted; only then is local data changed.
                if (MessageParser.getRequestStatus(result)) {

                    userInfo.setFirstName(mFirstNameEditText.getText().toString().trim());
                    userInfo.setLastName(mLastNameEditText.getText().toString().trim());
                    userInfo.setAddress(mAddressEditText.getText().toString().trim());
                    userInfo.setMobile(mMobileEditText.getText().toString().trim());
                    userInfo.setWorkphone(mWorkEditText.getText().toString().trim());
                    userInfo.setEmail(mEmailEditText.getText().toString().trim());

                    // Saves first, then leaves edit mode, then redisplays. Redisplaying also
                    // refreshes the header name line, which is built from the new first and last
                    // names.
                    UserInfo.saveToPreference(getActivity(), userInfo);
                    toggleEditMode();
                    loadProfileFromSettings(userInfo);
                } else {
                    Common.showAlert(getActivity(), getString(R.string.error_can_not_perform_edit_action));
                }
            }
        });

        updateProfileMission.setBody(params);
        updateProfileMission.execute();

    }

    /**
     * Looks views up through the activity, so it must run from onActivityCreated, after the
     * fragment's layout is attached.
     */
    private void initializeComponents() {
        mNameTextView = (TextView) getActivity().findViewById(R.id.nameTextView);
        mTitleTextView = (TextView) getActivity().findViewById(R.id.titleTextView);
        mCompanyTextView = (TextView) getActivity().findViewById(R.id.companyTextView);

        mFirstNameEditText = (EditText) getActivity().findViewById(R.id.firstNameEditText);
        mLastNameEditText = (EditText) getActivity().findViewById(R.id.lastNameEditText);
        mAddressEditText = (EditText) getActivity().findViewById(R.id.addressEditText);

        mWorkEditText  = (EditText) getActivity().findViewById(R.id.workEditText);
        mMobileEditText = (EditText) getActivity().findViewById(R.id.mobileEditText);
        mEmailEditText = (EditText) getActivity().findViewById(R.id.emailEditText);

        mDashboardTextView = (TextView) getActivity().findViewById(R.id.dashboardTextView);

        mManageProfileButton = (Button) getActivity().findViewById(R.id.manageProfilesButton);
        mManageProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileSelectionScreen();
            }
        });

        // Fills every field from the stored profile, so the fields start out matching what
        // areFieldsChanged compares against.
        UserInfo userInfo = UserInfo.load(getActivity());
        loadProfileFromSettings(userInfo);

    }

    private void loadProfileFromSettings(UserInfo userInfo) {
        // The header joins first and last name with one space, e.g. "Kari" and "Nordmann" give
        // "Kari Nordmann". Title and company are shown only here and are not editable.
        mNameTextView.setText(String.format("%s %s", userInfo.getFirstName(), userInfo.getLastName()));
        mTitleTextView.setText(userInfo.getTitle());
        mCompanyTextView.setText(userInfo.getOrganizationName());

        mFirstNameEditText.setText(userInfo.getFirstName());
        mLastNameEditText.setText(userInfo.getLastName());
        mAddressEditText.setText(userInfo.getAddress());
        mMobileEditText.setText(userInfo.getMobile());
        mWorkEditText.setText(userInfo.getWorkphone());
        mEmailEditText.setText(userInfo.getEmail());

        mDashboardTextView.setText(AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, ""));

    }

    /**
     * Handles the edit action in both directions. With the fields matching the stored profile, it
     * only toggles, which enters edit mode from view mode or leaves edit mode when nothing was
     * changed. Example: first name changed from "Ann" to "Anna" makes areFieldsChanged true, so
     * the login and update path runs instead.
     */
    public void edit() {
        if (!areFieldsChanged()) {
            toggleEditMode();
        } else {

            // log in again to get the latest session token
            JSONObject params = new JSONObject();

            // User id and password are stored encrypted with a key derived from the stored token,
            // so the same token must be used here to decrypt them.
            String encryptedUsername = AppPreference.getInstance(getActivity()).getPrefValue(Keys.USER_ID, "");
            String encryptedPassword = AppPreference.getInstance(getActivity()).getPrefValue(Keys.PASSWORD, "");
            String token = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");

            Md5AndDesEncryptor encryptor = new Md5AndDesEncryptor(token);

            try {
                params.put(Keys.USER_ID, encryptor.decrypt(encryptedUsername));
                params.put(Keys.PASSWORD, encryptor.decrypt(encryptedPassword));
                params.put(Keys.APPLICATION_ID, Constant.APPLICATION_ID);
                params.put(Keys.DEVICE_TYPE, Constant.DEVICE_TYPE);
            } catch (Exception ex) {
                Common.showAlert(getActivity(), getString(R.string.error_can_not_perform_edit_action));

                return;
            }

            String dashboardUrl = AppPreference.getInstance(getActivity()).getPrefValue(Keys.DASHBOARD_URL, "");
            String loginUrl = RequestFactory.getLoginRequest(dashboardUrl);
            DoMissionPost loginMission = new DoMissionPost(loginUrl, 6000
                    , new DoMissionPost.OnMissionStart() {
                @Override
                public void onStart() {
                    Common.showProgressDialog(getActivity(), getString(R.string.message_updating_profile));
                }
            }, new DoMissionPost.OnMissionCompleted() {
                @Override
                public void onCompleted(String statusCode) {
                    Common.hideProgressDialog();
                }
            }, new DoMissionPost.OnMissionFailed() {
                @Override
                public void onFailed(String errorCode) {
                    Common.showAlert(getActivity(), getString(R.string.error_server_not_availble));
                }
            }, new DoMissionPost.OnMissionSuceed() {
                @Override
                public void onSucceed(String result) {
                    // The login counts only when parsing yields a UserInfo with a non-empty
                    // session token; otherwise nothing stored is touched.
                    UserInfo userInfo = MessageParser.parseLogin(result);
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getSessionToken())) {
                        // Re-encrypt the stored credentials with the new session token
                        String oldToken = AppPreference.getInstance(getActivity()).getPrefValue(Keys.TOKEN, "");
                        Md5AndDesEncryptor oldEncryptor = new Md5AndDesEncryptor(oldToken);
                        Md5AndDesEncryptor newEncryptor = new Md5AndDesEncryptor(userInfo.getSessionToken());
                        String encryptedUsername = AppPreference.getInstance(getActivity()).getPrefValue(Keys.USER_ID, "");
                        String encryptedPassword = AppPreference.getInstance(getActivity()).getPrefValue(Keys.PASSWORD, "");

                        AppPreference.getInstance(getActivity()).setPreValue(Keys.USER_ID, newEncryptor.encrypt(oldEncryptor.decrypt(encryptedUsername)));
                        AppPreference.getInstance(getActivity()).setPreValue(Keys.PASSWORD, newEncryptor.encrypt(oldEncryptor.decrypt(encryptedPassword)));

                        // The new UserInfo is saved before performEdit runs, because performEdit
                        // loads UserInfo to get the token it sends.
                        UserInfo.saveToPreference(getActivity(), userInfo);
                        performEdit();

                    } else {
                        Common.showAlert(getActivity(), getString(R.string.error_can_not_perform_edit_action));
                    }

                }
            });

            loginMission.setBody(params);
            loginMission.execute();
        }
    }

    private boolean areFieldsChanged() {

        UserInfo userInfo = UserInfo.load(getActivity());

        if (!userInfo.getAddress().equals(mAddressEditText.getText().toString().trim())
                || !userInfo.getFirstName().equals(mFirstNameEditText.getText().toString().trim())
                || !userInfo.getLastName().equals(mLastNameEditText.getText().toString().trim())
                || !userInfo.getMobile().equals(mMobileEditText.getText().toString().trim())
                || !userInfo.getEmail().equals(mEmailEditText.getText().toString().trim())
                || !userInfo.getWorkphone().equals(mWorkEditText.getText().toString().trim()) )

        {

            return true;

        }
        return false;

    }

    private void openProfileSelectionScreen() {
        Intent intent = new Intent(getActivity(), ProfileSelectionActivity.class);
        startActivity(intent);
    }

}
