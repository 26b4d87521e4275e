// Stand-in for the Google Play services class com.google.android.gms.common.api.Api:
// only what the app uses (the type of Auth.GOOGLE_SIGN_IN_API).
package com.google.android.gms.common.api;

public final class Api<O> {
}
