/*
 * Shows the details of one WidgetInfo received in the intent extras: name, description, category,
 * author and a large preview image. The preview is chosen in three ways: a full-size URL through
 * Picasso, a drawable already rendered by the list that opened this screen, or a background
 * download of the small preview. Tapping the author row opens ProfileDetailsActivity with the same
 * WidgetInfo. The save button asks Settings for storage permission, and onRequestPermissionsResult
 * resumes with downloadWidget once the grant is confirmed.
 */
package com.talmelia.zooperuniverse;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.talmelia.zooperuniverse.logging.Logger;
import com.talmelia.zooperuniverse.settings.Settings;
import com.talmelia.zooperuniverse.settings.Utils;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;
import com.talmelia.zooperuniverse.views.MLRoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WidgetDetailsActivity extends AppCompatActivity {

    /**
     * This extra key is shared with ProfileDetailsActivity and with ProfileListFragment's
     * arguments, so all of them read the same serialized WidgetInfo.
     */
    public static final String WIDGET_OBJECT = "com.talmelia.zooperuniverse.widgetDetailsObject";

    Toolbar toolbar;
    TextView widgetName;
    TextView widgetDesc;
    TextView widgetCategory;
    TextView widgetAuthor;
    RelativeLayout authorLayout;
    MLRoundedImageView authorImage;
    ImageView fullPicView;
    FloatingActionButton fab;
    CoordinatorLayout coordinatorLayout;
    WidgetInfo widgetInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory is installed before super.onCreate so it is in place ahead of AppCompat's
        // own. The AppCompat delegate is passed to it so AppCompat's view handling still applies
        // while icon attributes in the layouts are resolved.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // widgetInfo must be set before loadLayout runs, since every view in it is filled from
        // this object.
        widgetInfo = (WidgetInfo) data.getExtras().getSerializable(WIDGET_OBJECT);
        setContentView(R.layout.activity_widget_details);
        loadLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage permission request is handled; other codes are ignored.
        switch (requestCode) {
            case Settings.STORAGE_PERMISSION_REQUEST_CODE: {
                // An empty grantResults array comes back when the request is interrupted; it takes
                // the else branch and shows the permission snackbar, just like a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Settings is asked to re-check first, so the download starts only if Settings
                    // itself then reports the permission as granted.
                    Settings.getInstance().checkStoragePermission();
                    if(Settings.getInstance().storagePermissionGranted()) {
                        downloadWidget();
                    }
                }
                else {
                    showPermissionRequiredSnackbar();
                }
                break;
            }
        }
    }

    private void loadLayout() {
        toolbar = (Toolbar) findViewById(R.id.detailsToolbar);
        toolbar.setTitle(widgetInfo.getWidgetName());
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.detailsCoordinatorLayout);
        widgetName = (TextView) findViewById(R.id.details_widget_name_text);
        widgetName.setText(widgetInfo.getWidgetName());
        widgetDesc = (TextView) findViewById(R.id.details_description_text);
        widgetDesc.setText(widgetInfo.getWidgetDetailsDescription());
        widgetCategory = (TextView) findViewById(R.id.details_category_text);
        widgetCategory.setText(Utils.getNameForCategoryId(widgetInfo.getWidgetCategory()));
        widgetAuthor = (TextView) findViewById(R.id.details_author_text);
        widgetAuthor.setText(widgetInfo.getAuthorName());
        authorImage = (MLRoundedImageView) findViewById(R.id.details_author_image);
        Picasso.with(this).load(widgetInfo.getAuthorImageUrl()).into(authorImage);
        fullPicView = (ImageView) findViewById(R.id.widgetPreviewFull);
        // The full-size URL wins when it is present and non-empty. Otherwise a drawable set by
        // ProfileListFragment.onItemClick is shown without any network access. Only when neither
        // exists is the small preview fetched in the background.
        if(widgetInfo.getWidgetPreviewUrlFull() != null && !widgetInfo.getWidgetPreviewUrlFull().isEmpty()) {
            Picasso.with(this).load(widgetInfo.getWidgetPreviewUrlFull()).into(fullPicView);
        }
        else {
            if(widgetInfo.getRenderedPreview() != null) {
                fullPicView.setImageDrawable(widgetInfo.getRenderedPreview());
            }
            else {
                // The callbacks run on the UI thread, so they can touch fullPicView directly.
                new AsyncImageLoader(widgetInfo.getWidgetPreviewUrl(), new AsyncImageLoader.LoadingCallback() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onFinished(Bitmap bitmap) {
                        // A null bitmap comes back when doInBackground caught an IOException. The
                        // plain preview URL is then loaded through Picasso without the colour
                        // replacement.
                        if(bitmap == null) {
                            Picasso.with(WidgetDetailsActivity.this).load(widgetInfo.getWidgetPreviewUrl()).into(fullPicView);
                        }
                        else {
                            fullPicView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onFailed() {
                        Picasso.with(WidgetDetailsActivity.this).load(widgetInfo.getWidgetPreviewUrl()).into(fullPicView);
                    }
                }).execute();

            }
        }

        authorLayout = (RelativeLayout) findViewById(R.id.authorItemLayout);
        authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WidgetInfo goes on under WIDGET_OBJECT, which is the key
                // ProfileDetailsActivity reads in onCreate.
                Intent detailsActivity = new Intent(WidgetDetailsActivity.this, ProfileDetailsActivity.class);
                detailsActivity.putExtra(WIDGET_OBJECT, widgetInfo);
                startActivity(detailsActivity);
            }
        });


        fab = (FloatingActionButton) findViewById(R.id.widgetDetailsFab);
        // The save icon is drawn as an 18dp white icon from the Community Material font.
        fab.setImageDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_content_save).sizeDp(18).color(getResources().getColor(R.color.mdWhite)));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission only the request is sent, and no download starts here. The
                // answer arrives in onRequestPermissionsResult, which starts the download after a
                // grant.
                if(!Settings.getInstance().storagePermissionGranted()) {
                    Settings.getInstance().requestStoragePermission(WidgetDetailsActivity.this);
                }
                else {
                    downloadWidget();
                }

            }
        });

    }

    private void downloadWidget() {
        Logger.log("Downloader", "Would download widget now...");

        //TODO: Add Widget download code here

        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Download locked during first BETA Releases.", Snackbar.LENGTH_SHORT)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        // The snackbar background is recoloured to the card colour so it matches the rest of the
        // screen.
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorCardBg));
        snackbar.show();
    }

    private void showPermissionRequiredSnackbar() {
        // LENGTH_INDEFINITE keeps the hint visible until the user acts on it or it is replaced. If
        // the re-request from its action is denied again, onRequestPermissionsResult shows a new
        // snackbar.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.details_permission_required_info, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.details_permission_reqiured_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Settings.getInstance().storagePermissionGranted()) {
                            Settings.getInstance().requestStoragePermission(WidgetDetailsActivity.this);
                        }
                    }
                });
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorCardBg));
        snackbar.show();
    }


    /*****************************************************************************************
     * ASYNCTASK TO LOAD IMAGES
     ****************************************************************************************/

    private static class AsyncImageLoader extends AsyncTask<Void, Void, Bitmap> {

        final String webUrl;
        final LoadingCallback loadingCallback;

        /**
         * The loader holds only the URL and the callback. onStarted fires from onPreExecute and
         * onFinished from onPostExecute, both on the UI thread.
         */
        public AsyncImageLoader(String url, LoadingCallback loadingCallback) {
            this.webUrl = url;
            this.loadingCallback = loadingCallback;
        }

        @Override
        public void onPreExecute() {
            loadingCallback.onStarted();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // This stays null on any IOException, including a malformed URL, because
            // MalformedURLException is an IOException; onFinished then receives null.
            Bitmap returnBitmap = null;
            try {
                URL imageUrl = new URL(webUrl);
                InputStream inputStream = imageUrl.openConnection().getInputStream();
                Bitmap widgetImage = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // The decoded image goes through Utils.replaceBackgroundColor with #555555 and
                // Color.TRANSPARENT as the colour pair.
                returnBitmap = Utils.replaceBackgroundColor(widgetImage, Color.parseColor("#555555"), Color.TRANSPARENT);
            }
            catch (IOException e) {

            }
            return returnBitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            loadingCallback.onFinished(bitmap);
        }

        /**
         * A caller implements all three methods, even though this loader reports results only
         * through onStarted and onFinished.
         */
        public interface LoadingCallback {

            void onStarted();
            void onFinished(Bitmap bitmap);
            void onFailed();

        }

    }

}
