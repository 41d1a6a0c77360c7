/*
 * Builds an intro sequence of four slides that share the same title, text, launcher icon and
 * primary colour. The skip button is hidden and the progress button is kept on. The skip, next,
 * done and slide-change callbacks do nothing in this class.
 */
package com.talmelia.zooperuniverse;

import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {

        addSlide(AppIntroFragment.newInstance(
                "Test title",
                "Test decription",
                R.mipmap.ic_launcher,
                R.color.colorPrimary
        ));

        addSlide(AppIntroFragment.newInstance(
                "Test title",
                "Test decription",
                R.mipmap.ic_launcher,
                R.color.colorPrimary
        ));

        addSlide(AppIntroFragment.newInstance(
                "Test title",
                "Test decription",
                R.mipmap.ic_launcher,
                R.color.colorPrimary
        ));

        addSlide(AppIntroFragment.newInstance(
                "Test title",
                "Test decription",
                R.mipmap.ic_launcher,
                R.color.colorPrimary
        ));

        // With skip hidden, the user can leave the slides only through the progress control, since
        // the skip callback is empty anyway.
        showSkipButton(false);
        setProgressButtonEnabled(true);

    }

    @Override
    public void onSkipPressed() {

    }

    @Override
    public void onNextPressed() {

    }

    @Override
    public void onDonePressed() {

    }

    @Override
    public void onSlideChanged() {

    }
}
