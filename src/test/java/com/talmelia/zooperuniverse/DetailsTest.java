/*
 * Robolectric tests for the widget details screen, the author profile, the drawer's Settings items
 * and back handling, the billing helper's lifecycle and the intro, each starting from MainActivity
 * or from the screen under test. Most tests tap a row in the Latest tab. They then take the intent
 * the tapping activity started and build the target activity from that same intent with
 * startedActivity, so extras reach it as in the app. Asynchronous image, list and snackbar results
 * are awaited with waitFor conditions. Files under serverConfig are edited or deleted to change
 * what the local server answers.
 */
package com.talmelia.zooperuniverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.paolorotolo.appintro.AppIntro;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.ui.LibsActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.talmelia.zooperuniverse.settings.iap.IabHelper;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;
import com.talmelia.zooperuniverse.views.MLRoundedImageView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DetailsTest extends AppTestBase {

    /**
     * Sent both as the permissions the grant and denial results answer for and as the list the
     * request is checked against.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Picasso's cache key for the Material Clock small preview, invalidated below so an image
     * cached by an earlier test cannot fill the preview.
     */
    private static final String SMALL_CLOCK =
            "https://zooper-server.example/zooper-universe/00preview_images_small/material_clock.png";

    @Test
    public void latestRowOpensDetailsWithItsFullSizePreview() throws Exception {
        // Without the small preview (served or cached), only the full-size URL can fill the preview.
        new File(serverConfig, "../00preview_images_small/material_clock.png").delete();
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(SMALL_CLOCK);
        MainActivity main = startMain();
        latestRow(main, 0).performClick();
        WidgetDetailsActivity details = startedActivity(main, WidgetDetailsActivity.class);
        assertEquals("Material Clock", text(details, R.id.details_widget_name_text));
        assertEquals("A big clock with a date line on a card.", text(details, R.id.details_description_text));
        assertEquals("Material", text(details, R.id.details_category_text));
        assertEquals("Anna Example", text(details, R.id.details_author_text));
        final ImageView preview = details.findViewById(R.id.widgetPreviewFull);
        final MLRoundedImageView author = details.findViewById(R.id.details_author_image);
        // With the small image gone, the preview can only come from the full-size URL, while the
        // author picture loads on its own.
        waitFor(() -> preview.getDrawable() != null && author.getDrawable() != null);
    }

    /**
     * Minimal Weather, at row 1, has no full-size URL. The row's image is awaited first so that a
     * drawable exists to hand over.
     */
    @Test
    public void withoutFullSizeUrlTheRowsDrawableIsShown() throws Exception {
        MainActivity main = startMain();
        View row = latestRow(main, 1);
        final ImageView rowImage = row.findViewById(R.id.widget_image);
        waitFor(() -> rowImage.getDrawable() != null);
        row.performClick();
        WidgetDetailsActivity details = startedActivity(main, WidgetDetailsActivity.class);
        assertEquals("Minimal Weather", text(details, R.id.details_widget_name_text));
        // assertSame checks that the details screen shows the very drawable object the row held,
        // not a newly loaded copy.
        assertSame(rowImage.getDrawable(), ((ImageView) details.findViewById(R.id.widgetPreviewFull)).getDrawable());
    }

    /**
     * Native graphics mode makes getPixel return drawn pixels, so the preview's colours can be
     * checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withoutFullSizeUrlOrRowDrawableTheSmallPreviewLosesItsGrey() throws Exception {
        MainActivity main = startMain();
        View row = latestRow(main, 1);
        // A row tapped before its preview arrived hands over no drawable.
        ((ImageView) row.findViewById(R.id.widget_image)).setImageDrawable(null);
        row.performClick();
        WidgetDetailsActivity details = startedActivity(main, WidgetDetailsActivity.class);
        final ImageView preview = details.findViewById(R.id.widgetPreviewFull);
        waitFor(() -> preview.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The corner must be transparent and the pixel at (48, 32) must be exactly rgb(30, 136,
        // 229), with no grey mixed into it.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        assertEquals(Color.rgb(30, 136, 229), bitmap.getPixel(48, 32));
    }

    /**
     * Request code 42 ties the permission request to the result that is fed back by hand below.
     */
    @Test
    public void saveAsksForStoragePermissionAndAnswersGrantAndDenial() throws Exception {
        MainActivity main = startMain();
        latestRow(main, 0).performClick();
        WidgetDetailsActivity details = startedActivity(main, WidgetDetailsActivity.class);
        details.findViewById(R.id.widgetDetailsFab).performClick();
        assertEquals(42, shadowOf(details).getLastRequestedPermission().requestCode);
        // The arrays are wrapped in lists so that assertEquals compares their elements rather than
        // the array references.
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(details).getLastRequestedPermission().requestedPermissions));

        // A denial must produce the permission-required snackbar.
        details.onRequestPermissionsResult(42, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        waitForSnackbar(details, details.getString(R.string.details_permission_required_info));

        // The permission is granted on the application before the result is delivered, so any
        // check made inside the callback also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        details.onRequestPermissionsResult(42, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForSnackbar(details, "Download locked during first BETA Releases.");
    }

    /**
     * Tapping the author on Material Clock opens a profile filtered to Anna Example. The profile
     * is expected to hold exactly her two widgets, in this order.
     */
    @Test
    public void authorOpensProfileWithOnlyTheirWidgets() throws Exception {
        MainActivity main = startMain();
        latestRow(main, 0).performClick();
        WidgetDetailsActivity details = startedActivity(main, WidgetDetailsActivity.class);
        details.findViewById(R.id.authorItemLayout).performClick();
        ProfileDetailsActivity profile = startedActivity(details, ProfileDetailsActivity.class);
        assertEquals("Widgets by Anna Example", ((Toolbar) profile.findViewById(R.id.toolbar)).getTitle().toString());
        final MLRoundedImageView author = profile.findViewById(R.id.authorImage);
        final RecyclerView list = profile.findViewById(R.id.widgetRecyclerView);
        waitFor(() -> author.getDrawable() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Material Clock", "Minimal Weather"), rowNames(list));

        // The second child is Minimal Weather. Tapping it must open its details, and back must
        // finish the profile.
        list.getChildAt(1).performClick();
        WidgetDetailsActivity other = startedActivity(profile, WidgetDetailsActivity.class);
        assertEquals("Minimal Weather", text(other, R.id.details_widget_name_text));
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }

    /**
     * F.A.Q and Preferences answer with snackbars only. About starts LibsActivity with a title and
     * a theme passed as extras.
     */
    @Test
    public void faqAndPreferencesAreComingSoonAndAboutOpensTheLibraries() throws Exception {
        MainActivity main = startMain();
        main.getNavigationDrawer().setSelection(MainActivity.FAQ, true);
        waitForSnackbar(main, "F.A.Q is coming soon.");
        main.getNavigationDrawer().setSelection(MainActivity.PREFERENCES, true);
        waitForSnackbar(main, "Settings are coming soon.");

        main.getNavigationDrawer().setSelection(MainActivity.ABOUT, true);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(LibsActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("About ZooperUniverse", about.getStringExtra(Libs.BUNDLE_TITLE));
        assertEquals(R.style.AboutLibTheme, about.getIntExtra(Libs.BUNDLE_THEME, 0));
        // Building LibsActivity from the captured intent shows that the title extra reaches its
        // action bar.
        LibsActivity libs = Robolectric.buildActivity(LibsActivity.class, about).setup().get();
        assertEquals("About ZooperUniverse", libs.getSupportActionBar().getTitle().toString());
    }

    /**
     * The first back press only closes the drawer and keeps the Misc section. The second returns
     * to Latest, with the tabs visible again.
     */
    @Test
    public void backClosesTheDrawerThenReturnsToLatest() throws Exception {
        MainActivity main = startMain();
        main.getNavigationDrawer().setSelection(MainActivity.MISC_WIDGETS, true);
        // The drawer is opened without animation, so it is already open when back is pressed.
        main.getNavigationDrawer().getDrawerLayout().openDrawer(main.getNavigationDrawer().getSlider(), false);
        main.onBackPressed();
        // The drawer slides shut as the screen is drawn.
        final View screen = main.getWindow().getDecorView();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            screen.draw(canvas);
            return !main.getNavigationDrawer().isDrawerOpen();
        });
        // Closing the drawer must not change the selected section.
        assertEquals(MainActivity.MISC_WIDGETS, main.getNavigationDrawer().getCurrentSelection());

        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.LATEST_WIDGETS, main.getNavigationDrawer().getCurrentSelection());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabLayout).getVisibility());
        // The Latest tab page must exist again after the return.
        assertNotNull(MainActivityTest.tabPage(main, 0));
    }

    /**
     * Builds the profile straight from an intent and recreates it while loading is held, so rows
     * can only arrive in the recreated activity.
     */
    @Test
    public void profileListSurvivesRecreationAndInsertsRowsWhereTheyLand() throws Exception {
        // The first line of widgetList.json is parsed as one WidgetInfo, Anna's Material Clock,
        // and handed over as the widget extra.
        WidgetInfo anna = new Gson().fromJson(FileUtils.readLines(new File(serverConfig, "widgetList.json"), "UTF-8").get(0), WidgetInfo.class);
        // Tasks are held before setup so no rows land before recreate() and before the insert
        // positions start being recorded.
        holdTasks();
        ActivityController<ProfileDetailsActivity> profile = Robolectric.buildActivity(ProfileDetailsActivity.class,
                new Intent().putExtra(WidgetDetailsActivity.WIDGET_OBJECT, anna)).setup().recreate();
        final RecyclerView list = profile.get().findViewById(R.id.widgetRecyclerView);
        List<Integer> inserted = insertPositions(list);
        releaseTasks();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Material Clock", "Minimal Weather"), rowNames(list));
        // Each row must be inserted at the position it ends up at: 0, then 1.
        assertEquals(Arrays.asList(0, 1), inserted);
    }

    /**
     * Robolectric offers no billing service, so setup fails and its failure is the first
     * InAppPurchase log entry.
     */
    @Test
    public void billingSetupIsLoggedAndTheHelperDisposedOnDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("InAppPurchase").get(0).msg.startsWith("Failed to setup!"));
        IabHelper helper = controller.get().iabHelper;
        controller.destroy();
        assertNull(controller.get().iabHelper);
        // A disposed helper rejects startSetup with IllegalStateException. Any other outcome fails
        // the test.
        try {
            helper.startSetup(null);
            throw new AssertionError("not disposed");
        } catch (IllegalStateException disposed) {
            // dispose() ran
        }
    }

    /**
     * The intro must have four pages and no visible skip button.
     */
    @Test
    public void introShowsFourSlidesWithoutSkip() {
        AppIntro intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(4, intro.getPager().getAdapter().getCount());
        assertNotEquals(View.VISIBLE, intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).getVisibility());
    }

    /**
     * Waits until the Latest list holds all five rows before picking a child. getChildAt counts
     * laid-out child views, so position 0 is the top row only while the list sits at its start.
     */
    private static View latestRow(MainActivity main, int position) throws Exception {
        final RecyclerView latest = MainActivityTest.tabList(main, 0);
        waitFor(() -> latest.getAdapter().getItemCount() == 5);
        rowNames(latest);
        return latest.getChildAt(position);
    }

    /**
     * getNextStartedActivity takes each started intent once, so successive calls on the same
     * activity see its starts in order. The target is built with that intent and taken through
     * setup.
     */
    private static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The expected text is the receiver of equals, so a null snackbar result simply keeps the wait
     * going.
     */
    private static void waitForSnackbar(Activity activity, String text) throws Exception {
        waitFor(() -> text.equals(snackbar(activity)));
    }
}
