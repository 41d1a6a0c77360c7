// Stand-in for the picker screen of the crosswall photo picker library, which no reachable
// registry serves: a grid of the png/jpg/jpeg files directly under the device's Pictures and DCIM
// folders; tapping one returns its absolute path. The UI is built in code, without resources.
package me.crosswall.photo.pick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shows the device's pictures in a grid and returns the one tapped. Started by
 * PickConfig.Builder.build().
 */
public class PickerActivity extends Activity {

    private final List<File> images = new ArrayList<>();
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int spanCount = Math.max(1, intent.getIntExtra(PickConfig.EXTRA_SPAN_COUNT, 4));
        int toolbarColor = intent.getIntExtra(PickConfig.EXTRA_TOOLBAR_COLOR, 0);

        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        cellSize = getResources().getDisplayMetrics().widthPixels / spanCount;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        int padding = dp(16);
        TextView header = new TextView(this);
        header.setText("Select a photo");
        header.setTextColor(Color.WHITE);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        header.setPadding(padding, padding, padding, padding);
        if(toolbarColor != 0) {
            header.setBackgroundColor(getResources().getColor(toolbarColor));
        } else {
            header.setBackgroundColor(Color.DKGRAY);
        }
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView empty = new TextView(this);
        empty.setText("No pictures found");
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(padding, padding, padding, padding);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(spanCount);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new ImageAdapter());
        grid.setEmptyView(empty);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(images.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
    }

    /**
     * Returns the file's absolute path to the caller and closes the picker.
     */
    private void pick(File image) {
        ArrayList<String> picked = new ArrayList<>();
        picked.add(image.getAbsolutePath());
        Intent data = new Intent();
        data.putStringArrayListExtra(PickConfig.EXTRA_STRING_ARRAY_LIST, picked);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Adds the png/jpg/jpeg files directly under dir, sorted by name.
     */
    private void collectImages(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if(files == null) {
            return;
        }
        Arrays.sort(files);
        for(File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if(file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                images.add(file);
            }
        }
    }

    /**
     * Decodes the file scaled down by a power of two so that it is not much larger than size.
     */
    private static Bitmap decodeScaled(File file, int size) {
        size = Math.max(1, size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while(options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * One square, centre-cropped thumbnail per image.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public File getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if(imageView == null) {
                imageView = new ImageView(PickerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
            }
            imageView.setImageBitmap(decodeScaled(getItem(position), cellSize));
            return imageView;
        }
    }
}
