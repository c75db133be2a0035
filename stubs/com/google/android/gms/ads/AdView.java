// Stand-in for Google Mobile Ads (not served here): only the types the app uses; ads are not rebuilt.
package com.google.android.gms.ads;

public class AdView {
}
