/*
 * Runs the app on the JVM under Robolectric. An HTTP server for stubs/www and an FTP server rooted
 * at target/ftp-home start first, then MainActivity is built and taken through its lifecycle. The
 * main looper is advanced in small steps with real sleeps between them, first until a dialog and
 * list rows exist and then for a fixed extra time. Finally the decor view is drawn into a PNG and
 * the toolbar, button, row and dialog texts are printed. The finally block stops both servers even
 * when a step throws.
 */
package com.talmelia.zooperuniverse;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.talmelia.zooperuniverse.stubs.StubFtpServer;
import com.talmelia.zooperuniverse.stubs.StubHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app: the stand-in servers, then MainActivity under Robolectric, the app's host here.
 * Once the remote config and the first list have arrived it saves target/screen.png and prints
 * what the screen shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubHttpServer http = StubHttpServer.start(new File("stubs/www"));
        StubFtpServer ftp = StubFtpServer.start(new File("target/ftp-home"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.widgetRecyclerView);
            // Wall-clock limit of 20 seconds. When it passes, the loop ends even without a dialog
            // or rows, and the screenshot and printout still run.
            long end = System.currentTimeMillis() + 20000;
            while ((ShadowDialog.getLatestDialog() == null || list.getAdapter().getItemCount() == 0)
                    && System.currentTimeMillis() < end) {
                // idleFor advances the paused main looper's clock and runs whatever is due. The
                // sleep gives real background threads time to finish and post back.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            // The row previews, which Picasso loads.
            // The row previews, which Picasso hands over in batches after a delay on the app's clock.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }

            View screen = activity.getWindow().getDecorView();
            // A zero width or height here would make createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            System.out.println("Contribute button hidden: " + ((FloatingActionButton) activity.findViewById(R.id.fab)).isHidden());
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // Only rows the layout manager has laid out have a view. Other positions return
                // null and are skipped.
                View row = list.getLayoutManager().findViewByPosition(i);
                if (row != null) {
                    System.out.println("Row: " + ((TextView) row.findViewById(R.id.widget_name)).getText()
                            + " by " + ((TextView) row.findViewById(R.id.widget_author)).getText());
                }
            }
            // The instanceof check guards the cast; any other kind of dialog prints nothing.
            if (ShadowDialog.getLatestDialog() instanceof MaterialDialog) {
                MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
                System.out.println("Dialog: " + dialog.getTitleView().getText() + " - " + dialog.getContentView().getText());
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            // Runs even when setup or the wait throws, so neither server keeps running after the
            // method ends.
            ftp.stop();
            http.stop();
        }
    }
}
