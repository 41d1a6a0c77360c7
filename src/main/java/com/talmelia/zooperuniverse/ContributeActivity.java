/*
 * Collects a widget contribution and sends it: the user picks a .zw widget file through a file
 * chooser and an optional preview image through a photo picker, then types a name and description
 * and picks a category. The check button appears only once a .zw file is chosen; it hands all of
 * this, plus the user details from the launching Intent, to PrepareWidgetZip. Its callbacks drive
 * a progress dialog and, on success, start an FTP upload with this activity as the upload
 * callback. The upload callbacks swap the progress dialog for a completion dialog that finishes
 * the activity, or on failure open a mail chooser if preparation supplied an email Intent.
 */
package com.talmelia.zooperuniverse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;
import com.github.clans.fab.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.talmelia.zooperuniverse.logging.Logger;
import com.talmelia.zooperuniverse.settings.FTPConnection;
import com.talmelia.zooperuniverse.settings.Settings;
import com.talmelia.zooperuniverse.utils.PrepareWidgetZip;

import java.io.File;
import java.util.ArrayList;

import me.crosswall.photo.pick.PickConfig;

import org.apache.commons.io.FilenameUtils;

public class ContributeActivity extends AppCompatActivity implements FileChooserDialog.FileCallback, FTPConnection.FileUploadCallback {

    Toolbar toolbar;
    Button widgetPickerButton;
    EditText widgetNameEditText;
    Button imagePickerButton;

    /**
     * Set only by onFileSelection after the extension check, so once set it always names a .zw
     * file.
     */
    File selectedWidget;

    FloatingActionButton contributeFab;

    ImageView previewImageView;
    /**
     * Set from onActivityResult only when the picked path exists; stays null if no image was
     * picked and is passed as-is to PrepareWidgetZip.
     */
    File selectedPreviewImage;

    Spinner categorySpinner;
    /**
     * Category id taken from MainActivity constants, written by the spinner listener and read when
     * the upload is prepared.
     */
    int selectedCategory;

    EditText widgetDescriptionText;
    String selectedDescription;

    String userRealName;
    String userEmail;
    String userId;
    String userIdToken;
    String userProfileUri;

    MaterialDialog uploadDialog;
    MaterialDialog uploadFinishedDialog;

    /**
     * Mail fallback supplied by PrepareWidgetZip, kept here so failedUploading can still reach it
     * after preparation has ended.
     */
    Intent emailIntent = null;



    /**
     * Extra keys under which the launching activity passes the user's details; onCreate reads all
     * five.
     */
    public static final String USER_REAL_NAME = "com.talmelia.zooperuniverse.USER_NAME";
    public static final String USER_EMAIL = "com.talmelia.zooperuniverse.USER_EMAIL";
    public static final String USER_ID = "com.talmelia.zooperuniverse.USER_ID";
    public static final String USER_ID_TOKEN = "com.talmelia.zooperuniverse.USER_ID_TOKEN";
    public static final String USER_IMAGE_URI = "com.talmelia.zooperuniverse.USER_IMAGE_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user details come from the launching Intent's extras and later go into the zip as
        // author info.
        Bundle extras = getIntent().getExtras();
        userRealName = extras.getString(USER_REAL_NAME);
        userEmail = extras.getString(USER_EMAIL);
        userId = extras.getString(USER_ID);
        userIdToken = extras.getString(USER_ID_TOKEN);
        userProfileUri = extras.getString(USER_IMAGE_URI);

        setContentView(R.layout.activity_contribute);

        // Both upload dialogs are built once here and reused by the FTPConnection callbacks below,
        // so they exist before any upload can start.
        uploadDialog = new Dialogs(this).getUploadDialog();
        uploadFinishedDialog = new Dialogs(this).getUploadFinishedDialog();

        Logger.log("ContributeActivity", "Username: " + userRealName + " User Email: " + userEmail + " User ID: " + userId);

        toolbar = (Toolbar) findViewById(R.id.contributeToolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imagePickerButton = (Button) findViewById(R.id.imagePickerButton);
        imagePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Configures a single-pick photo picker with three columns; the chosen path comes
                // back in onActivityResult under PickConfig.PICK_REQUEST_CODE.
                new PickConfig.Builder(ContributeActivity.this)
                        .pickMode(PickConfig.MODE_SINGLE_PICK)
                        .spanCount(3)
                        .toolbarColor(R.color.colorPrimary)
                        .build();
            }
        });

        widgetPickerButton = (Button) findViewById(R.id.widgetPickerButton);
        widgetPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser opens in the templates folder under external storage when Settings
                // reports that directory exists, otherwise at the storage root; the pick arrives
                // in onFileSelection.
                if(Settings.getInstance().zooperDirExist()){
                    new FileChooserDialog.Builder(ContributeActivity.this).initialPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZooperWidget/Templates").show();
                }else{
                    new FileChooserDialog.Builder(ContributeActivity.this).initialPath(Environment.getExternalStorageDirectory().getPath()).show();
                }
            }
        });

        widgetNameEditText = (EditText) findViewById(R.id.widgetNameEditText);

        widgetDescriptionText = (EditText) findViewById(R.id.widgetDescription);

        categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(this, R.array.category_array, android.R.layout.simple_spinner_item);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Logger.log("AdapterView", "Item selected at position:" + position);
                // maps the spinner position to the category id sent with the upload
                switch (position){
                    // For example, position 2 in category_array yields MINIMAL_WIDGETS, while
                    // positions 0 and 4 both yield MISC_WIDGETS.
                    case 0:
                        selectedCategory = MainActivity.MISC_WIDGETS;
                        break;
                    case 1:
                        selectedCategory = MainActivity.MATERIAL_WIDGETS;
                        break;
                    case 2:
                        selectedCategory = MainActivity.MINIMAL_WIDGETS;
                        break;
                    case 3:
                        selectedCategory = MainActivity.RETRO_WIDGETS;
                        break;
                    case 4:
                        selectedCategory = MainActivity.MISC_WIDGETS;
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        previewImageView = (ImageView) findViewById(R.id.pickedImageView);

        contributeFab = (FloatingActionButton) findViewById(R.id.contribFab);
        contributeFab.setOnClickListener(new OnPrepareUploadListener());
        contributeFab.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).color(getResources().getColor(R.color.mdWhite)));
        // The button starts hidden and is shown by onFileSelection, so an upload can't begin
        // before a widget file is chosen.
        contributeFab.hide(false);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the photo picker are handled; a cancelled pick leaves the
        // earlier preview and file in place.
        if(resultCode == Activity.RESULT_OK && requestCode == PickConfig.PICK_REQUEST_CODE){
            ArrayList<String> pickedList = data.getStringArrayListExtra("extra_string_array_list");
            for (String s : pickedList){
                Logger.log("ImagePickResult", "String: " + s);
            }
            // Only the first path is used; in single-pick mode the list is expected to hold one
            // entry.
            File selectedImage = new File(pickedList.get(0));
            if(selectedImage.exists()){
                // A file that decodes to null still becomes the selected preview, but the
                // ImageView keeps its earlier image.
                Bitmap image = BitmapFactory.decodeFile(selectedImage.getAbsolutePath());
                if(image != null) previewImageView.setImageBitmap(image);
                this.selectedPreviewImage = selectedImage;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button, and super is still called afterwards.
        if(id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File selected) {
        Logger.log("FileSelection", "Selected File: " + selected.getAbsolutePath());
        // The check is exact and case-sensitive: "clock.zw" passes, while "clock.ZW" or a name
        // with no extension is rejected with a dialog, and any earlier selection stays unchanged.
        String extension = FilenameUtils.getExtension(selected.getName());
        if(! extension.equals("zw")){
            new Dialogs(ContributeActivity.this).showFileTypeNotSupportedDialog();
            return;
        }
        this.selectedWidget = selected;
        // Picking another valid file later just replaces selectedWidget; show runs only while the
        // button is hidden.
        if(contributeFab.isHidden()) contributeFab.show(true);
        Toast.makeText(ContributeActivity.this, getString(R.string.selected_name_toast, selected.getName()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the screen's dialogs: the get methods return dialogs for the caller to show, and the
     * show methods display a one-off dialog.
     */
    private class Dialogs {

        final Context context;

        Dialogs(Context context){
            this.context = context;
        }

        public void showFileTypeNotSupportedDialog(){
            // With autoDismiss(false) and cancelable(false), only the OK callback closes this
            // dialog.
            new MaterialDialog.Builder(context)
                    .title(R.string.dialog_mime_not_supported_title)
                    .content(R.string.dialog_mime_not_supported_content)
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    })
                    .autoDismiss(false)
                    .cancelable(false)
                    .show();
        }

        public MaterialDialog getPrepareDialog(){
            // Indeterminate progress dialog the user can't cancel; OnPrepareUploadListener shows
            // it and dismisses it around preparation.
            return new MaterialDialog.Builder(context)
                    .title(R.string.dialog_preparing_contr_title)
                    .content(R.string.dialog_preparing_contr_content)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }

        public MaterialDialog getUploadDialog(){
            return new MaterialDialog.Builder(context)
                    .title(R.string.dialog_uploading_contr_title)
                    .content(R.string.dialog_uploading_contr_content)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        }

        public MaterialDialog getUploadFinishedDialog(){
            return new MaterialDialog.Builder(context)
                    .title(R.string.dialog_uploading_contr_completed_title)
                    .content(R.string.dialog_uploading_contr_completed_content)
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            materialDialog.dismiss();
                            // Closing the completion dialog also ends the activity, returning the
                            // user to the previous screen.
                            finish();
                        }
                    })
                    .cancelable(false)
                    .build();
        }

        public void showPreparationFailedDialog(){
            new MaterialDialog.Builder(context)
                    .title(R.string.dialog_preparing_failed_title)
                    .content(R.string.dialog_preparing_failed_content)
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    })
                    .autoDismiss(false)
                    .cancelable(false)
                    .show();
        }

    }

    /**
     * Runs the contribution pipeline: onClick starts PrepareWidgetZip, which reports back through
     * the callbacks below, and a successful result hands the zip to FTPConnection.
     */
    private class OnPrepareUploadListener implements View.OnClickListener, PrepareWidgetZip.WidgetCreationCallback {

        PrepareWidgetZip prepareWidgetZip = null;
        /**
         * One loading dialog per listener instance; the FAB holds a single listener, so repeated
         * taps reuse the same dialog.
         */
        MaterialDialog loadingDialog = new Dialogs(ContributeActivity.this).getPrepareDialog();

        @Override
        public void onClick(View view) {
            // The form is read at tap time, so edits made after preparation starts don't affect
            // the current zip.
            selectedDescription = widgetDescriptionText.getText().toString();
            prepareWidgetZip = new PrepareWidgetZip(ContributeActivity.this, this, selectedWidget, selectedPreviewImage)
                    .withAuthorInfo(userRealName, userEmail, userProfileUri)
                    .withWidgetCategory(selectedCategory)
                    .withWidgetName(widgetNameEditText.getText().toString());

            if(selectedDescription != null) prepareWidgetZip.withDescription(selectedDescription);

            // execute() starts the preparation; the results arrive later through
            // onStartedPreparing, onFinishedPreparing or onActionFailed.
            prepareWidgetZip.execute();

        }

        @Override
        public void onStartedPreparing() {
            loadingDialog.show();
        }

        @Override
        public void onActionFailed() {
            loadingDialog.dismiss();
            new Dialogs(ContributeActivity.this).showPreparationFailedDialog();
        }

        @Override
        public void onFinishedPreparing(boolean success, @Nullable Intent emailIntent, File zipFile) {
            loadingDialog.dismiss();
            // A null Intent leaves any earlier email Intent in place, so failedUploading may still
            // use it.
            if(emailIntent != null) ContributeActivity.this.emailIntent = emailIntent;
            if(success){
                // The upload starts only after a successful preparation, and this activity
                // receives its started, finished and failed callbacks.
                new FTPConnection.Builder()
                        .uploadFile(zipFile)
                        .withUploadCallback(ContributeActivity.this)
                        .execute();
            }else{
                new Dialogs(ContributeActivity.this).showPreparationFailedDialog();
            }
        }

    }

    @Override
    public void startedUploading() {
        uploadDialog.show();
    }

    @Override
    public void failedUploading() {
        // After a failed upload the screen stays open; the mail chooser is offered only when
        // preparation supplied an email Intent.
        if(uploadDialog != null) uploadDialog.dismiss();
        if(emailIntent != null) startActivity(Intent.createChooser(emailIntent, "Send request via Mail"));
    }

    @Override
    public void finishedUploading() {
        // The progress dialog is swapped for the completion dialog, whose OK button finishes the
        // activity.
        uploadDialog.dismiss();
        uploadFinishedDialog.show();
    }

}
