// Stand-in for ExoPlayer's assertion helper (not served here): only the check the app calls.
package com.google.android.exoplayer2.h;

public final class a {
    private a() {
    }

    public static void b(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
