/*
 * Robolectric tests of the profile screen, opened for a result from the feed's menu, and of the
 * comment screen's avatars. openProfile checks the request code and the app_id extra, then builds
 * ProfileActivity from the recorded intent. openKnownProfile first stores a profile and waits
 * until the screen shows the server's name for it. Dialog lists are driven through
 * pickInLatestDialog, and avatars are compared by the drawable resource they were created from.
 * Saved results are read back through an AccountSettings on the same application.
 */
package com.telrarex.vkapp;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrarex.vkapp.activity.ScreenActivity;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.model.Gender;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.util.AccountSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen as opened from the feed's menu: account selection, editing, saving, avatars.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private AppRun run;
    private AccountSettings store;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // The tests write profiles here before opening screens, and read back here what the
        // screens saved.
        store = new AccountSettings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private ProfileActivity openProfile(PostActivity feed) {
        feed.onOptionsItemSelected(new RoboMenuItem(ScreenActivity.MENU_PROFILE));
        ShadowActivity.IntentForResult started = shadowOf(feed).getNextStartedActivityForResult();
        // The same code is later handed back to feed.onActivityResult in the save test, so the two
        // must agree.
        assertEquals(20180201, started.requestCode);
        assertEquals(feed.getString(AppResources.StringIds.app_id), started.intent.getStringExtra("app_id"));
        // The activity is built from the recorded intent, so it sees exactly the extras the feed
        // sent.
        return Robolectric.buildActivity(ProfileActivity.class, started.intent).setup().get();
    }

    private ProfileActivity openKnownProfile(PostActivity feed) throws Exception {
        store.saveProfile(new Profile("known@example.com", "Old"));
        ProfileActivity profile = openProfile(feed);
        EditText name = profile.findViewById(AppResources.IdRes.profile_username);
        // The stored name is Old, so seeing Known User shows that the screen replaced it with the
        // name the server holds for that email.
        assertTrue(AppRun.waitFor(() -> "Known User".equals(name.getText().toString())));
        return profile;
    }

    /** Clicks a row of the list that the latest dialog shows (its view, or a list inside it). */
    private static void pickInLatestDialog(int listId, int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // listId 0 means the dialog's own view is the list, as in plain item dialogs. Any other
        // value is looked up inside the dialog.
        AbsListView list = listId == 0 ? (ListView) shadowOf(dialog).getView() : dialog.findViewById(listId);
        // No view is passed and the position doubles as the id, so this works only for listeners
        // that read the position or whose ids equal positions.
        list.performItemClick(null, position, position);
    }

    /**
     * Reads ids through the adapter by position, so every loaded post counts, not just laid-out
     * rows.
     */
    private static List<Long> idsOf(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(list.getItemIdAtPosition(i));
        }
        return ids;
    }

    private static int drawableOf(ImageView view) {
        // Uses the resource id the drawable was created from; that is how the tests tell library
        // avatars apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutProfileTheChosenAccountBecomesTheProfile() throws Exception {
        ProfileActivity profile = openProfile(run.launch());
        // With no stored profile, opening the screen at once starts account selection for a
        // result.
        ShadowActivity.IntentForResult toSelect = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(SelectAccountActivity.class.getName(), toSelect.intent.getComponent().getClassName());
        assertEquals(20180311, toSelect.requestCode);

        // From API 23 on the selection asks the system account chooser.
        SelectAccountActivity select = Robolectric.buildActivity(SelectAccountActivity.class, toSelect.intent).setup().get();
        // SelectAccountActivity reuses the same request code for the system chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(20180311, chooser.requestCode);
        // The chooser's answer holds only an account name, with no display name.
        shadowOf(select).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "someone@example.com"));
        assertTrue(select.isFinishing());
        Intent selected = shadowOf(select).getResultIntent();
        assertTrue(selected.getBooleanExtra("accountSelected", false));
        // The stored profile is named after the part of the account name before the @.
        assertEquals(new Profile("someone@example.com", "someone"), store.getProfile());

        // Feeding the selection back to the profile screen fills its email and name fields with
        // the new profile.
        shadowOf(profile).receiveResult(toSelect.intent, Activity.RESULT_OK, selected);
        assertEquals("someone@example.com", ((TextView) profile.findViewById(AppResources.IdRes.profile_email)).getText().toString());
        assertEquals("someone", ((EditText) profile.findViewById(AppResources.IdRes.profile_username)).getText().toString());
    }

    @Test
    public void editedProfileIsSavedAndGifsOffDropsTheGifPost() throws Exception {
        PostActivity feed = run.launch();
        ProfileActivity profile = openKnownProfile(feed);
        EditText name = profile.findViewById(AppResources.IdRes.profile_username);
        // The input filters drop <, > and &, so the text becomes New bName while the space stays.
        name.setText("New <b>Name&");
        assertEquals("New bName", name.getText().toString());

        // The stored profile is male: the library offers the default and the 57 male avatars.
        profile.findViewById(AppResources.IdRes.profile_avatar).performClick();
        // Position 0 of the avatar dialog is the library; position 1 is the Gravatar option used
        // in the next test.
        pickInLatestDialog(0, 0);
        AbsListView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(AppResources.IdRes.avatar_library_gridview);
        assertEquals(58, grid.getAdapter().getCount());
        // Grid position 0 is the default avatar, so position 1 is the first male avatar, m_1.
        pickInLatestDialog(AppResources.IdRes.avatar_library_gridview, 1);
        assertEquals(AppResources.DrawableIds.avatar_m_1, drawableOf(profile.findViewById(AppResources.IdRes.profile_avatar)));

        TextView gender = profile.findViewById(AppResources.IdRes.profile_gender);
        gender.performClick();
        // A Gender constant is used as the list position, so FEMALE must equal its row in the
        // gender dialog.
        pickInLatestDialog(0, Gender.FEMALE);
        assertEquals(profile.getString(AppResources.StringIds.profile_gender_female_label), gender.getText().toString());
        // Large text size and the GIF switch are each toggled once from their starting state
        // before saving.
        profile.findViewById(AppResources.IdRes.profile_large_text_size).performClick();
        profile.findViewById(AppResources.IdRes.profile_disable_gif).performClick();
        profile.findViewById(AppResources.IdRes.profile_save_btn).performClick();

        // Saving sends the profile to the server, and the test waits for the filtered name to
        // arrive there.
        assertTrue(AppRun.waitFor(() -> "New bName".equals(run.server.profileName("known@example.com"))));
        // The avatar stays m_1 even though the gender was changed to female after the avatar was
        // picked.
        assertEquals(new Profile("known@example.com", "New bName", Gender.FEMALE, "m_1"), store.getProfile());
        assertTrue(store.isLargeTextSize());

        profile.findViewById(AppResources.IdRes.navigation_back).performClick();
        Intent result = shadowOf(profile).getResultIntent();
        // Leaving the screen returns reload_posts as true, which tells the feed to rebuild its
        // list.
        assertTrue(result.getBooleanExtra("reload_posts", false));
        ListView posts = feed.findViewById(AppResources.IdRes.list_view);
        // Post 114, the GIF post of the test name, stays listed until the feed handles the profile
        // result. After that, with GIFs turned off, it is gone.
        assertTrue(idsOf(posts).contains(114L));
        feed.onActivityResult(20180201, Activity.RESULT_OK, result);
        assertFalse(idsOf(posts).contains(114L));
    }

    @Test
    public void gravatarThatFailsToLoadIsNotChosen() throws Exception {
        ProfileActivity profile = openKnownProfile(run.launch());
        ImageView avatar = profile.findViewById(AppResources.IdRes.profile_avatar);
        // The known profile starts on the avatar_m_2 drawable.
        assertEquals(AppResources.DrawableIds.avatar_m_2, drawableOf(avatar));

        avatar.performClick();
        // Position 1 opens the Gravatar dialog for the profile's email.
        pickInLatestDialog(0, 1);
        AlertDialog gravatar = ShadowAlertDialog.getLatestAlertDialog();
        ImageView image = gravatar.findViewById(AppResources.IdRes.gravatar_avatar_image);
        // gravatar.com cannot be reached here: the big variant reports the failure.
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast(profile.getString(AppResources.StringIds.profile_gravatar_avatar_error))));
        // After the failure the image view is not marked as showing the Gravatar image.
        assertFalse("gravatar".equals(String.valueOf(image.getContentDescription())));

        gravatar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming after a failed load does not pick the Gravatar: the avatar falls back to the
        // default d_1, and saving then stores the d_1 key.
        assertTrue(AppRun.waitFor(() -> drawableOf(avatar) == AppResources.DrawableIds.avatar_d_1));
        profile.findViewById(AppResources.IdRes.profile_save_btn).performClick();
        assertTrue(AppRun.waitFor(() -> "d_1".equals(store.getProfile().getAvatarKey())));
    }

    @Test
    public void commentsShowTheirAuthorsLibraryAvatars() throws Exception {
        // The comment screen is opened directly for post 101 with its own app_id extra, without
        // going through the feed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("app_id", "test").putExtra("post_id", 101L);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView list = comments.findViewById(AppResources.IdRes.comments_view);
        // Comments load asynchronously, so the test waits until the adapter holds the post's three
        // comments.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        // Newest first: Guest (d_1), Boris (m_7), Anna (f_3).
        int[] expected = {AppResources.DrawableIds.avatar_d_1, AppResources.DrawableIds.avatar_m_7, AppResources.DrawableIds.avatar_f_3};
        for (int i = 0; i < 3; i++) {
            // Each row is built afresh from the adapter, so its avatar reflects that comment's
            // avatar key in list order.
            ImageView avatar = list.getAdapter().getView(i, null, list).findViewById(AppResources.IdRes.comment_avatar);
            assertEquals(expected[i], drawableOf(avatar));
        }
    }
}
