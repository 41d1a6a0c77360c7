package com.talmelia.zooperuniverse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talmelia.zooperuniverse.settings.Settings;
import com.talmelia.zooperuniverse.stubs.StubHttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Serves a copy of stubs/www (which a test may change) from the HTTP stand-in, and clears the
 * app's process-wide state so that every test starts the app anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File serverConfig;
    protected StubHttpServer http;
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        File www = tmp.newFolder("www");
        FileUtils.copyDirectory(new File("stubs/www"), www);
        serverConfig = new File(www, "zooper-universe/server-config");
        setStatic(Settings.class, "settings", null);
        for (String flag : new String[]{"isSignedIn", "snackbarShown", "checkedBlacklist"}) {
            setStatic(MainActivity.class, flag, false);
        }
        http = StubHttpServer.start(www);
    }

    @After
    public void stopServer() throws Exception {
        http.stop();
        // The app's background tasks end before the next test resets the app's state.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 10000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    /** Holds the app's background tasks until releaseTasks(). */
    protected void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    protected void releaseTasks() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(task -> new Thread(task).start());
    }

    /** The positions that a list's adapter reports as inserted from now on. */
    protected static List<Integer> insertPositions(RecyclerView list) {
        final List<Integer> positions = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                positions.add(positionStart);
            }
        });
        return positions;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the main looper, and the app's clock with it, until the condition holds while the app's
     * background tasks work.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The title of the newest dialog, once one is shown. */
    protected static String dialogTitle() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((MaterialDialog) dialog).getTitleView().getText().toString();
    }

    /** The text of the snackbar on show, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The widget names of a list's rows, as they are laid out. */
    protected static List<String> rowNames(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.widget_name)).getText().toString());
        }
        return names;
    }
}
