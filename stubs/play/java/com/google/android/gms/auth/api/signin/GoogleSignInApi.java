// Stand-in for the Google Play services interface
// com.google.android.gms.auth.api.signin.GoogleSignInApi (a class here): only the members the app
// uses.
// No Google service is reached. The sign-in screen is an Intent with ACTION_SIGN_IN that nothing
// in the app handles; whoever answers it (a test) puts the account into the result Intent as the
// extras EXTRA_EMAIL and EXTRA_ID.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    /** Action of the Intent returned by getSignInIntent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    /** Extra of the result Intent holding the account's email address. */
    public static final String EXTRA_EMAIL = "email";

    /** Extra of the result Intent holding the account's id. */
    public static final String EXTRA_ID = "id";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Successful when the Intent carries both EXTRA_EMAIL and EXTRA_ID (either may be empty);
     * not successful for an Intent without them; null for a null Intent.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.hasExtra(EXTRA_EMAIL) && data.hasExtra(EXTRA_ID)) {
            return new GoogleSignInResult(new GoogleSignInAccount(
                    data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID)));
        }
        return new GoogleSignInResult(null);
    }

    /** Nothing is signed in, so there is nothing to sign out of. */
    public void signOut(GoogleApiClient client) {
    }
}
