/*
 * Shows the about screen, which has a Google sign-in button and an FTP connection button. Sign-in
 * runs through the MainActivity's getEasyGoogle().getSignIn(). The activity reference is held only
 * in a field set by newInstance and is not stored in the arguments, so it must be supplied through
 * newInstance before the sign-in button can work.
 */
package com.talmelia.zooperuniverse.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.common.SignInButton;
import com.talmelia.zooperuniverse.MainActivity;
import com.talmelia.zooperuniverse.R;
import com.talmelia.zooperuniverse.settings.FTPConnection;

public class AboutFragment extends Fragment {

    SignInButton signInButton;
    Button ftpButton;
    MainActivity mainActivity;

    /**
     * The setter returns this so newInstance can build and configure the fragment in a single
     * expression.
     */
    public AboutFragment withMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        return this;
    }

    public static AboutFragment newInstance(MainActivity mainActivity) {
        return new AboutFragment().withMainActivity(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstance) {
        View root = layoutInflater.inflate(R.layout.fragment_about, parent, false);
        signInButton = (SignInButton) root.findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getEasyGoogle().getSignIn().signIn();
            }
        });

        ftpButton = (Button) root.findViewById(R.id.ftpConnectionButton);
        ftpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click calls execute on a freshly built FTPConnection.Builder, so repeated
                // clicks start separate runs.
                new FTPConnection.Builder().execute();
            }
        });

        return root;
    }
}
