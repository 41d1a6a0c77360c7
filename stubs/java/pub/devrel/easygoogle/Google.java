// Stand-in for the easygoogle helper library, which no reachable registry serves: it only wires
// up the sign-in service of SignIn, the single feature the app enables.
package pub.devrel.easygoogle;

import android.support.v4.app.FragmentActivity;

import pub.devrel.easygoogle.gac.SignIn;

/**
 * Holds the Google services enabled for one activity. Only sign-in exists here.
 */
public class Google {

    private final SignIn signIn;

    private Google(SignIn signIn) {
        this.signIn = signIn;
    }

    /**
     * The sign-in service, or null when the builder did not enable it.
     */
    public SignIn getSignIn() {
        return signIn;
    }

    /**
     * Collects the services to enable for an activity and builds the Google object.
     */
    public static class Builder {

        private final FragmentActivity activity;
        private SignIn.SignInListener signInListener;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Enables sign-in; results go to the given listener.
         */
        public Builder enableSignIn(SignIn.SignInListener listener) {
            this.signInListener = listener;
            return this;
        }

        public Google build() {
            SignIn signIn = null;
            if(signInListener != null) {
                signIn = new SignIn(activity, signInListener);
            }
            return new Google(signIn);
        }
    }
}
