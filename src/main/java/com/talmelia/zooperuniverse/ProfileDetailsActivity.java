/*
 * Shows one author's profile screen for the WidgetInfo passed in the launching intent under
 * WidgetDetailsActivity.WIDGET_OBJECT. The toolbar title and round avatar come from that
 * WidgetInfo, and the author's widget list is delegated to a ProfileListFragment built from the
 * same object. Both the toolbar up arrow and the back key end in finish(), so the screen always
 * closes in one step.
 */
package com.talmelia.zooperuniverse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talmelia.zooperuniverse.fragments.ProfileListFragment;
import com.talmelia.zooperuniverse.settings.model.WidgetInfo;
import com.talmelia.zooperuniverse.views.MLRoundedImageView;
import com.squareup.picasso.Picasso;

public class ProfileDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    WidgetInfo widgetInfo;
    MLRoundedImageView authorImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // The launching intent must carry extras holding a WidgetInfo under this key, because
        // every later step reads widgetInfo; WidgetDetailsActivity's author row supplies it.
        widgetInfo = (WidgetInfo) data.getExtras().getSerializable(WidgetDetailsActivity.WIDGET_OBJECT);
        setContentView(R.layout.activity_profile_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The author name is passed as the format argument of the widget_by_author_title string.
        toolbar.setTitle(getString(R.string.widget_by_author_title, widgetInfo.getAuthorName()));
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        authorImage = (MLRoundedImageView) findViewById(R.id.authorImage);
        Picasso.with(this).load(widgetInfo.getAuthorImageUrl()).into(authorImage);
        // The fragment receives the same WidgetInfo, which it keeps in its arguments and filters
        // by the author's email. Because onBackPressed finishes the activity without calling
        // super, this back-stack entry is never popped before the activity closes.
        getSupportFragmentManager().beginTransaction().replace(R.id.profileDetailsLayout, ProfileListFragment.newInstance(widgetInfo)).addToBackStack(null).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it behaves exactly like the back
                // key.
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
    public void onBackPressed() {
        // Skipping super means the fragment back stack is not consulted, and the activity closes
        // at once.
        finish();
    }

}
