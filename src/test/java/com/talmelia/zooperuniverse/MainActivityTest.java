/*
 * Robolectric tests for MainActivity's start screen. They cover the drawer items and tabs, the
 * blocking dialogs driven by appConfig.json and connectivity, the tab and category lists built
 * from widgetList.json, and how list loads end when the server answers with an error or is
 * stopped. Each test changes the files under serverConfig or the network state before startMain so
 * that the first load already sees the change. tabPage and tabList locate a tab's fragment and its
 * RecyclerView, and DetailsTest also uses them.
 */
package com.talmelia.zooperuniverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.talmelia.zooperuniverse.settings.ProfileListLoader;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsDrawerTabsAndHiddenContributeButton() {
        MainActivity activity = startMain();
        List<String> names = new ArrayList<>();
        // Primary items are recorded as identifier and name, and section headers as name only. Any
        // other drawer item is skipped.
        for (IDrawerItem item : activity.getNavigationDrawer().getDrawerItems()) {
            if (item instanceof PrimaryDrawerItem) {
                names.add(item.getIdentifier() + " " + ((PrimaryDrawerItem) item).getName().getText(activity));
            } else if (item instanceof SectionDrawerItem) {
                names.add(((SectionDrawerItem) item).getName().getText(activity));
            }
        }
        // The expected order is the drawer's order: Sign in with Google (10) comes before
        // Preferences (9).
        assertEquals(Arrays.asList("General", "1 Latest", "2 Featured", "Categories", "3 Material", "4 Minimal",
                "5 Retro", "6 Misc", "Settings", "7 F.A.Q", "8 About", "10 Sign in with Google", "9 Preferences"), names);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText().toString());
        assertEquals("Featured", tabs.getTabAt(1).getText().toString());
        assertEquals("About", tabs.getTabAt(2).getText().toString());
        // The contribute button starts hidden.
        assertTrue(((FloatingActionButton) activity.findViewById(R.id.fab)).isHidden());
    }

    /**
     * The default config shows the welcome dialog, and a count of one shows that no other dialog
     * opens beside it.
     */
    @Test
    public void remoteConfigShowsWelcomeDialogOnly() throws Exception {
        startMain();
        assertEquals("Welcome to Zooper Universe", dialogTitle());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * A minApplicationVersion of 2 must produce the update-required dialog, and it cannot be
     * cancelled.
     */
    @Test
    public void olderVersionThanRequiredGetsBlockingUpdateDialog() throws Exception {
        FileUtils.write(new File(serverConfig, "appConfig.json"),
                "{\"showWelcomeMessage\": false, \"minApplicationVersion\": 2, \"maintenanceMode\": false}", "UTF-8");
        MainActivity activity = startMain();
        assertEquals(activity.getString(R.string.dialog_update_required_title), dialogTitle());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    /**
     * The maintenance flag alone, with version 1 allowed and no welcome, must produce the
     * maintenance dialog.
     */
    @Test
    public void maintenanceModeShowsMaintenanceDialog() throws Exception {
        FileUtils.write(new File(serverConfig, "appConfig.json"),
                "{\"showWelcomeMessage\": false, \"minApplicationVersion\": 1, \"maintenanceMode\": true}", "UTF-8");
        startMain();
        assertEquals("Scheduled maintenance", dialogTitle());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void offlineShowsBlockingNetworkRequiredDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app must read as being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = startMain();
        assertEquals(activity.getString(R.string.dialog_network_required_title), dialogTitle());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        // OK leaves the app from any section.
        activity.getNavigationDrawer().setSelection(MainActivity.MISC_WIDGETS, true);
        // Turns System.exit into a SecurityException carrying the status, so the test JVM keeps
        // running. The empty checkPermission lets every other check pass, including the reset in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Reaching fail means OK did not call System.exit.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            fail("the app stayed");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // finish() ran before the exit, since the activity is already finishing.
        assertTrue(activity.isFinishing());
    }

    /**
     * Latest must list all five widgets and Featured its two, in server order. A refresh must
     * reload Latest to five rows without adding duplicates.
     */
    @Test
    public void latestAndFeaturedTabsListTheirWidgetsAndReloadOnSwipe() throws Exception {
        MainActivity activity = startMain();
        final RecyclerView latest = tabList(activity, 0);
        final RecyclerView featured = tabList(activity, 1);
        waitFor(() -> latest.getAdapter().getItemCount() == 5 && featured.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Material Clock", "Minimal Weather", "Material Battery", "Minimal Date", "Misc Music"),
                rowNames(latest));
        assertEquals(Arrays.asList("Misc Music", "Material Clock"), rowNames(featured));

        final SwipeRefreshLayout swipe = tabPage(activity, 0).getView().findViewById(R.id.widgetSwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) tabPage(activity, 0)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(5, rowNames(latest).size());
    }

    @Test
    public void categoryFromDrawerListsOnlyItsWidgets() throws Exception {
        // Loading is held so the insert recorder is attached before any category row arrives.
        holdTasks();
        MainActivity activity = startMain();
        activity.getNavigationDrawer().setSelection(MainActivity.MATERIAL_WIDGETS, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final RecyclerView list = activity.findViewById(R.id.categoryRecycler);
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.categorySwipeRefresh);
        // insertPositions is attached before releaseTasks, so every insert of the Material load is
        // recorded.
        List<Integer> inserted = insertPositions(list);
        releaseTasks();
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Material Clock", "Material Battery"), rowNames(list));
        assertEquals(Arrays.asList(0, 1), inserted);
        assertEquals("Material", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Category screens hide the tabs. The empty view stays gone because the category has rows.
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyCategoryLayout).getVisibility());

        // Retro has no widgets, so its screen must show the empty view.
        activity.getNavigationDrawer().setSelection(MainActivity.RETRO_WIDGETS, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final View empty = activity.findViewById(R.id.emptyCategoryLayout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Retro", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * With widgetList.json gone, Latest gets an error answer. Featured still fills, so waiting for
     * it and for the end of Latest's refresh shows that loading finished with zero rows.
     */
    @Test
    public void listAnsweredWithErrorShowsNoRows() throws Exception {
        new File(serverConfig, "widgetList.json").delete();
        MainActivity activity = startMain();
        final SwipeRefreshLayout swipe = tabPage(activity, 0).getView().findViewById(R.id.widgetSwipeRefreshLayout);
        final RecyclerView featured = tabList(activity, 1);
        waitFor(() -> featured.getAdapter().getItemCount() == 2 && !swipe.isRefreshing());
        assertEquals(0, tabList(activity, 0).getAdapter().getItemCount());
    }

    /**
     * An error answer and a stopped server must each report a single failure, never an "all" call
     * with an empty list. A failed category load must not show the empty view.
     */
    @Test
    public void listLoadsEndedByAnErrorReportFailureNotAnEmptyList() throws Exception {
        new File(serverConfig, "widgetList.json").delete();
        assertEquals(Arrays.asList("failed"), profileLoad());
        http.stop();
        assertEquals(Arrays.asList("failed"), profileLoad());

        MainActivity activity = startMain();
        activity.getNavigationDrawer().setSelection(MainActivity.RETRO_WIDGETS, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.categorySwipeRefresh);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyCategoryLayout).getVisibility());
    }

    /** What a ProfileListLoader reports to its callback. */
    private static List<String> profileLoad() throws Exception {
        // Each callback appends a tag. A failure also records whether it was reported on the main
        // looper.
        final List<String> calls = new ArrayList<>();
        new ProfileListLoader(new ProfileListLoader.ProfileLoadingCallback() {
            public void onStartedLoading() {
            }

            public void onFailedLoading() {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off the main thread");
            }

            public void onItemLoaded(WidgetInfo widgetInfo) {
                calls.add("item");
            }

            public void onAllItemsLoaded(List<WidgetInfo> list) {
                calls.add("all");
            }
        }).setAuthorFilter("anna@example.com").execute();
        // Returns once the first call is recorded, so the result holds whatever calls came in by
        // then.
        waitFor(() -> !calls.isEmpty());
        return calls;
    }

    /**
     * Tab pages live in the child fragment manager of the content fragment. FragmentPagerAdapter
     * tags them "android:switcher:<pager id>:<position>", and the lookup returns null if that page
     * has not been created.
     */
    static Fragment tabPage(MainActivity activity, int position) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.activityMainContent);
        return tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /**
     * Each tab page has its own widgetRecyclerView, found through that page's view.
     */
    static RecyclerView tabList(MainActivity activity, int position) {
        return tabPage(activity, position).getView().findViewById(R.id.widgetRecyclerView);
    }
}
