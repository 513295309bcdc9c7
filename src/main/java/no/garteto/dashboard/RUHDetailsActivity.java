/*
 * Shows a form for registering a deviation report or a suggestion or, when sSelectedDeviation is
 * set, shows that existing entry read-only with no submit action. Public static fields hold the
 * selected deviation, suggestion mode and the chosen report-type and category indexes, and
 * onResume re-reads the indexes each time the screen returns from the selection screens it
 * launches. Up to three photos, from the gallery or the camera, are downscaled, rotated per EXIF
 * and kept as file paths in three slots. Submitting checks the title, uploads each photo in its
 * own request through chained success callbacks, then posts the registration with the returned
 * image identifiers and closes the screen on success. The category list fetched in onCreate must
 * be non-empty before the registration can be sent.
 */
package no.garteto.dashboard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import no.garteto.dashboard.common.Common;
import no.garteto.dashboard.constant.Constant;
import no.garteto.dashboard.constant.Keys;
import no.garteto.dashboard.model.Deviation;
import no.garteto.dashboard.model.DeviationCategory;
import no.garteto.dashboard.model.ImageResponse;
import no.garteto.dashboard.model.RequestStatus;
import no.garteto.dashboard.modules.deviation.MessageParser;
import no.garteto.dashboard.service.AppPreference;
import no.garteto.dashboard.service.DoMissionGet;
import no.garteto.dashboard.service.DoMissionPost;
import no.garteto.dashboard.service.RequestFactory;
import no.garteto.dashboard.utils.CommonUtils;
import no.garteto.dashboard.utils.DateTimeUtil;
import no.garteto.dashboard.views.AlbumStorageDirFactory;
import no.garteto.dashboard.views.BaseAlbumDirFactory;
import no.garteto.dashboard.views.FroyoAlbumDirFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RUHDetailsActivity extends BaseFragmentActivity
{
    private static final String TAG = RUHDetailsActivity.class.getSimpleName();
    /**
     * A non-null value switches the whole screen to read-only display of this deviation:
     * bindValues fills and disables the fields, onCreate binds no click handlers and skips the
     * category request, and the accept menu item stays hidden.
     */
    public static Deviation sSelectedDeviation = null;
    /**
     * Read in onCreate and at registration: in suggestion mode the title changes, the report-type
     * and immediate-action rows are hidden, the suggestion category list is fetched, and a
     * registration type is sent instead of a deviation type.
     */
    public static boolean sIsSuggestionMode = false;
    /**
     * Zero-based position in mReportTypeList. The registration sends it plus one as the deviation
     * type, and onResume puts it back to 0 when it is out of range.
     */
    public static int sSelectedReportTypeIndex;
    /**
     * Zero-based position in mCategoryList, used at registration to pick the category identifier.
     * It is reset to 0 when a new list arrives, and by onResume when it is out of range.
     */
    public static int sSelectedCategoryIndex;

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_SELECT_IMAGE = 123;
    private static final int CAMERA_PIC_REQUEST = 345;

    private ActionBar mActionBar;
    private TextView mDateTimeTextView;
    private ViewGroup mReportTypeViewGroup;
    private TextView mReportTypeTextView;
    private TextView mCategoryTextView;
    private EditText mLocationEditText;
    private EditText mOrganizationEditText;
    private EditText mTitleEditText;
    private EditText mDescriptionEditText;
    private ViewGroup mImmediateActionViewGroup;
    private EditText mImmediateActionEditText;
    private ViewGroup mPhotoViewGroup;
    private Button mImportPhotoButton;
    private ImageView mFirstImageView;
    private ImageView mSecondImageView;
    private ImageView mThirdImageView;

    private List<String> mReportTypeList;
    private List<DeviationCategory> mCategoryList;

    /**
     * 0 means a new image fills the first empty slot; 1 to 3 name the slot the edit dialog
     * replaces or deletes. It is reset to 0 after each stored image, delete or cancel.
     */
    private int mEditingImageAtIndex = 0;
    /**
     * File paths of the images in the three slots. A null or empty value marks a free slot, and
     * the filled slots are queued for upload in slot order.
     */
    private String mFirstImageUrl;
    private String mSecondImageUrl;
    private String mThirdImageUrl;

    /**
     * Built on first use and then reused, so its button and picker listeners are bound only once.
     */
    private Dialog mDateTimePickerDialog;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * Working copy of the date and time being edited, with the month zero-based as in Calendar;
     * updateSelectedDatetime builds mSelectedDate from these fields.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * mSelectedDate is the date sent at registration. mPreviousSelectedDate keeps the value from
     * before the picker opened, so Cancel can undo the live updates.
     */
    private Date mSelectedDate;
    private Date mPreviousSelectedDate;
    /**
     * Path of the most recently picked or captured image. For the camera it is set before the
     * capture starts, so onActivityResult knows which file the photo was written to.
     */
    private String mCurrentPhotoPath;
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    /**
     * Upload state: mImagesToUpload shrinks from the front as each upload is sent, and
     * mUploadedImageList collects one response per successful upload, in upload order.
     */
    private List<ImageResponse> mUploadedImageList = new ArrayList<ImageResponse>();
    private List<String> mImagesToUpload = new ArrayList<String>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.option_screen, menu);

        // The accept item is shown only for a new entry, so a deviation that is only being
        // displayed can't be submitted.
        if (sSelectedDeviation == null)
        {
            menu.findItem(R.id.menu_accept).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Home closes the screen without sending anything.
            case android.R.id.home:
                finish();
                break;

            // Accept starts the chain of validation, image upload and registration.
            case R.id.menu_accept:
                submitDeviationButtonPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruh_details);

        // initializeComponents has to run before bindValues, which reads the views and the
        // mReportTypeList that it creates.
        setupActionBar();
        initializeComponents();
        bindValues();

        // Only a new entry gets click handlers and a category fetch, so the fields of a displayed
        // deviation can't be tapped.
        if (sSelectedDeviation == null)
        {
            bindActions();
            sendRequestToGetCategoryList();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-applies both indexes each time the screen comes to the front, so a choice made in a
        // selection screen appears on return. Out-of-range values fall back to 0; for example,
        // index 2 with two report types becomes 0.
        if (sSelectedDeviation == null)
        {
            if (sSelectedReportTypeIndex < 0 || (sSelectedReportTypeIndex >= mReportTypeList.size()))
            {
                sSelectedReportTypeIndex = 0;
            }

            mReportTypeTextView.setText(mReportTypeList.get(sSelectedReportTypeIndex));

            // The category label is set only once a non-empty list has loaded; before that it
            // keeps whatever text it already had.
            if (mCategoryList != null && mCategoryList.size() > 0) {
                if (sSelectedCategoryIndex < 0 || (sSelectedCategoryIndex >= mCategoryList.size())) {
                    sSelectedCategoryIndex = 0;
                }

                mCategoryTextView.setText(mCategoryList.get(sSelectedCategoryIndex).getName());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // Gallery pick: the returned content URI is resolved to a file path, which becomes
            // mCurrentPhotoPath for the slot.
            case REQUEST_SELECT_IMAGE:
                if (resultCode == RESULT_OK)
                {
                    Uri selectedImage = data.getData();

                    mCurrentPhotoPath = getPath(selectedImage);

                    // This full-size decode only checks that the file is a readable image; the
                    // bitmap shown in the slot comes from getThumbnail.
                    Bitmap imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);

                    if (imageBitmap != null)
                    {
                        // A file URI is built here so that getThumbnail can read the EXIF data
                        // from its path.
                        final Uri bitmapUri = Uri.fromFile(new File(mCurrentPhotoPath));
                        try
                        {
                            Bitmap rotatedBitmap = getThumbnail(bitmapUri);
                            saveImportedImageAndShowOnGUI(rotatedBitmap);
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            // Camera: the photo was written to the file prepared in dispatchTakePictureIntent,
            // whose path is already in mCurrentPhotoPath.
            case CAMERA_PIC_REQUEST:
                if (resultCode == RESULT_OK)
                {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);

                    if (imageBitmap != null)
                    {
                        final Uri bitmapUri = Uri.fromFile(new File(mCurrentPhotoPath));
                        try
                        {
                            Bitmap rotatedBitmap = getThumbnail(bitmapUri);
                            saveImportedImageAndShowOnGUI(rotatedBitmap);
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    private void setupActionBar()
    {
        mActionBar = getSupportActionBar();

        // Suggestion mode and report mode differ only in the title here; bindValues later replaces
        // it with the deviation's own title when one is displayed.
        if (sIsSuggestionMode) {
            mActionBar.setTitle(getString(R.string.label_suggestion));
        } else {
            mActionBar.setTitle(getString(R.string.label_ruh));
        }

        // Enables home so that onOptionsItemSelected receives android.R.id.home and closes the
        // screen.
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setLogo(R.drawable.ic_action_previous_item);
    }

    private void initializeComponents()
    {
        mDateTimeTextView = (TextView) findViewById(R.id.datetimeTextView);
        mReportTypeViewGroup = (ViewGroup) findViewById(R.id.reportTypeView);
        mReportTypeTextView = (TextView) findViewById(R.id.reportTypeTextView);
        mCategoryTextView = (TextView) findViewById(R.id.categoryTextView1);
        mLocationEditText = (EditText) findViewById(R.id.locationEditText);
        mOrganizationEditText = (EditText) findViewById(R.id.organizationEditText);
        mTitleEditText = (EditText) findViewById(R.id.titleEditText);
        mDescriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        mImmediateActionViewGroup = (ViewGroup) findViewById(R.id.immediateActionViewGroup);
        mImmediateActionEditText = (EditText) findViewById(R.id.immediateActionEditText);
        mPhotoViewGroup = (ViewGroup) findViewById(R.id.photoView);
        mImportPhotoButton = (Button) findViewById(R.id.importPhotoButton);
        mFirstImageView = (ImageView) findViewById(R.id.firstImageView);
        mSecondImageView = (ImageView) findViewById(R.id.secondImageView);
        mThirdImageView = (ImageView) findViewById(R.id.thirdImageView);

        // Two fixed report types. Their zero-based positions match deviation type values 1 and 2
        // through the +1 in sendRequestToRegisterDeviation and the -1 in bindValues.
        mReportTypeList = new ArrayList<String>();
        mReportTypeList.add(getString(R.string.label_deviation_report_type_1));
        mReportTypeList.add(getString(R.string.label_deviation_report_type_2));
        // Starts empty so that the size checks work before the category request returns.
        mCategoryList = new ArrayList<DeviationCategory>();

        // Suggestions have no report type or immediate action, so those rows are hidden.
        if (sIsSuggestionMode) {
            mReportTypeViewGroup.setVisibility(View.GONE);
            mImmediateActionViewGroup.setVisibility(View.GONE);
        }

        // Picks the album-directory strategy by platform level; getAlbumDir asks it for the folder
        // where camera photos go.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        }
        else
        {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }
    }

    private void bindActions()
    {
        mDateTimeTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDateTimePicker();
            }
        });

        mReportTypeTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showReportTypePicker();
            }
        });

        mCategoryTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCategoryPicker();
            }
        });

        mImportPhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog doesn't block, so the index is reset right after it opens, before any
                // choice is made; an import then fills the first free slot.
                showPickImageOptionMenu();
                mEditingImageAtIndex = 0;
            }
        });

        mFirstImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // A slot opens the edit menu only when it holds an image. The index records which
                // slot that dialog acts on and is set after showing, before the user can tap a
                // button.
                if (!TextUtils.isEmpty(mFirstImageUrl))
                {
                    showEditImageOptionMenu();
                    mEditingImageAtIndex = 1;
                }
            }
        });

        mSecondImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TextUtils.isEmpty(mSecondImageUrl))
                {
                    showEditImageOptionMenu();
                    mEditingImageAtIndex = 2;
                }
            }
        });

        mThirdImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TextUtils.isEmpty(mThirdImageUrl))
                {
                    showEditImageOptionMenu();
                    mEditingImageAtIndex = 3;
                }
            }
        });
    }

    private void bindValues()
    {
        // Read-only branch: fills each field from the stored deviation, disables editing and hides
        // the photo area.
        if (sSelectedDeviation != null)
        {
            mActionBar.setTitle(sSelectedDeviation.getTitle());
            mDateTimeTextView.setText(DateTimeUtil.toString(sSelectedDeviation.getRegisterDate(), Constant.API_LONG_DATE_FORMAT2));
            // Clears the side drawables of the tappable fields, which get no click handlers in
            // this mode.
            mDateTimeTextView.setCompoundDrawables(null, null, null, null);
            mReportTypeTextView.setCompoundDrawables(null, null, null, null);

            // The stored type is treated as 1-based. Values of 1 and above shift down by one and 0
            // stays 0; for example, type 2 shows the second entry. A value past the end of the
            // list leaves the label unchanged.
            int deviationType = sSelectedDeviation.getDeviationType();

            if (deviationType >= 1) {
                deviationType--;
            }

            if (deviationType < mReportTypeList.size()) {
                mReportTypeTextView.setText(mReportTypeList.get(deviationType));
            }

            mCategoryTextView.setText(sSelectedDeviation.getCategoryName());
            mCategoryTextView.setCompoundDrawables(null, null, null, null);
            mLocationEditText.setText(sSelectedDeviation.getLocation());
            mLocationEditText.setEnabled(false);
            mOrganizationEditText.setText(sSelectedDeviation.getOrganization());
            mOrganizationEditText.setEnabled(false);
            mTitleEditText.setText(sSelectedDeviation.getTitle());
            mTitleEditText.setEnabled(false);
            mDescriptionEditText.setText(sSelectedDeviation.getDescription());
            mDescriptionEditText.setEnabled(false);
            mImmediateActionEditText.setText(sSelectedDeviation.getImmediateAction());
            mImmediateActionEditText.setEnabled(false);
            mPhotoViewGroup.setVisibility(View.GONE);
        }
        else
        {
            // A new entry starts at the current time with the first report type and the
            // organization name from preferences.
            mSelectedDate = new Date();
            mDateTimeTextView.setText(DateTimeUtil.toString(mSelectedDate, Constant.API_LONG_DATE_FORMAT2));

            sSelectedReportTypeIndex = 0;
            mReportTypeTextView.setText(mReportTypeList.get(0));

            mOrganizationEditText.setText(AppPreference.getInstance(this).getPrefValue(Keys.ORGANIZATION_NAME, ""));
        }
    }

    /**
     * Three-button dialog: pick from the gallery, take a photo, or cancel. Both picks come back
     * through onActivityResult, which stores the image using mEditingImageAtIndex as the caller
     * left it.
     */
    private void showPickImageOptionMenu()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.deviation_menu_image_picker_options);
        dialog.setTitle(getString(R.string.label_import_photo));
        Button selectExistingButton = (Button) dialog.findViewById(R.id.selectExistingButton);
        selectExistingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                // ACTION_PICK on the external images collection returns a content URI, which
                // getPath turns into a file path.
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, REQUEST_SELECT_IMAGE);
            }
        });

        Button takePhotoButton = (Button) dialog.findViewById(R.id.takePhotoButton);
        takePhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                dispatchTakePictureIntent(CAMERA_PIC_REQUEST);
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reuses the import dialog layout with relabelled buttons. The first deletes the tapped slot,
     * the second replaces it through the import dialog, and cancel clears the slot index.
     */
    private void showEditImageOptionMenu()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.deviation_menu_image_picker_options);
        dialog.setTitle(getString(R.string.label_import_photo));
        Button deleteButton = (Button) dialog.findViewById(R.id.selectExistingButton);
        deleteButton.setText(getString(R.string.button_delete));
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                // Deleting clears both the path and the view, so later imports and the upload
                // queue treat the slot as free.
                if (mEditingImageAtIndex > 0)
                {
                    if (mEditingImageAtIndex == 1)
                    {
                        mFirstImageUrl = null;
                        mFirstImageView.setImageBitmap(null);
                    }
                    else if (mEditingImageAtIndex == 2)
                    {
                        mSecondImageUrl = null;
                        mSecondImageView.setImageBitmap(null);
                    }
                    else if (mEditingImageAtIndex == 3)
                    {
                        mThirdImageUrl = null;
                        mThirdImageView.setImageBitmap(null);
                    }

                    mEditingImageAtIndex = 0;
                    mImportPhotoButton.setEnabled(true);
                }
            }
        });

        Button changeButton = (Button) dialog.findViewById(R.id.takePhotoButton);
        changeButton.setText(getString(R.string.label_change));
        changeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                // mEditingImageAtIndex stays set, so the chosen image replaces this slot instead
                // of filling the first free one.
                showPickImageOptionMenu();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                mEditingImageAtIndex = 0;
            }
        });

        dialog.show();
    }

    /**
     * Stores mCurrentPhotoPath and the bitmap in a slot. Index 0 fills the first empty slot,
     * checked first to third, and stores nothing if all three are filled; indexes 1 to 3 overwrite
     * that slot. For example, with only the second slot empty and index 0, the image goes to the
     * second slot.
     */
    private void saveImportedImageAndShowOnGUI(Bitmap image)
    {
        if (mEditingImageAtIndex == 0)
        {
            if (TextUtils.isEmpty(mFirstImageUrl))
            {
                mFirstImageUrl = mCurrentPhotoPath;
                mFirstImageView.setImageBitmap(image);
            }
            else if (TextUtils.isEmpty(mSecondImageUrl))
            {
                mSecondImageUrl = mCurrentPhotoPath;
                mSecondImageView.setImageBitmap(image);
            }
            else if (TextUtils.isEmpty(mThirdImageUrl))
            {
                mThirdImageUrl = mCurrentPhotoPath;
                mThirdImageView.setImageBitmap(image);
            }
        }
        else if (mEditingImageAtIndex == 1)
        {
            mFirstImageUrl = mCurrentPhotoPath;
            mFirstImageView.setImageBitmap(image);
        }
        else if (mEditingImageAtIndex == 2)
        {
            mSecondImageUrl = mCurrentPhotoPath;
            mSecondImageView.setImageBitmap(image);
        }
        else if (mEditingImageAtIndex == 3)
        {
            mThirdImageUrl = mCurrentPhotoPath;
            mThirdImageView.setImageBitmap(image);
        }

        // Reset so the next import without a chosen slot goes to the first free one.
        mEditingImageAtIndex = 0;
    }

    /**
     * Each date change updates the working fields, at once recomputes mSelectedDate and the field
     * text, and shows the new value as the dialog title.
     */
    private DatePicker.OnDateChangedListener mOnDateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateSelectedDatetime();

            mDateTimePickerDialog.setTitle(DateTimeUtil.toString(mSelectedDate, Constant.API_LONG_DATE_FORMAT2));
        }
    };

    /**
     * Same live update for time changes; hourOfDay arrives in 24-hour form even though the picker
     * shows 12-hour time.
     */
    private TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            updateSelectedDatetime();

            mDateTimePickerDialog.setTitle(DateTimeUtil.toString(mSelectedDate, Constant.API_LONG_DATE_FORMAT2));
        }
    };

    /**
     * Copies mSelectedDate into the working fields and keeps it for Cancel, builds the dialog the
     * first time, then pushes the fields into both pickers before showing it.
     */
    private void showDateTimePicker()
    {
        mPreviousSelectedDate = mSelectedDate;

        Calendar c = Calendar.getInstance();
        c.setTime(mSelectedDate);

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        if (mDateTimePickerDialog == null)
        {
            mDateTimePickerDialog = new Dialog(this);
            mDateTimePickerDialog.setContentView(R.layout.deviation_datetime_picker_dialog);
            mDateTimePickerDialog.setTitle(DateTimeUtil.toString(mSelectedDate, Constant.API_LONG_DATE_FORMAT2));
            mDatePicker = (DatePicker) mDateTimePickerDialog.findViewById(R.id.datePicker);
            mDatePicker.init(mYear, mMonth, mDay, mOnDateChangedListener);
            mTimePicker = (TimePicker) mDateTimePickerDialog.findViewById(R.id.timePicker);
            mTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
            mTimePicker.setIs24HourView(false);
            // Set Date and Set Time only switch which of the two pickers is visible inside the one
            // dialog.
            Button setDateButton = (Button) mDateTimePickerDialog.findViewById(R.id.setDateButton);
            setDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDatePicker.setVisibility(View.VISIBLE);
                    mTimePicker.setVisibility(View.GONE);
                }
            });
            Button setTimeButton = (Button) mDateTimePickerDialog.findViewById(R.id.setTimeButton);
            setTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDatePicker.setVisibility(View.GONE);
                    mTimePicker.setVisibility(View.VISIBLE);
                }
            });
            Button setButton = (Button) mDateTimePickerDialog.findViewById(R.id.setButton);
            setButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the time back from the picker and rebuilds the date before closing, so
                    // the final value matches what the pickers show.
                    mHour = mTimePicker.getCurrentHour();
                    mMinute = mTimePicker.getCurrentMinute();
                    updateSelectedDatetime();
                    mDateTimePickerDialog.dismiss();
                }
            });

            Button cancelButton = (Button) mDateTimePickerDialog.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancel restores the date from before the dialog opened, undoing the live
                    // updates the listeners already made to mSelectedDate and the text.
                    mDateTimePickerDialog.dismiss();
                    mSelectedDate = mPreviousSelectedDate;
                    mDateTimeTextView.setText(DateTimeUtil.toString(mSelectedDate, Constant.API_LONG_DATE_FORMAT2));
                }
            });
        }

        // Runs on every show, including when the dialog is reused, so the pickers start at the
        // current mSelectedDate and not at the last edited value.
        mDatePicker.updateDate(mYear, mMonth, mDay);
        mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);

        mDateTimePickerDialog.show();
    }

    private void updateSelectedDatetime()
    {
        // Seconds are always set to 0; the field text is refreshed at the same time, so it follows
        // every edit.
        mSelectedDate = DateTimeUtil.parseDate(mYear, mMonth, mDay, mHour, mMinute, 0);
        mDateTimeTextView.setText(DateTimeUtil.toString(mSelectedDate, Constant.API_LONG_DATE_FORMAT2));
    }

    private void showReportTypePicker()
    {
        Intent intent = new Intent(this, DeviationReportTypeSelectionActivity.class);
        // The list is handed over through a static field of the selection screen before that
        // screen starts.
        DeviationReportTypeSelectionActivity.sReportTypeList = mReportTypeList;
        startActivity(intent);
    }

    private void showCategoryPicker()
    {
        // Does nothing until a non-empty category list has loaded.
        if (mCategoryList != null && mCategoryList.size() > 0) {
            Intent intent = new Intent(this, DeviationCategorySelectionActivity.class);
            DeviationCategorySelectionActivity.sCategoryList = mCategoryList;
            startActivity(intent);
        }
    }

    /**
     * Fetches the RUH or suggestion category list using the stored dashboard URL and token, with a
     * progress dialog shown until the request completes or fails.
     */
    private void sendRequestToGetCategoryList() {
        String dashboardUrl = AppPreference.getInstance(this).getPrefValue(Keys.DASHBOARD_URL, "");
        String token = AppPreference.getInstance(this).getPrefValue(Keys.TOKEN, "");
        String request = "";

        if (sIsSuggestionMode) {
            request = RequestFactory.getSuggestionCategoriesRequest(dashboardUrl, token);
        } else {
            request = RequestFactory.getRuhCategoriesRequest(dashboardUrl, token);
        }

        Common.showProgressDialog(this, getString(R.string.message_loading));

        DoMissionGet missionGet = new DoMissionGet(request, 6000, new DoMissionGet.OnMissionStart()
        {
            @Override
            public void onStart()
            {

            }
        }, new DoMissionGet.OnMissionCompleted()
        {
            @Override
            public void onCompleted(String statusCode)
            {
                Common.hideProgressDialog();
            }
        }, new DoMissionGet.OnMissionFailed()
        {
            @Override
            public void onFailed(String errorCode)
            {
                Common.hideProgressDialog();
            }
        }, new DoMissionGet.OnMissionSuceed()
        {
            @Override
            public void onSucceed(String result)
            {
                CommonUtils.logInfo("Deviation categories ", "result >> " + result);
                // The parsed list replaces the empty placeholder. On a non-empty list the first
                // category becomes the selection; an empty result keeps registration blocked by
                // the size check in sendRequestToRegisterDeviation.
                mCategoryList = MessageParser.getCategoryList(result);

                if (mCategoryList.size() > 0) {
                    sSelectedCategoryIndex = 0;
                    mCategoryTextView.setText(mCategoryList.get(0).getName());
                }
            }
        });
        missionGet.execute();
        CommonUtils.logInfo("getDeviationCategories", ">>>" + request);
    }

    private boolean isValidData()
    {
        // Only the title is required. Whitespace alone counts as empty, shows an alert and stops
        // the submit.
        String title = mTitleEditText.getText().toString().trim();

        if (title.length() == 0)
        {
            Common.showAlert(this, getString(R.string.msg_please_fill_all));
            return false;
        }

        return true;
    }

    private void submitDeviationButtonPressed()
    {
        if (isValidData())
        {
            // Both lists are cleared first, so a retry after a failed upload starts again from the
            // current slots.
            mImagesToUpload.clear();
            mUploadedImageList.clear();

            // Slots are queued first, second, third, skipping empty ones. For example, with only
            // the second and third slots filled the queue has two items, which are later sent as
            // image1 and image2.
            if (!TextUtils.isEmpty(mFirstImageUrl)) {
                mImagesToUpload.add(mFirstImageUrl);
            }

            if (!TextUtils.isEmpty(mSecondImageUrl)) {
                mImagesToUpload.add(mSecondImageUrl);
            }

            if (!TextUtils.isEmpty(mThirdImageUrl)) {
                mImagesToUpload.add(mThirdImageUrl);
            }

            if (mImagesToUpload.size() > 0) {
                uploadImages();
            } else {
                // Without images the registration is sent at once with no image fields.
                sendRequestToRegisterDeviation(null);
            }
        }
    }

    // Uploads the first pending image; the success callback chains the next upload or the registration.
    private void uploadImages()
    {
        // An empty queue does nothing; both callers shown here check that items are waiting before
        // calling.
        if (mImagesToUpload.size() == 0) {
            return;
        }

        try
        {
            JSONObject jsonObject = new JSONObject();
            String token = AppPreference.getInstance(this).getPrefValue(Keys.TOKEN, "");
            jsonObject.put(Keys.TOKEN, token);
            String fileNamePrefix = Long.toString(System.currentTimeMillis());
            // decodeFile shrinks and rotates the image before it is base64-encoded into the
            // request body; the file name is built from the current time in milliseconds.
            Bitmap image = decodeFile(mImagesToUpload.get(0));
            String fileName = "qms_" + fileNamePrefix + ".jpg";
            jsonObject.put(Keys.FILENAME_IMAGE1, fileName);
            jsonObject.put(Keys.FILE_CONTENT_TYPE1, Keys.FILE_CONTENT_TYPE_IMAGE);
            jsonObject.put(Keys.FILE_BYTE1, CommonUtils.encodeTobase64(image));

            // The head is removed before posting, so the success callback sees only the images
            // still waiting.
            if (mImagesToUpload.size() > 0) {
                mImagesToUpload.remove(0);
            }

            String dashboardUrl = AppPreference.getInstance(this).getPrefValue(Keys.DASHBOARD_URL, "");
            String postString = RequestFactory.getUploadImagesRequest(dashboardUrl);

            Common.showProgressDialog(this, getString(R.string.message_loading));

            DoMissionPost missionPost = new DoMissionPost(postString, 20000, new DoMissionPost.OnMissionStart()
            {
                @Override
                public void onStart()
                {

                }
            }, new DoMissionPost.OnMissionCompleted()
            {
                @Override
                public void onCompleted(String statusCode)
                {
                    Common.hideProgressDialog();
                }
            }, new DoMissionPost.OnMissionFailed()
            {
                @Override
                public void onFailed(String errorCode)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Common.hideProgressDialog();
                        }
                    });
                }
            }, new DoMissionPost.OnMissionSuceed()
            {
                @Override
                public void onSucceed(String result)
                {
                    CommonUtils.logInfo("Upload image response", ">>>" + result);

                    // On a successful status the first returned image record is kept, then either
                    // the next upload is chained or, once the queue is empty, registration is sent
                    // with all collected records. A failed status clears the collected records and
                    // shows an alert; the next submit rebuilds the queue.
                    if (RequestStatus.getRequestStatus(result).isRequestSuccessful()) {
                        List<ImageResponse> list = MessageParser.getUploadedImageList(result);

                        if (list.size() > 0) {
                            mUploadedImageList.add(list.get(0));
                        }

                        if (mImagesToUpload.size() > 0) {
                            uploadImages();
                        } else {
                            sendRequestToRegisterDeviation(mUploadedImageList);
                        }
                    } else {
                        mUploadedImageList.clear();
                        Common.showAlert(RUHDetailsActivity.this, getString(R.string.error_failed_to_upload_images));
                    }
                }
            });
            missionPost.setBody(jsonObject);
            missionPost.execute();
            // A copy without the token is logged, so the token doesn't appear in the log output.
            JSONObject loggedObject = new JSONObject(jsonObject.toString());
            loggedObject.remove(Keys.TOKEN);
            CommonUtils.logInfo("Upload images", ">>>" + loggedObject.toString());
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    private void sendRequestToRegisterDeviation(List<ImageResponse> uploadedImageList)
    {
        // Registration needs a loaded category list; without one it alerts and sends nothing.
        if (mCategoryList.size() == 0) {
            Common.showAlert(this, getString(R.string.error_failed_to_register_deviation));
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                String token = AppPreference.getInstance(this).getPrefValue(Keys.TOKEN, "");
                String organizationId = AppPreference.getInstance(this).getPrefValue(Keys.ORGANIZATION_ID, "");
                jsonObject.put(Keys.TOKEN, token);
                jsonObject.put(Keys.REGISTERED_DATE, DateTimeUtil.toString(mSelectedDate, Constant.API_LONG_DATE_FORMAT));
                jsonObject.put(Keys.LOCATION, mLocationEditText.getText().toString().trim());

                if (sIsSuggestionMode) {
                    // Suggestions send a registration type instead of a deviation type. Reports
                    // send the 1-based report type; for example, index 1 sends 2.
                    jsonObject.put(Keys.REGISTRATION_TYPE, 1);
                } else {
                    jsonObject.put(Keys.DEVIATION_TYPE, sSelectedReportTypeIndex + 1);
                }

                // The organization id is added only when one is stored in preferences.
                if (!TextUtils.isEmpty(organizationId)) {
                    jsonObject.put(Keys.ORGANIZATION_ID, organizationId);
                }
                jsonObject.put(Keys.TITLE, mTitleEditText.getText().toString().trim());
                jsonObject.put(Keys.DESCRIPTION, mDescriptionEditText.getText().toString().trim());
                jsonObject.put(Keys.IMMEDIATE_ACTION, mImmediateActionEditText.getText().toString().trim());
                jsonObject.put(Keys.STATUS, 2);

                // sSelectedCategoryIndex has to lie within the list; the fetch callback and
                // onResume keep it in range.
                DeviationCategory category = mCategoryList.get(sSelectedCategoryIndex);
                jsonObject.put(Keys.CATEGORY_ID, category.getIdentifier());

                // Image identifiers go under the keys image1, image2 and image3 in upload order,
                // which follows slot order with empty slots skipped.
                if (uploadedImageList != null && uploadedImageList.size() > 0) {
                    for (int i=0; i<uploadedImageList.size(); i++) {
                        ImageResponse image = uploadedImageList.get(i);
                        String imageName = "image" + (i + 1);
                        jsonObject.put(imageName, image.getIdentifier());
                    }
                }

                String dashboardUrl = AppPreference.getInstance(this).getPrefValue(Keys.DASHBOARD_URL, "");
                String postString = RequestFactory.getRegisterDeviationRequest(dashboardUrl);

                DoMissionPost missionPost = new DoMissionPost(postString, 20000, new DoMissionPost.OnMissionStart() {
                    @Override
                    public void onStart() {

                    }
                }, new DoMissionPost.OnMissionCompleted() {
                    @Override
                    public void onCompleted(String statusCode) {
                        Common.hideProgressDialog();
                    }
                }, new DoMissionPost.OnMissionFailed() {
                    @Override
                    public void onFailed(String errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Common.hideProgressDialog();
                            }
                        });
                    }
                }, new DoMissionPost.OnMissionSuceed() {
                    @Override
                    public void onSucceed(String result) {
                        CommonUtils.logInfo("Register deviation response", ">>>" + result);

                        // A successful status closes the screen; otherwise an alert is shown and
                        // the form stays open for another try.
                        if (RequestStatus.getRequestStatus(result).isRequestSuccessful()) {
                            finish();
                        } else {
                            Common.showAlert(RUHDetailsActivity.this, getString(R.string.error_failed_to_register_deviation));
                        }
                    }
                });
                missionPost.setBody(jsonObject);
                missionPost.execute();
                // As with the uploads, the logged copy leaves out the token.
                JSONObject loggedObject = new JSONObject(jsonObject.toString());
                loggedObject.remove(Keys.TOKEN);
                CommonUtils.logInfo("Register deviation", ">>>" + loggedObject.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true when at least one activity matches the action under MATCH_DEFAULT_ONLY.
     */
    public static boolean isIntentAvailable(Context context, String action)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Creates an output file and passes it as EXTRA_OUTPUT so the camera writes the full image
     * there, then starts the capture with actionCode. If the file can't be created, the path is
     * cleared and the camera starts without an output target.
     */
    private void dispatchTakePictureIntent(int actionCode)
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File f = null;

        try
        {
            f = setUpPhotoFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }

        startActivityForResult(takePictureIntent, actionCode);
    }

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Creates the capture file and records its path in mCurrentPhotoPath.
     */
    private File setUpPhotoFile() throws IOException
    {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    private File createImageFile() throws IOException
    {
        // The name is IMG_, a local timestamp and an underscore; createTempFile adds a unique part
        // and .jpg. If getAlbumDir returns null, createTempFile uses the default temporary
        // directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        return imageF;
    }

    /**
     * Returns the album folder on external storage, creating it if needed. It returns null when
     * storage isn't mounted or the folder can't be created.
     */
    private File getAlbumDir()
    {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {

            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

            if (storageDir != null)
            {
                // mkdirs also returns false when the folder already exists, so exists decides
                // whether creation really failed.
                if (!storageDir.mkdirs())
                {
                    if (!storageDir.exists())
                    {
                        CommonUtils.logInfo(TAG, "failed to create directory");
                        return null;
                    }
                }
            }

        }
        else
        {
            CommonUtils.logInfo(TAG, "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    private String getAlbumName()
    {
        return getString(R.string.app_album_name);
    }

    // Decodes the file downsampled towards 512px and applies its EXIF rotation.
    public Bitmap decodeFile(String path)
    {
        // A null path gives null, and any decode or EXIF error also ends in null through the
        // catch.
        if (path == null)
        {
            return null;
        }

        try
        {

            // The first pass reads only the image dimensions and decodes no pixels.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            // Each halving while both halves stay at least 512 adds one to scale. For example,
            // 3000x2000 halves to 1500x1000 and scale 2, then stops because 1000 / 2 = 500 is
            // under 512, so scale is 2.
            while (true)
            {
                if (width_tmp / 2 < 512 || height_tmp / 2 < 512)
                {
                    break;
                }

                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }

            o.inJustDecodeBounds = false;
            o.inDither = false;
            o.inSampleSize = scale;
            Bitmap bm = BitmapFactory.decodeFile(path, o);

            // Rotation is done by copying the bitmap through a matrix. Any other orientation
            // value, including flips, returns the bitmap as decoded.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix m = new Matrix();

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                m.postRotate(180);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                return bm;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                m.postRotate(90);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                return bm;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                m.postRotate(270);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                return bm;
            }

            return bm;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Decodes the image twice through the content resolver: first bounds only, then pixels
     * subsampled so the longer side comes down towards 768, and finally rotates it by EXIF.
     * Returns null when the bounds can't be read.
     */
    public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException
    {
        InputStream input = this.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        // A width or height of -1 means the stream isn't a decodable image.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
        {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
        // Uses integer division: a longer side of 2000 gives 2000 / 768 = 2, so sample size 2 and
        // about 1000 pixels; up to 768 gives a ratio of 1 and no subsampling.
        double ratio = (originalSize > 768) ? (originalSize / 768) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        input = this.getContentResolver().openInputStream(uri);
        Bitmap bm = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        // EXIF is read from uri.getPath(), which is a file path because onActivityResult passes a
        // file URI.
        ExifInterface exif = new ExifInterface(uri.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix m = new Matrix();

        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            m.postRotate(180);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            m.postRotate(90);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            m.postRotate(270);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }

        return bm;
    }

    /**
     * Rounds the ratio down to a power of two, for example 3.0 to 2 and 5.0 to 4. A ratio below 1
     * gives 0, which is raised to 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio)
    {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
        {
            return 1;
        }
        else
        {
            return k;
        }
    }

    /**
     * Queries the media provider for the DATA column of the picked image and returns the file path
     * from the first row. managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getPath(Uri uri)
    {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index_data);
    }
}
