/*
 * Robolectric tests that check the app's Utils helpers, ZooperUtils' extraction of a preview image
 * from a widget zip, and the drawing and measuring of the badged image views. The pixel tests
 * build a view from an attribute set whose ids come from attr. They render it through draw at
 * 200x200 and inspect single pixels. The zip tests write archives with zip into the per-test
 * temporary folder and then extract from them into a subfolder.
 */
package com.talmelia.zooperuniverse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ixviro.badgedimageviews.BadgedImageView;
import com.ixviro.badgedimageviews.BadgedSquareImageView;
import com.talmelia.zooperuniverse.settings.Utils;
import com.talmelia.zooperutils.ZooperUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The runner supplies Android framework classes on the JVM, and native graphics mode makes Bitmap
 * and Canvas hold real pixels, which every pixel assertion here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnClassesTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so two tests can both
     * call newFolder("out") without colliding.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void categoryNames() {
        // Ids 3 to 7 are joined with spaces into one string; the test expects id 7 to map to
        // Unknown.
        assertEquals("Material Minimal Retro Misc Unknown", Utils.getNameForCategoryId(3) + " "
                + Utils.getNameForCategoryId(4) + " " + Utils.getNameForCategoryId(5) + " "
                + Utils.getNameForCategoryId(6) + " " + Utils.getNameForCategoryId(7));
    }

    @Test
    public void replaceBackgroundColorClearsOnlyThatColour() {
        // The 2x1 bitmap has one opaque pixel matching the colour to replace and one opaque pixel
        // that must survive unchanged.
        Bitmap source = Bitmap.createBitmap(new int[]{0xff555555, 0xff123456}, 2, 1, Bitmap.Config.ARGB_8888);
        Bitmap result = Utils.replaceBackgroundColor(source, 0xff555555, Color.TRANSPARENT);
        int[] pixels = new int[2];
        // A stride of 2 equals the row width, so this reads the single row into pixels[0..1].
        result.getPixels(pixels, 0, 2, 0, 0, 2, 1);
        assertArrayEquals(new int[]{Color.TRANSPARENT, 0xff123456}, pixels);
        // A null source is expected to give null rather than an exception.
        assertNull(Utils.replaceBackgroundColor(null, 0xff555555, Color.TRANSPARENT));
    }

    @Test
    public void extractImageWritesPreviewFromWidgetZip() throws IOException {
        // The bytes are not a decodable image; extraction is only expected to copy them byte for
        // byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The expected name is "prev_" plus the zip name without ".zw" plus ".png", so "Clock
        // Face.zw" gives "prev_Clock Face.png", even though the entry ends in upper-case ".PNG".
        File widget = zip("Clock Face.zw", "widget.xml", "<widget/>".getBytes(StandardCharsets.UTF_8),
                "images/preview.PNG", png);
        File dir = tmp.newFolder("out");
        File preview = ZooperUtils.getInstance().extractImageFromWidget(widget, dir);
        assertEquals(new File(dir, "prev_Clock Face.png"), preview);
        assertArrayEquals(png, FileUtils.readFileToByteArray(preview));
    }

    @Test
    public void extractImageRejectsNonZipAndZipWithoutImage() throws IOException {
        File dir = tmp.newFolder("out");
        // The file has the widget extension but holds plain text, so opening it as a zip must fail
        // with IOException.
        File text = tmp.newFile("text.zw");
        FileUtils.writeStringToFile(text, "no zip", StandardCharsets.UTF_8);
        assertThrows(IOException.class, () -> ZooperUtils.getInstance().extractImageFromWidget(text, dir));
        File noImage = zip("plain.zw", "widget.xml", new byte[]{1}, "notes.txt", new byte[]{2});
        assertThrows(IOException.class, () -> ZooperUtils.getInstance().extractImageFromWidget(noImage, dir));
        // A zip with no image entry must fail without leaving a preview file behind.
        assertFalse(new File(dir, "prev_plain.png").exists());
    }

    /**
     * Gives the attributes by the ids that the app's resource table holds for their names, as a
     * layout would, so the badge appears only if the checked-in badgedimageviews R ids match them.
     */
    @Test
    public void badgeIsDrawnInItsCornerWithItsColour() {
        Bitmap bitmap = draw(new BadgedImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(attr("badgeText"), "NEW")
                .addAttribute(attr("badgeColor"), "#ff0000")
                .addAttribute(attr("badgeGravity"), "top_left")
                .addAttribute(attr("badgePadding"), "10px").build()));
        // With 10px padding from the top-left corner, x=11 falls inside the red badge. At x=5 the
        // pixel lies in the padding and stays clear, and the bottom-right pixel shows that nothing
        // is drawn in the opposite corner.
        assertEquals(Color.RED, bitmap.getPixel(11, 18));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 18));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(188, 181));
    }

    @Test
    public void withoutBadgeTextNothingIsDrawn() {
        Bitmap bitmap = draw(new BadgedImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(attr("badgeColor"), "#ff0000")
                .addAttribute(attr("badgeGravity"), "top_left").build()));
        // sameAs compares size, config and every pixel, so the drawn bitmap must be entirely
        // transparent.
        assertTrue(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).sameAs(bitmap));
    }

    @Test
    public void squareViewMeasuresToItsSmallerSide() {
        BadgedSquareImageView view = new BadgedSquareImageView(RuntimeEnvironment.getApplication());
        // The view is given an exact 300x200, and the test expects both sides to shrink to the
        // smaller one.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals("200x200", view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    /**
     * getIdentifier returns 0 when the app has no attribute of that name.
     */
    private static int attr(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "attr", RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Without measure and layout, the view would have zero size and draw nothing; the new ARGB
     * bitmap starts fully transparent.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The archive is finished only when try-with-resources closes the stream, which writes the zip
     * directory that readers need.
     */
    private File zip(String name, String entry1, byte[] data1, String entry2, byte[] data2) throws IOException {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry1));
            out.write(data1);
            out.putNextEntry(new ZipEntry(entry2));
            out.write(data2);
        }
        return file;
    }
}
