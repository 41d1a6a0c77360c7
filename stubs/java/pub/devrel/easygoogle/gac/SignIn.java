// Stand-in for the easygoogle sign-in service, which no reachable registry serves: instead of
// talking to Google Play services it signs in with the Google account already on the device.
//
// signIn() takes the first account of type "com.google" from android.accounts.AccountManager.
// The account's name is the e-mail; the rest is read from that account's user data
// (AccountManager.getUserData), each key optional:
//   "displayName" - the display name
//   "photoUrl"    - the profile photo URL
//   "id"          - the account id
// No id token is issued. With no such account, signIn() reports onSignInFailed().
package pub.devrel.easygoogle.gac;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.HashSet;

/**
 * Signs the user in with the device's Google account and reports to a SignInListener on the UI
 * thread.
 */
public class SignIn {

    public static final String ACCOUNT_TYPE = "com.google";
    public static final String KEY_DISPLAY_NAME = "displayName";
    public static final String KEY_PHOTO_URL = "photoUrl";
    public static final String KEY_ID = "id";

    private static final String TAG = "SignIn";

    private final FragmentActivity activity;
    private final SignInListener listener;
    private GoogleSignInAccount currentUser;

    public SignIn(FragmentActivity activity, SignInListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Signs in with the first Google account on the device, or reports failure if there is none.
     */
    public void signIn() {
        Account account = findGoogleAccount();
        if(account == null) {
            currentUser = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSignInFailed();
                }
            });
            return;
        }
        AccountManager accountManager = AccountManager.get(activity);
        String photoUrl = accountManager.getUserData(account, KEY_PHOTO_URL);
        final GoogleSignInAccount signedIn = GoogleSignInAccount.create(
                accountManager.getUserData(account, KEY_ID),
                null,
                account.name,
                accountManager.getUserData(account, KEY_DISPLAY_NAME),
                photoUrl != null ? Uri.parse(photoUrl) : null,
                null,
                account.name,
                new HashSet<Scope>());
        currentUser = signedIn;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSignedIn(signedIn);
            }
        });
    }

    /**
     * Forgets the signed-in account and reports onSignedOut.
     */
    public void signOut() {
        currentUser = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSignedOut();
            }
        });
    }

    /**
     * The signed-in account, or null when nobody is signed in.
     */
    public GoogleSignInAccount getCurrentUser() {
        return currentUser;
    }

    private Account findGoogleAccount() {
        try {
            Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            Log.w(TAG, "Not allowed to read the device accounts", e);
            return null;
        }
    }

    /**
     * Receives the results of signIn() and signOut().
     */
    public interface SignInListener {
        void onSignedIn(GoogleSignInAccount account);

        void onSignInFailed();

        void onSignedOut();
    }
}
