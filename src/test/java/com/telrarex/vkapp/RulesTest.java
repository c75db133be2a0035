/*
 * Robolectric tests that call the utility rules directly, with the test application as the only
 * context and no activity launched. Each test feeds worked inputs and checks the outputs the feed,
 * comment and profile screens rely on. typed runs an InputFilter as if the whole text were typed
 * into an empty field.
 */
package com.telrarex.vkapp;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.widget.ImageView;

import com.telrarex.common.api.ApiEndpoints;
import com.telrarex.common.util.TextUtil;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.util.AccountSettings;
import com.telrarex.vkapp.util.AvatarUtils;
import com.telrarex.vkapp.util.FilterUtil;
import com.telrarex.vkapp.util.GravatarUtils;
import com.telrarex.vkapp.util.ImageUrls;
import com.telrarex.vkapp.util.JsonParser;
import com.telrarex.vkapp.util.RequestLimiter;
import com.telrarex.vkapp.util.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that the feed, comments and profile rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String typed(InputFilter filter, String text) {
        CharSequence kept = filter.filter(text, 0, text.length(), new SpannableString(""), 0, 0);
        // Android's InputFilter returns null to accept the source unchanged, so null maps back to
        // the original text.
        return kept == null ? text : kept.toString();
    }

    @Test
    public void requestLimiterAllowsOneRequestPerInterval() {
        assertTrue(new RequestLimiter(context).canRequest());
        // A second, new limiter on the same context already refuses, so the limit is kept outside
        // the instance.
        assertFalse(new RequestLimiter(context).canRequest());
    }

    @Test
    public void truncateCutsOnlyLongerTexts() {
        // Text exactly at the limit is kept whole; one character over keeps 3 and appends three
        // dots.
        assertEquals("abc", TextUtil.truncate("abc", 3));
        assertEquals("abc...", TextUtil.truncate("abcd", 3));
    }

    @Test
    public void inputFiltersDropRefusedCharacters() {
        // charFilter drops the angle brackets and #, and keeps letters, digits, spaces, the comma
        // and the exclamation mark.
        assertEquals("Hi, you 2!", typed(FilterUtil.charFilter(), "Hi, <you> 2!#"));
        // whitespaceFilter drops the tab and the newline but keeps plain spaces.
        assertEquals("ab c", typed(FilterUtil.whitespaceFilter(), "a\tb\n c"));
        assertEquals("a b c", typed(FilterUtil.whitespaceFilter(), "a b c"));
        // createFilter drops <, >, & and the double quote.
        assertEquals("x y", typed(FilterUtil.createFilter(), "<x&\" y>"));
    }

    @Test
    public void gifsAreDocuments() {
        // GIF detection goes by the DOC path segment, not by the extension: a .gif under /img does
        // not count.
        assertTrue(UrlUtils.isGif("https://host/DOC/anim1?api=3"));
        assertFalse(UrlUtils.isGif("/img/anim1.gif"));
    }

    @Test
    public void imagePathsResolveOnTheApiServer() {
        String base = ApiEndpoints.getBaseUrl();
        // The base URL is static, so it is swapped for a fixed one here and put back at the end.
        ApiEndpoints.setBaseUrl("http://127.0.0.1:9");
        // A path starting with / gets the base URL prepended; a full https URL comes back
        // unchanged.
        assertEquals("http://127.0.0.1:9/img/p1.png", ImageUrls.resolve("/img/p1.png", false));
        assertEquals("https://cdn.example.com/p1.png", ImageUrls.resolve("https://cdn.example.com/p1.png", true));
        ApiEndpoints.setBaseUrl(base);
    }

    @Test
    public void gravatarKeyIsTheMd5OfTheTrimmedLowercasedEmail() {
        // The key carries a gravatar: prefix, which must be stripped before buildUrl is called.
        String key = GravatarUtils.toGravatarKey("  Test@Example.com ");
        assertEquals("gravatar:55502f40dc8b7c769880b10874abc9d0", key);
        // Gravatar's d=404 makes it answer 404 when the email has no image, and s sets the size in
        // pixels.
        assertEquals("https://www.gravatar.com/avatar/55502f40dc8b7c769880b10874abc9d0?d=404&s=120",
                GravatarUtils.buildUrl(GravatarUtils.stripGravatarPrefix(key), 120));
    }

    @Test
    public void badJsonGivesEmptyListsOrNull() {
        // Input that is not JSON, or is cut short, gives an empty list for posts and comments. A
        // profile or ban reply gives null, including an array where an object is expected.
        assertTrue(JsonParser.parsePosts("<html>").isEmpty());
        assertTrue(JsonParser.parseComments("").isEmpty());
        assertNull(JsonParser.parseProfile("{\"e\":"));
        assertNull(JsonParser.parseBanResponse("[1]"));
    }

    @Test
    public void accountProfileIsTheStoredOneOrNamedAfterTheAccount() {
        AccountSettings store = new AccountSettings(context);
        store.saveProfile(new Profile("known@example.com", "Known User"));
        assertEquals("Known User", store.getProfile("known@example.com").getUsername());
        // A stored email gives the stored profile. Any other account name gives a new profile
        // named after the part before the @, or the whole name if there is no @.
        assertEquals(new Profile("other@example.com", "other"), store.getProfile("other@example.com"));
        assertEquals(new Profile("local", "local"), store.getProfile("local"));
    }

    @Test
    public void avatarKeysShowLibraryDrawablesAndUnknownOnesTheDefault() {
        ImageView view = new ImageView(context);
        // null and the upper-case F_3 fall back to the default d_1, so keys are matched
        // case-sensitively.
        String[] keys = {"f_3", null, "m_7", "F_3"};
        int[] drawables = {AppResources.DrawableIds.avatar_f_3, AppResources.DrawableIds.avatar_d_1,
                AppResources.DrawableIds.avatar_m_7, AppResources.DrawableIds.avatar_d_1};
        for (int i = 0; i < keys.length; i++) {
            AvatarUtils.loadAvatar(context, view, keys[i]);
            // The key is the assert message, so a failure names the input that broke.
            assertEquals(keys[i], drawables[i], shadowOf(view.getDrawable()).getCreatedFromResId());
        }
    }
}
