/*
 * Hosts the main screen: a navigation drawer whose item identifiers double as section ids passed
 * to TabFragment or CategoryFragment, a floating button that opens ContributeActivity, and the
 * Google sign-in state. onCreate wires things in order (layout, sign-in client, toolbar, drawer,
 * Settings callbacks, first fragment, button, purchase helper, ZooperUtils). After that, control
 * arrives through drawer clicks, sign-in callbacks and Settings callbacks. The static flags
 * isSignedIn, snackbarShown and checkedBlacklist are shared by those callbacks and outlive a
 * single activity instance. Remote data from Settings can raise blocking dialogs that clean
 * storage and end the process through leaveApp.
 */
package com.talmelia.zooperuniverse;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.talmelia.zooperuniverse.fragments.CategoryFragment;
import com.talmelia.zooperuniverse.fragments.TabFragment;
import com.talmelia.zooperuniverse.logging.Logger;
import com.talmelia.zooperuniverse.settings.Settings;
import com.talmelia.zooperuniverse.settings.Utils;
import com.talmelia.zooperuniverse.settings.iap.IabHelper;
import com.talmelia.zooperuniverse.settings.iap.IabResult;
import com.talmelia.zooperuniverse.settings.model.ApplicationInfo;
import com.talmelia.zooperuniverse.settings.model.MaintenanceInfo;
import com.talmelia.zooperutils.ZooperUtils;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.List;

import pub.devrel.easygoogle.Google;
import pub.devrel.easygoogle.gac.SignIn;

/**
 * Receives sign-in results as SignIn.SignInListener and remote application, maintenance, blacklist
 * and network results as Settings.SettingsCallback. Both registrations happen in onCreate, with
 * this activity as the listener.
 */
public class MainActivity extends AppCompatActivity implements SignIn.SignInListener, Settings.SettingsCallback {

    /**
     * Drawer item identifiers. Values 1 and 2 also go to TabFragment.newInstance, and 3 to 6 go to
     * CategoryFragment.newInstance and Utils.getNameForCategoryId, so renumbering changes which
     * content a section loads. Values 7 to 10 only trigger actions and are never selected.
     */
    public static final int LATEST_WIDGETS = 1,
            FEATURED_WIDGETS = 2,
            MATERIAL_WIDGETS = 3,
            MINIMAL_WIDGETS = 4,
            RETRO_WIDGETS = 5,
            MISC_WIDGETS = 6,
            FAQ = 7,
            ABOUT = 8,
            PREFERENCES = 9,
            GOOGLE_SIGNER = 10;


    /**
     * Gates hideFab and showFab, and decides whether the drawer's Google item signs in or out. It
     * is written only by onSignedIn, onSignInFailed and onSignedOut.
     */
    private static boolean isSignedIn = false;
    /**
     * Set after the first sign-in snackbar, so later onSignedIn calls in the same process show
     * none.
     */
    private static boolean snackbarShown = false;
    /**
     * Becomes true only when a blacklist match has shown the dialog; from then on both blacklist
     * checks are skipped.
     */
    private static boolean checkedBlacklist = false;

    Toolbar toolbar;
    AccountHeader accountHeader;
    Drawer drawer;
    Google easyGoogle;
    ApplicationInfo applicationInfo;
    IabHelper iabHelper;
    CoordinatorLayout coordinatorLayout;
    TabLayout tabLayout;
    FloatingActionButton fab;

    List<String> blackListUsers; //Contains all users that aren't allowed to use ZooperUniverse

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup crashlytics
        Fabric.with(this, new Crashlytics());

        // The layout must be set before any findViewById below can find its views.
        setContentView(R.layout.activity_main);

        //setup google services
        easyGoogle = new Google.Builder(this).enableSignIn(this).build();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, which is what changeToolbarTitle reaches through
        // getSupportActionBar; setupDrawer also attaches the drawer to it.
        setSupportActionBar(toolbar);

        // Every snackbar in this activity is anchored on this layout.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.mainCoordinatorLayout);

        // Needs the toolbar set above, since the drawer is built withToolbar(toolbar).
        // savedInstanceState lets the drawer restore its own state after recreation.
        setupDrawer(savedInstanceState);

        // Passes this activity both as context and as the SettingsCallback, so the on...Received
        // methods and onNetworkNotFound below receive the results.
        Settings.init(this, this);

        // The first screen is the LATEST_WIDGETS tab fragment. This matches the drawer's
        // preselected identifier.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activityMainContent, TabFragment.newInstance(LATEST_WIDGETS))
                .addToBackStack(null)
                .commit();

        // The drawer listener shows this tab strip for the two tab sections and hides it for the
        // four category sections.
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageDrawable(
                new IconicsDrawable(this)
                        .icon(CommunityMaterial.Icon.cmd_plus)
                        .sizeDp(18)
                        .color(getResources().getColor(R.color.mdWhite))
        );
        // Clicks run OnContributeListener, which either opens ContributeActivity or asks for
        // storage permission.
        fab.setOnClickListener(new OnContributeListener());
        // Starts hidden without animation. onSignedIn shows it, and showFab and hideFab act only
        // while signed in.
        fab.hide(false);


        String base64ComputedPublicKey = "";
        //Setup InAppPurchasing
        iabHelper = new IabHelper(this, base64ComputedPublicKey);

        // The setup outcome is only logged; no other code in this activity waits on it.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if(!result.isSuccess()) {
                    Logger.log("InAppPurchase", "Failed to setup! \n" + result);
                } else {
                    Logger.log("InAppPurchase", "Successfully set up!");
                }
            }
        });

        // An IOException from ZooperUtils.init is printed and startup continues without it.
        try {
            ZooperUtils.init(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the purchase helper when the activity is destroyed and drops the reference
        // afterwards.
        if(iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings menu item is consumed with no action. Every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes an open drawer first. Next it returns to LATEST_WIDGETS. Only when that section
     * is already selected does it clean storage and end the process, as the blocking dialogs do.
     */
    @Override
    public void onBackPressed() {
        if(drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            // Example: with MATERIAL_WIDGETS (3) selected, Back calls setSelection(1, true). The
            // true flag runs the click listener, so the LATEST_WIDGETS branch swaps in the tab
            // fragment, shows the tabs and resets the title.
            if(drawer != null && drawer.getCurrentSelection() != LATEST_WIDGETS) {
                drawer.setSelection(LATEST_WIDGETS, true);
            } else {
                // Storage is cleaned before System.exit, because exit ends the process and nothing
                // after it runs.
                Settings.getInstance().cleanStorage();
                super.onBackPressed();
                finish();
                System.exit(0);
            }
        }

    }

    /**
     * How the blocking dialogs leave the app: storage is cleaned and the process ends, from any
     * section or drawer state.
     */
    private void leaveApp() {
        // Same exit sequence as the last branch of onBackPressed, but without super.onBackPressed.
        Settings.getInstance().cleanStorage();
        finish();
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage permission request is handled; any other code is ignored.
        switch(requestCode) {
            case Settings.STORAGE_PERMISSION_REQUEST_CODE: {
                // An empty grantResults array, as from an interrupted request, counts as a refusal
                // and shows the snackbar.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Settings re-reads the permission state before it is asked. When the
                    // permission is granted, the button click is replayed, so OnContributeListener
                    // now opens ContributeActivity.
                    Settings.getInstance().checkStoragePermission();
                    if(Settings.getInstance().storagePermissionGranted()) {
                        fab.callOnClick();
                    }
                } else {
                    showPermissionRequiredSnackbar();
                }
                break;
            }
        }
    }

    /**
     * Gives code holding this activity access to the drawer. It is null until setupDrawer has run.
     */
    public Drawer getNavigationDrawer() {
        return this.drawer;
    }

    /**
     * Offers a retry action: it requests the permission again if it is still missing, or replays
     * the button click if it was granted in the meantime.
     */
    private void showPermissionRequiredSnackbar() {
        Snackbar s = Snackbar.make(coordinatorLayout, R.string.details_permission_upload_info, Snackbar.LENGTH_SHORT)
                .setAction(R.string.details_permission_reqiured_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Settings.getInstance().storagePermissionGranted()) {
                            Settings.getInstance().requestStoragePermission(MainActivity.this);
                        } else {
                            fab.callOnClick();
                        }
                    }
                });
        s.getView().setBackgroundColor(getResources().getColor(R.color.colorCardBg));
        s.show();
    }


    private void setupDrawer(Bundle savedInstanceState) {

        // Registers the loader the drawer uses for Uri icons, such as the account photo URL set in
        // onSignedIn. Picasso loads each Uri into its ImageView.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Picasso.with(MainActivity.this).load(uri).into(imageView);
            }
        });

        // Items in drawer order: three section headers, six selectable content items and four
        // non-selectable action items. Non-selectable items run their action without moving the
        // highlight, so getCurrentSelection in onBackPressed still reports a content section.
        DrawerBuilder drawerBuilder = new DrawerBuilder(this)
                .withSavedInstance(savedInstanceState)
                .withTranslucentStatusBar(true)
                .addDrawerItems(
                        new SectionDrawerItem().withDivider(false).withName(R.string.drawer_category_general),
                        new PrimaryDrawerItem().withIdentifier(LATEST_WIDGETS)
                                .withName(R.string.drawer_item_all_widgets)
                                .withIcon(CommunityMaterial.Icon.cmd_newspaper),
                        new PrimaryDrawerItem().withIdentifier(FEATURED_WIDGETS)
                                .withName(R.string.drawer_item_trending_widgets)
                                .withIcon(CommunityMaterial.Icon.cmd_star),
                        new SectionDrawerItem().withDivider(false).withName(R.string.drawer_category_categories),
                        new PrimaryDrawerItem().withIdentifier(MATERIAL_WIDGETS)
                                .withName(R.string.drawer_item_material_widgets)
                                .withIcon(CommunityMaterial.Icon.cmd_layers),
                        new PrimaryDrawerItem().withIdentifier(MINIMAL_WIDGETS)
                                .withName(R.string.drawer_item_minimal_widgets)
                                .withIcon(CommunityMaterial.Icon.cmd_shape_plus),
                        new PrimaryDrawerItem().withIdentifier(RETRO_WIDGETS)
                                .withName(R.string.drawer_item_retro_widgets)
                                .withIcon(CommunityMaterial.Icon.cmd_microphone_variant),
                        new PrimaryDrawerItem().withIdentifier(MISC_WIDGETS)
                                .withName(R.string.drawer_item_misc_widgets)
                                .withIcon(CommunityMaterial.Icon.cmd_popcorn),
                        new SectionDrawerItem().withDivider(true).withName(R.string.drawer_category_settings),
                        new PrimaryDrawerItem().withIdentifier(FAQ)
                                .withName(R.string.drawer_item_faq)
                                .withIcon(CommunityMaterial.Icon.cmd_tooltip_outline)
                                .withSelectable(false),
                        new PrimaryDrawerItem().withIdentifier(ABOUT)
                                .withName(R.string.drawer_item_about)
                                .withIcon(CommunityMaterial.Icon.cmd_information_outline)
                                .withSelectable(false),
                        new PrimaryDrawerItem().withIdentifier(GOOGLE_SIGNER)
                                .withName(R.string.drawer_item_google_login)
                                .withIcon(CommunityMaterial.Icon.cmd_google_plus)
                                .withSelectable(false),
                        new PrimaryDrawerItem().withIdentifier(PREFERENCES)
                                .withName(R.string.drawer_item_preferences)
                                .withIcon(CommunityMaterial.Icon.cmd_settings)
                                .withSelectable(false)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // A null item does nothing.
                        if(drawerItem != null) {
                            // Cast to int to match the int constants. Identifiers with no case,
                            // such as the section headers, fall through with no action.
                            switch((int) drawerItem.getIdentifier()) {
                                // Tab sections: each click puts a new TabFragment on the back
                                // stack, shows the tab strip and restores the app name as the
                                // title.
                                case LATEST_WIDGETS: {
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.activityMainContent, TabFragment.newInstance(LATEST_WIDGETS))
                                            .addToBackStack(null)
                                            .commit();
                                    tabLayout.setVisibility(View.VISIBLE);
                                    changeToolbarTitle(getString(R.string.app_name));
                                    break;
                                }
                                case FEATURED_WIDGETS: {
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.activityMainContent, TabFragment.newInstance(FEATURED_WIDGETS))
                                            .addToBackStack(null)
                                            .commit();
                                    tabLayout.setVisibility(View.VISIBLE);
                                    changeToolbarTitle(getString(R.string.app_name));
                                    break;
                                }
                                // Category sections: a CategoryFragment replaces the content, the
                                // tab strip is hidden, and the title comes from
                                // Utils.getNameForCategoryId for the same id.
                                case MATERIAL_WIDGETS: {
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.activityMainContent, CategoryFragment.newInstance(MATERIAL_WIDGETS))
                                            .addToBackStack(null)
                                            .commit();
                                    tabLayout.setVisibility(View.GONE);
                                    changeToolbarTitle(Utils.getNameForCategoryId(MATERIAL_WIDGETS));
                                    break;
                                }
                                case MINIMAL_WIDGETS: {
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.activityMainContent, CategoryFragment.newInstance(MINIMAL_WIDGETS))
                                            .addToBackStack(null)
                                            .commit();
                                    tabLayout.setVisibility(View.GONE);
                                    changeToolbarTitle(Utils.getNameForCategoryId(MINIMAL_WIDGETS));
                                    break;
                                }
                                // Example: tapping the retro item yields identifier 5, so
                                // CategoryFragment.newInstance(5) loads and the title becomes
                                // Utils.getNameForCategoryId(5).
                                case RETRO_WIDGETS: {
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.activityMainContent, CategoryFragment.newInstance(RETRO_WIDGETS))
                                            .addToBackStack(null)
                                            .commit();
                                    tabLayout.setVisibility(View.GONE);
                                    changeToolbarTitle(Utils.getNameForCategoryId(RETRO_WIDGETS));
                                    break;
                                }
                                case MISC_WIDGETS: {
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.activityMainContent, CategoryFragment.newInstance(MISC_WIDGETS))
                                            .addToBackStack(null)
                                            .commit();
                                    tabLayout.setVisibility(View.GONE);
                                    changeToolbarTitle(Utils.getNameForCategoryId(MISC_WIDGETS));
                                    break;
                                }
                                // FAQ and PREFERENCES only show a long snackbar. Its OK action has
                                // an empty handler, so tapping it does nothing beyond closing the
                                // snackbar.
                                case FAQ: {
                                    Snackbar sn = Snackbar.make(coordinatorLayout, "F.A.Q is coming soon.", Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                                    sn.getView().setBackgroundColor(getResources().getColor(R.color.colorCardBg));
                                    sn.show();
                                    break;
                                }
                                // Passing the fields of R.string lets the about screen read
                                // library details from string resources, while auto-detection
                                // finds the bundled libraries.
                                case ABOUT: {
                                    //show about aka aboutLibs
                                    new LibsBuilder()
                                            .withAutoDetect(true)
                                            .withActivityTitle("About ZooperUniverse")
                                            .withActivityTheme(R.style.AboutLibTheme)
                                            .withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
                                            .withFields(R.string.class.getFields())
                                            .start(MainActivity.this);
                                    break;
                                }
                                case PREFERENCES: {
                                    Snackbar s = Snackbar.make(coordinatorLayout, "Settings are coming soon.", Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                    s.getView().setBackgroundColor(getResources().getColor(R.color.colorCardBg));
                                    s.show();
                                    break;
                                }
                                // Toggles on the static isSignedIn flag. The outcome arrives
                                // through the sign-in callbacks, and onSignedIn and onSignedOut
                                // relabel this item.
                                case GOOGLE_SIGNER: {
                                    if(isSignedIn) {
                                        easyGoogle.getSignIn().signOut();
                                    } else {
                                        easyGoogle.getSignIn().signIn();
                                    }
                                    break;
                                }
                            }
                        }
                        return false;
                    }
                }).withSelectedItem(LATEST_WIDGETS).withToolbar(toolbar);
        // Reuses an existing header if one is set. Otherwise it builds the default header with the
        // app name, launcher icon and tagline, with profile switching and the selection list
        // turned off.
        if(accountHeader != null) {
            drawerBuilder.withAccountHeader(accountHeader);
        } else {
            accountHeader = new AccountHeaderBuilder()
                    .withActivity(this)
                    .addProfiles(new ProfileDrawerItem().withName(getResources().getString(R.string.app_name)).withIcon(R.mipmap.ic_launcher).withEmail("A Community Zooper Collection"))
                    .withAlternativeProfileHeaderSwitching(false)
                    .withHeaderBackground(R.color.colorPrimaryDark)
                    .withSelectionListEnabled(false)
                    .build();
            drawerBuilder.withAccountHeader(accountHeader);
        }
        // From here on drawer is non-null; the null checks in onBackPressed and the sign-in
        // callbacks cover calls that come before this.
        drawer = drawerBuilder.build();
    }

    /**
     * Does nothing when there is no action bar.
     */
    private void changeToolbarTitle(String title) {
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    public Google getEasyGoogle() {
        return easyGoogle;
    }

    /**
     * Acts only while signed in and only if the button's visibility would change, so repeated
     * calls are harmless.
     */
    public void hideFab(boolean withAnimation) {
        if(isSignedIn && fab.isShown())
            fab.hide(withAnimation);
    }
    /**
     * Mirror of hideFab: while signed out, this method never shows the button.
     */
    public void showFab(boolean withAnimation) {
        if(isSignedIn && fab.isHidden())
            fab.show(withAnimation);
    }


    @Override
    public void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        Logger.log("GoogleService", "Logged in as " + googleSignInAccount.getDisplayName() + " (E-Mail: " + googleSignInAccount.getEmail()+ ")");
        // Replaces the header with one built from the account's name, email and photo Uri, and
        // binds it to the drawer through withDrawer.
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .addProfiles(new ProfileDrawerItem().withName(googleSignInAccount.getDisplayName()).withEmail(googleSignInAccount.getEmail()).withIcon(googleSignInAccount.getPhotoUrl()))
                .withHeaderBackground(R.color.colorPrimaryDark)
                .withAlternativeProfileHeaderSwitching(false)
                .withDrawer(drawer)
                .withSelectionListEnabled(false)
                .withProfileImagesClickable(false)
                .build();
        // Shows the button directly, because showFab would refuse while isSignedIn is still false;
        // the flag is set on the next line.
        fab.show(true);
        isSignedIn = true;
        // The new item keeps the GOOGLE_SIGNER identifier, so updateItem swaps in the sign-out
        // label in the same place.
        if(drawer != null) {
            drawer.updateItem(new PrimaryDrawerItem().withIdentifier(GOOGLE_SIGNER)
                    .withName(R.string.drawer_item_google_logout)
                    .withIcon(CommunityMaterial.Icon.cmd_google_plus)
                    .withSelectable(false));
        }
        if(!snackbarShown) {
            Snackbar s = Snackbar.make(coordinatorLayout, "Signed in as " + googleSignInAccount.getDisplayName(), Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            s.getView().setBackgroundColor(getResources().getColor(R.color.colorCardBg));
            s.show();
            snackbarShown = true;
        }

        // This check and the one in onBackListInfoReceived each run once the other's data is
        // present, so either callback may arrive first. Matching uses exact String.equals on the
        // email, so letter case must agree.
        if(!checkedBlacklist && blackListUsers != null) {
            for(String email : blackListUsers) {
                if(googleSignInAccount.getEmail().equals(email)) {
                    showBlackListDialog();
                    checkedBlacklist = true;
                }
            }
        }
    }

    @Override
    public void onSignInFailed() {
        Logger.log("GoogleService", "Unable to sign in!");
        // A failed sign-in leaves the user treated as signed out: the button hides and the flag
        // clears.
        fab.hide(true);
        isSignedIn = false;
    }

    @Override
    public void onSignedOut() {
        Logger.log("GoogleService", "Successfully logged out!");
        fab.hide(true);
        isSignedIn = false;
        // Restores the sign-in label and rebuilds the default header bound to the drawer, undoing
        // what onSignedIn set.
        if(drawer != null) {
            drawer.updateItem(new PrimaryDrawerItem().withIdentifier(GOOGLE_SIGNER)
                    .withName(R.string.drawer_item_google_login)
                    .withIcon(CommunityMaterial.Icon.cmd_google_plus)
                    .withSelectable(false));
            accountHeader = new AccountHeaderBuilder()
                    .withActivity(this)
                    .addProfiles(new ProfileDrawerItem().withName(getResources().getString(R.string.app_name)).withIcon(R.mipmap.ic_launcher).withEmail("A Community Zooper Collection"))
                    .withAlternativeProfileHeaderSwitching(false)
                    .withHeaderBackground(R.color.colorPrimaryDark)
                    .withSelectionListEnabled(false)
                    .withDrawer(drawer)
                    .build();
        }
        // Unlike the sign-in snackbar, this one shows on every sign-out.
        Snackbar s = Snackbar.make(coordinatorLayout, "Successfully logged out!", Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        s.getView().setBackgroundColor(getResources().getColor(R.color.colorCardBg));
        s.show();
    }

    @Override
    public void onApplicationInfoReceived(ApplicationInfo applicationInfo) {
        Logger.log("ApplicationInfo", "Received" + applicationInfo.getWelcomeMsgTitle() + " // " + applicationInfo.getWelcomeMsgContent());
        // Kept so that onMaintenanceInfoReceived can check maintenance mode later.
        this.applicationInfo = applicationInfo;
        if(applicationInfo.getShowWelcomeMessage()) {
            showWelcomeDialog(applicationInfo.getWelcomeMsgTitle(), applicationInfo.getWelcomeMsgContent());
        }

        // An app version below the remote minimum gets a blocking dialog whose only action leaves
        // the app.
        if(Settings.getInstance().getAppVersion() < applicationInfo.getMinApplicationVersion()) {
            // Example: installed version 5 with a remote minimum of 6 shows the dialog; version 6
            // with a minimum of 6 does not.
            showUpdateRequiredDialog();
        }
    }

    @Override
    public void onMaintenanceInfoReceived(final MaintenanceInfo maintenanceInfo) {
        Logger.log("MaintenanceInfo", "MaintenanceInfo" + maintenanceInfo.getInfoTitle() + " // " + maintenanceInfo.getInfoContent());
        // The dialog appears only if ApplicationInfo arrived earlier with maintenance mode on.
        // Maintenance info received before ApplicationInfo shows nothing.
        if(applicationInfo != null && applicationInfo.getMaintenanceMode()) {
            showMaintenanceDialog(maintenanceInfo);
        }
    }

    @Override
    public void onBlackListInfoReceived(final List<String> blackList) {
        // Stored so that a later onSignedIn can run the check if no user is signed in yet.
        this.blackListUsers = blackList;
        // Needs a current user. Each list entry is compared to that user's email with exact
        // equals.
        if(!checkedBlacklist && easyGoogle.getSignIn().getCurrentUser() != null) {
            for(String email : blackList) {
                if(easyGoogle.getSignIn().getCurrentUser().getEmail().equals(email)) {
                    showBlackListDialog();
                    checkedBlacklist = true;
                }
            }
        }
    }

    @Override
    public void onNetworkNotFound() {
        showNetworkRequiredDialog();
    }

    /**
     * It does not set cancelable(false), so unlike the blocking dialogs it keeps the library's
     * default cancel behaviour.
     */
    public void showWelcomeDialog(String title, String content) {
        new MaterialDialog.Builder(this)
                .iconRes(R.mipmap.ic_launcher)
                .title(title)
                .content(content)
                .positiveText(android.R.string.ok)
                 .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
                }).show();
    }

    /**
     * The dialog can be dismissed only with OK. getCloseAfter decides whether that also leaves
     * the app.
     */
    public void showMaintenanceDialog(final MaintenanceInfo maintenanceInfo) {
        // cancelable(false) blocks Back and outside taps. autoDismiss(false) stops the button from
        // closing the dialog by itself, which is why each callback calls dismiss. The three
        // dialogs below use the same settings.
        new MaterialDialog.Builder(this)
                .title(maintenanceInfo.getInfoTitle())
                .content(maintenanceInfo.getInfoContent())
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // When getCloseAfter is false, the app stays usable after OK.
                        if (maintenanceInfo.getCloseAfter()) {
                            leaveApp();
                        }
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .show();
    }

    /**
     * The dialog cannot be cancelled. OK dismisses it, cleans storage and leaves the app.
     */
    public void showBlackListDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_blacklist_title)
                .content(R.string.dialog_blacklist_content)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        leaveApp();
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .show();
    }

    /**
     * Shown when the installed version is below the remote minimum. OK leaves the app.
     */
    public void showUpdateRequiredDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_update_required_title)
                .content(R.string.dialog_update_required_content)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        leaveApp();
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .show();
    }

    /**
     * Shown on onNetworkNotFound. OK leaves the app.
     */
    public void showNetworkRequiredDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_network_required_title)
                .content(R.string.dialog_network_required_content)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        leaveApp();
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .show();
    }

    /**
     * Once storage permission is granted, opens ContributeActivity with the signed-in account's
     * name, email, id, id token and photo URL as extras. Otherwise it requests the permission, and
     * onRequestPermissionsResult replays this click after a grant.
     */
    private class OnContributeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(Settings.getInstance().storagePermissionGranted()) {
                GoogleSignInAccount signInAccount = easyGoogle.getSignIn().getCurrentUser();
                Intent intent = new Intent(MainActivity.this, ContributeActivity.class);
                intent.putExtra(ContributeActivity.USER_REAL_NAME, signInAccount.getDisplayName());
                intent.putExtra(ContributeActivity.USER_EMAIL, signInAccount.getEmail());
                intent.putExtra(ContributeActivity.USER_ID, signInAccount.getId());
                intent.putExtra(ContributeActivity.USER_ID_TOKEN, signInAccount.getIdToken());
                // The photo URL may be absent; the extra is then null rather than a string.
                intent.putExtra(ContributeActivity.USER_IMAGE_URI, signInAccount.getPhotoUrl() != null ? signInAccount.getPhotoUrl().toString() : null);
                startActivity(intent);
            } else {
                Settings.getInstance().requestStoragePermission(MainActivity.this);
            }
        }
    }
}
