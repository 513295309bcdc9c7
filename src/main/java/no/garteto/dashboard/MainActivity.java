/*
 * Hosts the navigation drawer and swaps fragments into content_frame according to the id of the
 * selected drawer item. Static flags in LayoutConfig decide which action-bar buttons appear: every
 * selection first resets them, then sets those the new screen needs, and finally invalidates the
 * options menu so onCreateOptionsMenu reads them again. Presses of those buttons are forwarded to
 * static callbacks that other screens register through the setters, so a callback stays in place
 * until it is replaced. The class also handles the exit and logout confirmations, builds the
 * feedback email with device details, and opens the profile screen.
 */
package no.garteto.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.sql.SQLException;

import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.fragments.HandbookFragment;
import no.garteto.dashboard.utils.CommonUtils;
import no.np.dashboardhandbook.service.DocumentDataSource;

public class MainActivity extends AbstractNavDrawerActivity {

    private final static String TAG = MainActivity.class.getSimpleName();

    // For add button callbacks
    private static AddNewCallback sAddNewCallback;
    /**
     * The callback is held statically and persists across activity instances until another one is
     * set.
     */
    public static void setAddNewButtonCallBack(AddNewCallback cb) {
        sAddNewCallback = cb;
    }

    // For refresh button callbacks
    public interface RefreshCallBack {
        public void onRefreshButtonPressed();
    }
    private static RefreshCallBack sRefreshCallBack;
    public static void setRefreshButtonCallBack(RefreshCallBack cb) {
        sRefreshCallBack = cb;
    }

    // For setting button callbacks
    public interface SettingCallBack {
        public void onSettingButtonPressed();
    }
    private static SettingCallBack sSettingCallback;
  

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.logInfo(TAG, "onCreate()");

        // Clears any button flags left in the static LayoutConfig before the first screen is
        // shown.
        resetAllConfigs();

        // After recreation the fragment manager restores the previous fragment itself, so
        // HomeFragment is added only on a fresh start.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, new HomeFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation, and only Yes finishes the
        // activity.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setTitle(getString(R.string.title_exit));
        dialog.setMessage(getString(R.string.message_exit_app));
        // Not cancelable, so the user must press Yes or No to close the dialog.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.title_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.title_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem mnAddNew = menu.findItem(R.id.menu_add_new);
        mnAddNew.setVisible(LayoutConfig.sShouldShowAddButton ? true : false);

        MenuItem mnRefresh = menu.findItem(R.id.menu_refresh);
        mnRefresh.setVisible(LayoutConfig.sShouldShowRefreshButton ? true : false);

        // With the setting flag set, the refresh item only changes its icon; pressing it still
        // goes to the refresh callback in onOptionsItemSelected.
        if (LayoutConfig.sShouldShowSettingButton) {
            mnRefresh.setIcon(R.drawable.ic_settings);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add and refresh presses are consumed here, and a missing callback simply does nothing;
        // any other item is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_add_new:
                if (sAddNewCallback != null) {
                    sAddNewCallback.onAddButtonPressed();
                }
                break;
            case R.id.menu_refresh:
                if (sRefreshCallBack != null) {
                    sRefreshCallBack.onRefreshButtonPressed();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
        // Items use ids grouped in hundreds under their section, and these ids are what
        // onNavItemSelected switches on; item 501, which shows the version string, has no case
        // there, so selecting it only resets the button flags.
        NavDrawerItem[] menu = new NavDrawerItem[]{
                NavMenuItem.create(1, getString(R.string.title_home), "ic_home", false, this),
                NavMenuSection.create(100, getString(R.string.title_crm_cap)),
                NavMenuItem.create(101,
                        getString(R.string.title_contacts), "ic_empty", true, this),
                NavMenuItem.create(102, getString(R.string.title_tasks), "ic_empty", true, this),

                NavMenuSection.create(200, getString(R.string.title_cms_cap)),
                NavMenuItem.create(201, getString(R.string.title_news), "ic_empty", true, this),

                NavMenuSection.create(300, getString(R.string.title_hrm_cap)),
                NavMenuItem.create(301, getString(R.string.title_timesheet), "ic_empty", true, this),

                NavMenuSection.create(400, getString(R.string.title_qms_cap)),
                NavMenuItem.create(401, getString(R.string.title_deviations), "ic_empty", true, this),
                NavMenuItem.create(402, getString(R.string.title_handbooks), "ic_empty", true, this),

                NavMenuSection.create(500, getString(R.string.title_setting_cap)),
                NavMenuItem.create(501, getString(R.string.title_version) + "    " + getString(R.string.version_name), "ic_version", false, this),
                NavMenuItem.create(505, getString(R.string.label_language), "icon_language", true, this),
                NavMenuItem.create(502, getString(R.string.title_feedback), "ic_feedback", false, this),
                NavMenuItem.create(503, getString(R.string.title_profile), "ic_profile", false, this),
                NavMenuItem.create(504, getString(R.string.title_logout), "ic_logout", false, this),
        };

        // Bundles the layout, drawer ids, items, shadow, accessibility descriptions and adapter
        // for the navigation drawer base class.
        NavDrawerActivityConfiguration navDrawerActivityConfiguration = new NavDrawerActivityConfiguration();
        navDrawerActivityConfiguration.setMainLayout(R.layout.activity_main);
        navDrawerActivityConfiguration.setDrawerLayoutId(R.id.drawer_layout);
        navDrawerActivityConfiguration.setLeftDrawerId(R.id.left_drawer);
        navDrawerActivityConfiguration.setNavItems(menu);
        navDrawerActivityConfiguration.setDrawerShadow(R.drawable.drawer_shadow);
        navDrawerActivityConfiguration.setDrawerOpenDesc(R.string.drawer_open);
        navDrawerActivityConfiguration
                .setDrawerCloseDesc(R.string.drawer_close);
        navDrawerActivityConfiguration.setBaseAdapter(new NavDrawerAdapter(
                this, R.layout.navdrawer_item, menu));
        return navDrawerActivityConfiguration;
    }

    @Override
    protected void onNavItemSelected(int id) {

        // Resetting first means flags from the previous screen never carry over; each case sets
        // only the buttons its screen needs.
        resetAllConfigs();

        switch (id) {
            case 1:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new HomeFragment())
                        .commit();
                break;
            case 101:
                LayoutConfig.sShouldShowRefreshButton = true;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new ClientListFragment())
                        .commit();
                // commit only schedules the transaction, so the page reset still happens before
                // the new list fragment is created.
                ClientListFragment.sPage = 1;
                break;
            case 102:
                LayoutConfig.sShouldShowAddButton = true;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new TasksFragment())
                        .commit();
                break;
            case 201:
                LayoutConfig.sShouldShowRefreshButton = true;
                LayoutConfig.sShouldShowSettingButton = true;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new NewsFragment())
                        .commit();
                break;
            case 301:
                LayoutConfig.sShouldShowAddButton = true;
                // Each time the timesheet is opened it starts at week offset 0.
                TimesheetFragment.sWeekOffset = 0;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new TimesheetFragment())
                        .commit();
                break;
            case 401:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new DeviationsFragment())
                        .commit();
                break;
            case 402:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, new HandbookFragment())
                        .commit();
                break;
            case 502:
                sendFeedback();
                break;
            case 503:
                startProfileScreen();
                break;
            case 504:
                processLogout(this);
                break;
            case 505:
	            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new LanguageFragment()).commit();
	            break;
            default:
                break;
        }
        // Makes the action bar rebuild its menu so the flags set above take effect.
        supportInvalidateOptionsMenu();
    }

    /**
     * On Yes, stores empty strings for the token and email, clears the offline document database,
     * opens the login screen and finishes this activity; on No it only dismisses the dialog.
     */
    public void processLogout(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        dialog.setTitle(getString(R.string.title_logout));
        dialog.setMessage(getString(R.string.message_confirm_logout));
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.title_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Common.archivedString(context, Keys.TOKEN, "");
                        Common.archivedString(context, Keys.EMAIL, "");
                        clearDatabase();
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.title_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    /**
     * close runs in finally, so the data source is closed even when open or clearing throws; an
     * SQLException is only logged.
     */
    private void clearDatabase() {
        DocumentDataSource dataSource = new DocumentDataSource(this);
        try {
            dataSource.open();
            dataSource.clearAllDocuments();
        } catch (SQLException ex) {
            CommonUtils.logError(TAG, ex.getMessage());
        }
        finally {
            dataSource.close();
        }
    }

    private void updateOfflineDocuments() {
    }

    /**
     * Hides all three optional action-bar buttons; onNavItemSelected then turns on those its
     * screen needs.
     */
    private void resetAllConfigs() {
        LayoutConfig.sShouldShowAddButton = false;
        LayoutConfig.sShouldShowRefreshButton = false;
        LayoutConfig.sShouldShowSettingButton = false;
    }

    /**
     * Composes an ACTION_SEND email whose body starts with blank lines for the user's text, then a
     * divider, device model, SDK level and app version; for example, SDK_INT 21 gives "Device
     * System: 21".
     */
    private void sendFeedback() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/html");

        String deviceName = getDeviceName();
        String deviceOS = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String appVersion = getString(R.string.version_name);
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@dashboard.example"});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sample Dashboard Feedback");
        i.putExtra(android.content.Intent.EXTRA_TEXT,
                "\n\n\n----------------------------"
                        + "\nDevice Model: " + deviceName
                        + "\nDevice System: " + deviceOS
                        + "\nApp Version: " + appVersion);
        startActivity(i);
    }

    private void startProfileScreen() {
        Intent i = new Intent(this, ProfileActivity.class);
        this.startActivity(i);
    }

    // for device name capture
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or an empty string
     * gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
