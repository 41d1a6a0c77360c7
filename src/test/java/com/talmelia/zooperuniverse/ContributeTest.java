/*
 * Tests sign-in, blocking and contribution on top of AppTestBase. Accounts are put into
 * Robolectric's shadow AccountManager, and signing in or out is done by selecting the drawer's
 * sign-in item. The contribution tests go from the floating button through the permission request
 * into ContributeActivity, choose a template file and picture, and upload to a local FTP server.
 * The uploaded zip and its widgetInfo.json are then read back, with timestamps in names rewritten
 * to T. A default uncaught-exception handler installed before each test collects crashes on worker
 * threads, and the test fails in @After if any occurred.
 */
package com.talmelia.zooperuniverse;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.mikepenz.materialdrawer.model.ContainerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.talmelia.zooperuniverse.settings.SrvConf;
import com.talmelia.zooperuniverse.stubs.StubFtpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ContributeTest extends AppTestBase {

    /**
     * Photo URL stored on every account that addAccount creates. The header check and
     * widgetInfo.json expect it back unchanged.
     */
    static final String PHOTO = "https://zooper-server.example/zooper-universe/authors/anna.png";
    /**
     * The same array is granted and passed back to onRequestPermissionsResult, so the request and
     * its result match.
     */
    static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};
    /**
     * A real PNG from the served files. It is the image placed inside generated templates and also
     * the expected bytes of the extracted small preview.
     */
    static final File PNG = new File("stubs/www/zooper-universe/00preview_images/material_clock.png");

    /**
     * Copy-on-write because worker threads add to it while the test thread later reads it.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handler;
    private StubFtpServer ftp;

    @Before
    public void catchBackgroundCrashes() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the JVM-wide default handler so an exception on a worker thread is recorded
        // rather than lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noBackgroundCrash() {
        // Restored before the assertion, so a failing check does not leave the recording handler
        // installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        if (ftp != null) {
            ftp.stop();
        }
        // Comparing with an empty list makes a failure message list the exceptions that were
        // caught.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void signInAndOutFromDrawer() throws Exception {
        MainActivity main = startSignedIn("ann@example.com");
        FloatingActionButton fab = main.findViewById(R.id.fab);
        // The header string is name, email and icon URI joined by spaces, as built in header().
        assertEquals("Ann Example ann@example.com " + PHOTO, header(main));
        assertFalse(fab.isHidden());
        assertEquals(R.string.drawer_item_google_logout, signInLabel(main));
        // The snackbar can appear later on the app's clock, so it is polled rather than checked
        // once.
        waitFor(() -> "Signed in as Ann Example".equals(snackbar(main)));

        toggleSignIn(main);
        // After sign-out the header shows the app's title and subtitle and has no icon URI, which
        // prints as null.
        assertEquals("ZooperUniverse A Community Zooper Collection null", header(main));
        assertEquals(R.string.drawer_item_google_login, signInLabel(main));
        assertTrue(fab.isHidden());
    }

    @Test
    public void aboutButtonSignsInWithoutSecondSnackbarAndFailureHidesButton() throws Exception {
        MainActivity main = startSignedIn("ann@example.com");
        FloatingActionButton fab = main.findViewById(R.id.fab);
        toggleSignIn(main);
        waitFor(() -> "Successfully logged out!".equals(snackbar(main)));

        // The view with id signInButton is a container, and its first child is the one that takes
        // the click.
        View signInButton = ((ViewGroup) aboutPage(main).findViewById(R.id.signInButton)).getChildAt(0);
        signInButton.performClick();
        assertFalse(fab.isHidden());
        // One second passes on the app's clock, so a delayed snackbar would already be visible
        // when the negative check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals("Signed in as Ann Example", snackbar(main));

        // With no accounts left, the next sign-in attempt fails, and the button must be hidden
        // again.
        shadowOf(AccountManager.get(main)).removeAllAccounts();
        signInButton.performClick();
        assertTrue(fab.isHidden());
    }

    @Test
    public void bannedUserSignedInBeforeTheListArrivesIsBlocked() throws Exception {
        // Held tasks only queue up, so sign-in finishes before any startup task runs and no dialog
        // may exist yet.
        holdTasks();
        startSignedIn("banned@example.com");
        assertNull(ShadowDialog.getLatestDialog());
        // Released tasks run on new threads, and the block dialog must follow.
        releaseTasks();
        assertBlacklisted();
    }

    @Test
    public void bannedUserSigningInAfterTheListArrivedIsBlocked() throws Exception {
        addAccount("banned@example.com");
        MainActivity main = startMain();
        // Signing in only after the welcome dialog covers the order opposite to the test above.
        assertEquals("Welcome to Zooper Universe", dialogTitle());
        toggleSignIn(main);
        assertBlacklisted();
    }

    @Test
    public void contributionIsZippedAndUploaded() throws Exception {
        ftp = StubFtpServer.start(tmp.newFolder("ftp"));
        MainActivity main = startSignedIn("ann@example.com");
        main.findViewById(R.id.fab).performClick();
        // 42 is the request code the app uses here, and the same code is sent back below.
        assertEquals(42, shadowOf(main).getLastRequestedPermission().requestCode);
        // The grant is recorded before the callback; 0 in grantResults is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(42, STORAGE, new int[]{0});
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(5, intent.getExtras().size());
        ContributeActivity contribute = Robolectric.buildActivity(ContributeActivity.class, intent).setup().get();

        File widget = widget("Clock Face.zw", true);
        // Called directly with a null dialog, so the file chooser is bypassed.
        contribute.onFileSelection(null, widget);
        FloatingActionButton check = contribute.findViewById(R.id.contribFab);
        assertFalse(check.isHidden());
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "preview.png");
        FileUtils.copyFile(new File("stubs/www/zooper-universe/authors/anna.png"), picture);
        contribute.findViewById(R.id.imagePickerButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(contribute).getNextStartedActivityForResult();
        // Fakes the picker's answer: the picture's path under the extra key that
        // ContributeActivity reads.
        shadowOf(contribute).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("extra_string_array_list", new ArrayList<>(Arrays.asList(picture.getPath()))));
        assertNotNull(((ImageView) contribute.findViewById(R.id.pickedImageView)).getDrawable());
        ((Spinner) contribute.findViewById(R.id.categorySpinner)).setSelection(1);
        ((EditText) contribute.findViewById(R.id.widgetNameEditText)).setText("Clock");
        ((EditText) contribute.findViewById(R.id.widgetDescription)).setText("A clock face");
        // Delivers posted main-thread work, such as the spinner selection, before the upload
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        check.performClick();
        MaterialDialog completed = waitForDialog("Upload complete");

        // The FTP server stores one zip per contribution.
        File[] uploaded = ftp.pendingContribsDir().listFiles();
        assertEquals(1, uploaded.length);
        Map<String, byte[]> entries = unzip(uploaded[0]);
        // Names take the lower-cased file name with spaces as underscores, then the display name
        // in the same form, a time and the extension. For example, "Clock Face.zw" becomes
        // clock_face.zw_..._T.zw.
        String widgetEntry = "clock_face.zw_ann_example_T.zw", previewEntry = "preview.png_ann_example_T.png";
        String smallEntry = "prev_clock_face.png_ann_example_T.png";
        // Keys come from a TreeMap, so the order is sorted. In "prev_" against "preview" the '_'
        // sorts before 'i', and "widgetInfo.json" comes last.
        assertEquals(Arrays.asList(widgetEntry, smallEntry, previewEntry, "widgetInfo.json"), new ArrayList<>(entries.keySet()));
        assertArrayEquals(FileUtils.readFileToByteArray(widget), entries.get(widgetEntry));
        assertArrayEquals(FileUtils.readFileToByteArray(picture), entries.get(previewEntry));
        // Byte equality holds because the preview entry is copied out of the template unchanged,
        // not decoded and re-encoded.
        assertArrayEquals(FileUtils.readFileToByteArray(PNG), entries.get(smallEntry));
        // Spinner position 1 is stored as widgetCategory 3. Each URL is a SrvConf base URL
        // followed by the entry name.
        assertEquals("{\"authorName\":\"Ann Example\",\"authorEmail\":\"ann@example.com\",\"widgetName\":\"Clock\","
                + "\"widgetPreviewUrl\":\"" + SrvConf.WIDGET_PREVIEW_SMALL_BASE_URL + smallEntry + "\","
                + "\"widgetPreviewUrlFull\":\"" + SrvConf.WIDGET_PREVIEW_BASE_URL + previewEntry + "\","
                + "\"widgetDownloadUrl\":\"" + SrvConf.WIDGET_DOWNLOAD_BASE_URL + widgetEntry + "\",\"authorImageUrl\":\"" + PHOTO
                + "\",\"widgetCategory\":3,\"widgetDetailsDescription\":\"A clock face\"}", widgetInfo(entries));

        completed.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button of the completion dialog ends ContributeActivity.
        assertTrue(contribute.isFinishing());
    }

    @Test
    public void deniedPermissionSnackbarAsksAgain() throws Exception {
        MainActivity main = startSignedIn("ann@example.com");
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        // -1 in grantResults is PERMISSION_DENIED, which leads to the snackbar with a retry
        // action.
        main.onRequestPermissionsResult(42, STORAGE, new int[]{-1});
        waitFor(() -> "Storage permission is required to contribute widgets.".equals(snackbar(main)));
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // A new request object means the snackbar action asked for the permission again.
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void fileThatIsNotZwOrNoZipIsRefused() throws Exception {
        ContributeActivity contribute = openContribute();
        FloatingActionButton check = contribute.findViewById(R.id.contribFab);
        // The file is a valid zip but ends in .png, so it is refused by its name alone and the
        // upload button stays hidden.
        contribute.onFileSelection(null, widget("Clock Face.png", true));
        waitForDialog("File type not supported");
        assertTrue(check.isHidden());

        // Plain text with a .zw name passes selection and fails only when the upload is prepared.
        contribute.onFileSelection(null, widget("Broken.zw", false));
        check.performClick();
        waitForDialog("Preparation failed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second on the app's clock must not bring up a second failure dialog.
        assertEquals(1, dialogs("Preparation failed").size());
    }

    @Test
    public void failedUploadOffersTheZipByMail() throws Exception {
        ContributeActivity contribute = openContribute();
        contribute.onFileSelection(null, widget("Clock Face.zw", true));
        contribute.findViewById(R.id.contribFab).performClick();
        // No FTP server runs in this test, so the upload fails and the app starts a mail chooser
        // instead.
        waitFor(() -> shadowOf(contribute).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(contribute).getNextStartedActivity(), mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The zip stays under ZooperUniverse on external storage, where the mail intent's stream
        // URI points.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ZooperUniverse"), zip.getParentFile());
        // No name was typed, and the widget name falls back to the template's base name.
        assertTrue(widgetInfo(unzip(zip)).contains("\"widgetName\":\"Clock Face\""));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the fallback, no further activity is started and no success dialog is shown.
        assertNull(shadowOf(contribute).getNextStartedActivity());
        assertEquals(0, dialogs("Upload complete").size());
    }

    @Test
    public void accountWithoutPhotoOpensContribute() throws Exception {
        addAccount("ann@example.com");
        // Clearing photoUrl leaves a signed-in account without a picture.
        AccountManager.get(RuntimeEnvironment.getApplication()).setUserData(new Account("ann@example.com", "com.google"), "photoUrl", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = startMain();
        toggleSignIn(main);
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContributeActivity.class.getName(), intent.getComponent().getClassName());
        // Without a photo, the contribute intent carries no USER_IMAGE_URI extra.
        assertNull(intent.getStringExtra(ContributeActivity.USER_IMAGE_URI));
    }

    @Test
    public void ftpButtonLogsInWithoutFile() throws Exception {
        ftp = StubFtpServer.start(tmp.newFolder("ftp"));
        MainActivity main = startMain();
        aboutPage(main).findViewById(R.id.ftpConnectionButton).performClick();
        // This path uploads no file, so success shows only as the "Upload Success" message under
        // the FTPConnection log tag.
        waitFor(() -> ShadowLog.getLogsForTag("FTPConnection").stream().anyMatch(log -> log.msg.equals("Upload Success")));
    }

    private MainActivity startSignedIn(String email) {
        addAccount(email);
        MainActivity main = startMain();
        toggleSignIn(main);
        return main;
    }

    private ContributeActivity openContribute() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = startSignedIn("ann@example.com");
        main.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(ContributeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void addAccount(String email) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(email, "com.google");
        shadowOf(accounts).addAccount(account);
        // These user-data keys supply the display name, photo and id that the shadow account
        // returns to the app.
        accounts.setUserData(account, "displayName", "Ann Example");
        accounts.setUserData(account, "photoUrl", PHOTO);
        accounts.setUserData(account, "id", "17");
    }

    private static void toggleSignIn(MainActivity main) {
        // Selecting the item with fireOnClick true runs its click handler, which signs in or out
        // depending on the current state.
        main.getNavigationDrawer().setSelection(MainActivity.GOOGLE_SIGNER, true);
    }

    private static int signInLabel(MainActivity main) {
        return ((PrimaryDrawerItem) main.getNavigationDrawer().getDrawerItem(MainActivity.GOOGLE_SIGNER)).getName().getTextRes();
    }

    /** The profile of the header that the drawer shows. */
    private static String header(MainActivity main) {
        // The drawer's first header item must be accountHeader's own view, so reading
        // accountHeader reflects what is on screen.
        assertSame(main.accountHeader.getView(),
                ((ContainerDrawerItem) main.getNavigationDrawer().getHeaderAdapter().getAdapterItem(0)).getView());
        IProfile profile = main.accountHeader.getActiveProfile();
        return profile.getName().getText() + " " + profile.getEmail().getText() + " " + profile.getIcon().getUri();
    }

    private static View aboutPage(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Lets the tab switch finish so the page at index 2 has a view.
        shadowOf(Looper.getMainLooper()).idle();
        return MainActivityTest.tabPage(main, 2).getView();
    }

    /** The text of the oldest snackbar still shown, if any. */
    private static void assertBlacklisted() throws Exception {
        // Waits until a dialog titled "Access denied" has been shown. A dialog that cannot be
        // cancelled leaves no way back to the app.
        Dialog blocked = waitForDialog("Access denied");
        assertTrue(blocked.isShowing());
        assertFalse(shadowOf(blocked).isCancelable());
    }

    private static List<MaterialDialog> dialogs(String title) {
        // Only MaterialDialogs whose title matches, in the order they were shown.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof MaterialDialog
                && title.equals(((MaterialDialog) dialog).getTitleView().getText().toString()))
                .map(dialog -> (MaterialDialog) dialog).collect(Collectors.toList());
    }

    private static MaterialDialog waitForDialog(String title) throws Exception {
        waitFor(() -> !dialogs(title).isEmpty());
        // The first match, which is the oldest dialog with that title.
        return dialogs(title).get(0);
    }

    /** A template: a zip holding a layout and a preview image, or plain text. */
    private static File widget(String name, boolean zip) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "ZooperWidget/Templates/" + name);
        // Plain text is written first. For a zip, the FileOutputStream then truncates and
        // overwrites the file, so the zip flag alone decides the content.
        FileUtils.write(file, "no zip archive", "UTF-8");
        if (zip) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
                // The image sits in a subfolder. Extraction finds it by extension wherever it is,
                // after the non-image layout entry.
                out.putNextEntry(new ZipEntry("widget.xml"));
                out.write("<widget/>".getBytes("UTF-8"));
                out.putNextEntry(new ZipEntry("images/preview.png"));
                out.write(FileUtils.readFileToByteArray(PNG));
            }
        }
        return file;
    }

    /** The zip's entries by name, a time in a name written as T. */
    private static Map<String, byte[]> unzip(File zip) throws Exception {
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Turns any "_digits." into "_T.", so a name like "x_12345.zw" becomes "x_T.zw"
                // and names compare across runs.
                entries.put(entry.getName().replaceAll("_\\d+\\.", "_T."), IOUtils.toByteArray(in));
            }
        }
        return entries;
    }

    /** widgetInfo.json, a time in a name written as T as in the entries. */
    private static String widgetInfo(Map<String, byte[]> entries) throws Exception {
        // Rewrites the JSON text the same way, so its URLs match the rewritten entry names.
        return new String(entries.get("widgetInfo.json"), "UTF-8").replaceAll("_\\d+\\.", "_T.");
    }
}
