// Stand-in for the codec the app hides its bundled posts and server replies behind. By the
// project's rule it decodes nothing and is no working decoder: the project's own data is plain,
// so decode returns its input unchanged.
package com.lib.codec;

public final class Decoder {
    private Decoder() {
    }

    public static String decode(String input) {
        return input;
    }
}
