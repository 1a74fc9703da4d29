// Stand-in for the Google Mobile Ads SDK (stubs/ads): ads are not rebuilt here; no ad ever fills, so the app's no-ad paths run.
package com.google.android.gms.ads;

public class LoadAdError {
    /** The SDK's code for a request that found no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public Object getResponseInfo() {
        return null;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + ERROR_CODE_NO_FILL + ", message=No fill.}";
    }
}
