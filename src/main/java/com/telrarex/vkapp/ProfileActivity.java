/*
 * Shows and edits the current account's profile (email, username, gender, avatar) plus two local
 * display settings, and syncs the profile with the server. onCreate finds the views and calls
 * loadProfile. If no profile is stored, it opens SelectAccountActivity, and the result comes back
 * through onActivityResult. Otherwise it shows the cached profile, then refreshes it with a
 * request whose reply arrives in onResponse and onProfileLoaded. The fields gender, avatarKey and
 * originalUsername mirror the form. Every edit path only enables the Save button, and a successful
 * server reply disables it again. finish always returns RESULT_OK with a reload_posts flag.
 */
package com.telrarex.vkapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.telrarex.common.api.ApiEndpoints;
import com.telrarex.vkapp.activity.BaseApiActivity;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.posts.AvatarGridAdapter;
import com.telrarex.vkapp.model.Gender;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.model.avatar.LibraryAvatar;
import com.telrarex.vkapp.util.AccountSettings;
import com.telrarex.vkapp.util.AvatarUtils;
import com.telrarex.vkapp.util.FilterUtil;
import com.telrarex.vkapp.util.GravatarUtils;
import com.telrarex.vkapp.util.JsonParser;
import com.telrarex.vkapp.util.RequestType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Relies on inherited sendRequest, showMessage, onProfileAvailable and onAccountSelected; request
 * results come back through the onResponse override below.
 */
public class ProfileActivity extends BaseApiActivity {

    private ImageView avatarImage;
    private EditText usernameEdit;
    private TextView titleText;
    private ImageView backImage;
    private TextView emailText;
    private TextView genderText;
    private Switch largeTextSwitch;
    private Switch disableGifSwitch;
    private Button saveButton;
    /**
     * Local store for the profile and the two display settings; the switch listeners and the Save
     * handler compare against its stored values to detect changes.
     */
    private AccountSettings profileStore;
    /**
     * Holds a Gender constant; the gender dialog also uses it as a list position, so the constants
     * double as indices.
     */
    private byte gender;
    /**
     * Set only when Save changes the stored GIF setting; finish reports it to the caller as
     * reload_posts.
     */
    private boolean profileChanged;
    /**
     * Starts at the default avatar key, so the equals check in setAvatarKey always has a non-null
     * receiver.
     */
    private String avatarKey = AvatarUtils.defaultAvatar().getKey();
    private String appId;
    /**
     * Username from the last bound profile; the text watcher compares the edit box against it.
     */
    private String originalUsername;

@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.profile);
        // May be null if the launching intent has no app_id extra; it is only passed on to the
        // inherited hooks.
        appId = getIntent().getStringExtra("app_id");
        profileStore = new AccountSettings(getApplicationContext());

        titleText = (TextView) findViewById(AppResources.IdRes.profile_title);
        backImage = (ImageView) findViewById(AppResources.IdRes.navigation_back);
        emailText = (TextView) findViewById(AppResources.IdRes.profile_email);
        avatarImage = (ImageView) findViewById(AppResources.IdRes.profile_avatar);
        usernameEdit = (EditText) findViewById(AppResources.IdRes.profile_username);
        // Caps the typed name at 30 characters and applies the two FilterUtil filters in this
        // order.
        usernameEdit.setFilters(createUsernameFilters());
        genderText = (TextView) findViewById(AppResources.IdRes.profile_gender);
        largeTextSwitch = (Switch) findViewById(AppResources.IdRes.profile_large_text_size);
        disableGifSwitch = (Switch) findViewById(AppResources.IdRes.profile_disable_gif);
        saveButton = (Button) findViewById(AppResources.IdRes.profile_save_btn);

        // Loading runs before the listeners are attached, so the first setText on the username box
        // does not reach the text watcher.
        loadProfile();
        bindListeners();
    }

    private void loadProfile() {
        Profile profile = profileStore.getProfile();
        if (profile == null) {
            Intent accountSelector = new Intent(getApplicationContext(), SelectAccountActivity.class);
            // The same request code is used by the email tap and is matched in onActivityResult.
            startActivityForResult(accountSelector, 20180311);
        } else {
            bindProfile(profile);
            // Cached values appear at once; the server reply later overwrites them through
            // onProfileLoaded.
            fetchProfile(profile.getEmail());
            largeTextSwitch.setChecked(profileStore.isLargeTextSize());
            disableGifSwitch.setChecked(profileStore.isGifDisabled());
            onProfileAvailable(appId, profile);
        }
    }

    /**
     * Assigning the gender field before setGender means setGender sees no change and leaves Save
     * alone. setAvatarKey still enables Save when the stored key differs from the current field,
     * and onProfileLoaded disables it after a server reply.
     */
    private void bindProfile(Profile profile) {
        emailText.setText(profile.getEmail());
        // Set before setText so that, once the watcher is attached, the rebound text equals
        // originalUsername and the watcher does nothing.
        originalUsername = profile.getUsername();
        usernameEdit.setText(profile.getUsername());
        gender = profile.getGender();
        setGender(profile.getGender());
        setAvatarKey(profile.getAvatarKey());
    }

    private void bindListeners() {
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the email reopens the account picker; the chosen account is bound in
                // onActivityResult.
                Intent accountSelector = new Intent(getApplicationContext(), SelectAccountActivity.class);
                startActivityForResult(accountSelector, 20180311);
            }
        });

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarSourceDialog();
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only when the text differs from the last bound username, then enables Save
                // only if the text is non-empty. Example: with original "anna", clearing the box
                // disables Save and typing "annab" enables it. Returning to "anna" leaves the
                // button as it was.
                if (usernameEdit.getText() != null && !originalUsername.equals(usernameEdit.getText().toString())) {
                    saveButton.setEnabled(!usernameEdit.getText().toString().isEmpty());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        genderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });

        largeTextSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the stored value and can only enable Save; flipping the switch
                // back does not disable it.
                if (profileStore.isLargeTextSize() != largeTextSwitch.isChecked()) {
                    saveButton.setEnabled(true);
                }
            }
        });

        disableGifSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileStore.isGifDisabled() != disableGifSwitch.isChecked()) {
                    saveButton.setEnabled(true);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the request from the current form: email text, typed username, and the
                // gender and avatarKey fields.
                saveProfile(new Profile(emailText.getText().toString(), usernameEdit.getText().toString(), gender, avatarKey));
                // The text-size setting and the "saved" message are applied at once, without
                // waiting for the server reply.
                profileStore.setLargeTextSize(largeTextSwitch.isChecked());
                showMessage(getString(AppResources.StringIds.profile_saved));

                // The GIF setting is written only when it actually changed, and that change is
                // what marks posts for reload on finish.
                if(profileStore.isGifDisabled() != disableGifSwitch.isChecked()) {
                    profileStore.setGifDisabled(disableGifSwitch.isChecked());
                    profileChanged = true;
                }

            }
        });

    }

    /**
     * Offers two sources: position 0 opens the avatar library, position 1 opens Gravatar. Each
     * child dialog receives this dialog so it can close it after a pick.
     */
    private void showAvatarSourceDialog() {
        // Skips showing a dialog while the activity is finishing.
        if (isFinishing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(AppResources.StringIds.profile_select_avatar_title));
        final ListView modeList = new ListView(this);
        List<String> stringArrayList = Arrays.asList(getString(AppResources.StringIds.profile_select_avatar_library),
                getString(AppResources.StringIds.profile_select_avatar_gravatar));
        ArrayAdapter<String> stableArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, stringArrayList);
        modeList.setAdapter(stableArrayAdapter);
        builder.setView(modeList);

        builder.setPositiveButton(AppResources.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // Created before the item listener is set so the listener can capture the dialog
        // reference.
        final AlertDialog dialog = builder.create();
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        showLibraryAvatarDialog(dialog);
                        break;
                    }
                    case 1: {
                        showGravatarDialog(dialog);
                        break;
                    }
                    default: {
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Derives a Gravatar key from the shown email, previews it with AvatarUtils.loadAvatar, and
     * lets the user accept it, open the Gravatar site, or cancel.
     */
    private void showGravatarDialog(final AlertDialog parentDialog) {
        if (isFinishing()) {
            return;
        }
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(AppResources.StringIds.profile_select_avatar_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(AppResources.LayoutRes.profile_dialog_gravatar, null);
        dialogBuilder.setView(view);

        final String email = emailText.getText().toString();

        TextView gravatarText = (TextView) view.findViewById(AppResources.IdRes.gravatar_text);
        gravatarText.setText(getString(AppResources.StringIds.profile_gravatar_avatar_description, email));

        // This local preview view shadows the field avatarImage; it lives inside the dialog
        // layout.
        final ImageView avatarImage = (ImageView) view.findViewById(AppResources.IdRes.gravatar_avatar_image);
        final String gravatarKey = GravatarUtils.toGravatarKey(email);
        AvatarUtils.loadAvatar(this, avatarImage, gravatarKey, true);

        DialogInterface.OnClickListener gravatarListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // Accepts the Gravatar key only when the preview's content description
                        // reads "gravatar"; otherwise it falls back to the default library avatar
                        // key. Either way, the source dialog is closed.
                        setAvatarKey(isGravatarView(avatarImage) ? gravatarKey : AvatarUtils.defaultAvatar().getKey());
                        parentDialog.dismiss();
                        break;
                    }
                    case DialogInterface.BUTTON_NEUTRAL : {
                        // Opens the site in a browser; the source dialog stays open.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://gravatar.com/")));
                        break;
                    }
                }
                // Every button, including Cancel, ends by closing this dialog.
                dialog.dismiss();
            }
        };

        dialogBuilder.setPositiveButton(AppResources.StringIds.profile_select_avatar, gravatarListener);
        dialogBuilder.setNeutralButton(AppResources.StringIds.profile_select_avatar_change_gravatar, gravatarListener);
        dialogBuilder.setNegativeButton(AppResources.StringIds.dialog_cancel, gravatarListener);

        dialogBuilder.create().show();

    }

    /**
     * Shows a grid of library avatars filtered by the current gender. For any gender value other
     * than MALE or FEMALE, it shows all library avatars sorted by resource id.
     */
    private void showLibraryAvatarDialog(final AlertDialog parentDialog) {
        if (isFinishing()) {
            return;
        }
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(AppResources.StringIds.profile_select_avatar_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(AppResources.LayoutRes.profile_dialog_library, null);
        dialogBuilder.setView(view);

        // Copying into a new list means the sort below reorders only this copy, not
        // AvatarUtils.libraryAvatars.
        final List<LibraryAvatar> avatars = new ArrayList<>();
        if (gender == Gender.MALE) {
            avatars.addAll(AvatarUtils.getAvatarsByGender(Gender.MALE));
        } else if (gender == Gender.FEMALE) {
            avatars.addAll(AvatarUtils.getAvatarsByGender(Gender.FEMALE));
        } else {
            avatars.addAll(AvatarUtils.libraryAvatars);
            Collections.sort(avatars, new Comparator<LibraryAvatar>() {
                @Override
                public int compare(LibraryAvatar avatar1, LibraryAvatar avatar2) {
                    return avatar1.getResourceId().compareTo(avatar2.getResourceId());
                }
            });
        }

        GridView avatarGridView = (GridView) view.findViewById(AppResources.IdRes.avatar_library_gridview);

        AvatarGridAdapter adapter = new AvatarGridAdapter(this, avatars);
        avatarGridView.setAdapter(adapter);

        dialogBuilder.setNegativeButton(AppResources.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();

        avatarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid adapter was given this same list, so the clicked position indexes the
                // matching avatar.
                String avatarKey = avatars.get(position).getKey();
                setAvatarKey(avatarKey);
                // A pick closes both the grid and the source dialog.
                parentDialog.dismiss();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Lets the user pick a gender from a list where each entry is inserted at the index named by
     * its Gender constant. The click handler relies on the list position equalling the gender
     * value.
     */
    private void showGenderDialog() {
        if (isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(AppResources.StringIds.profile_select_gender_title));
        final ListView modeList = new ListView(this);
        List<String> stringArrayList = new ArrayList<>();
        // add(index, element) throws IndexOutOfBoundsException if an index exceeds the list's
        // current size, so these inserts only succeed when the constants fit that order.
        stringArrayList.add(Gender.EMPTY, getString(AppResources.StringIds.profile_gender_not_selected_label));
        stringArrayList.add(Gender.MALE, getString(AppResources.StringIds.profile_gender_male_label));
        stringArrayList.add(Gender.FEMALE, getString(AppResources.StringIds.profile_gender_female_label));

        ArrayAdapter<String> stableArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, stringArrayList);
        modeList.setAdapter(stableArrayAdapter);
        builder.setView(modeList);
        builder.setPositiveButton(AppResources.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel and back both leave the screen only when no profile is stored; otherwise
                // the screen stays open.
                finishIfNoProfile();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishIfNoProfile();
            }
        });

        final AlertDialog dialog = builder.create();
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is cast straight to the byte value, for example position 2 becomes
                // gender 2.
                setGender((byte) position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Updates the field and enables Save only for a non-null key that differs from the current
     * one. The image is reloaded on every call, for example when the field is "a" and the call
     * passes "a" again.
     */
    private void setAvatarKey(String avatarKey) {
        if (!this.avatarKey.equals(avatarKey) && avatarKey != null) {
            this.avatarKey = avatarKey;
            saveButton.setEnabled(true);
        }
        AvatarUtils.loadAvatar(this, avatarImage, avatarKey, true);
    }

    /**
     * Enables Save only when the value changes. The label and color are always refreshed: MALE and
     * FEMALE get their own label and color, and any other value shows the not-selected label in
     * the default color.
     */
    private void setGender(byte gender) {
        int colorRes;
        if (this.gender != gender) {
            this.gender = gender;
            saveButton.setEnabled(true);
        }

        if (Gender.MALE == gender) {
            genderText.setText(getString(AppResources.StringIds.profile_gender_male_label));
            colorRes = AppResources.ColorRes.gender_male_color;
        } else if (Gender.FEMALE == gender) {
            genderText.setText(getString(AppResources.StringIds.profile_gender_female_label));
            colorRes = AppResources.ColorRes.gender_female_color;
        } else {
            genderText.setText(getString(AppResources.StringIds.profile_gender_not_selected_label));
            colorRes = AppResources.ColorRes.gender_default_color;
        }
        genderText.setTextColor(ResourcesCompat.getColor(getResources(), colorRes, null));
    }

    /**
     * Posts the five profile fields, with a key derived from the email by
     * AccountSettings.createKey. The reply returns as UPDATE_PROFILE.
     */
    private void saveProfile(Profile profile) {
        List<Pair<String, String>> postParams = new ArrayList<>();
        postParams.add(new Pair<>("email", profile.getEmail()));
        postParams.add(new Pair<>("username", profile.getUsername()));
        postParams.add(new Pair<>("gender", String.valueOf(profile.getGender())));
        postParams.add(new Pair<>("avatar_key", profile.getAvatarKey()));
        postParams.add(new Pair<>("key", AccountSettings.createKey(profile.getEmail())));
        requestProfile(ApiEndpoints.updateProfileUrl(), RequestType.UPDATE_PROFILE, postParams, getString(AppResources.StringIds.profile_updating_label));
    }

    /**
     * Requests the server copy of the profile for this email; the reply returns as GET_PROFILE.
     */
    private void fetchProfile(String email) {
        List<Pair<String, String>> postParams = new ArrayList<>();
        postParams.add(new Pair<>("email", email));
        postParams.add(new Pair<>("key", AccountSettings.createKey(email)));
        requestProfile(ApiEndpoints.profileUrl(), RequestType.GET_PROFILE, postParams, getString(AppResources.StringIds.profile_loading_label));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the account-picker request code is handled; other codes fall through untouched.
        if (requestCode == 20180311) {
            if (resultCode == Activity.RESULT_OK) {
                Profile profile = profileStore.getProfile();
                // A positive accountSelected extra rebinds the newly stored profile, refreshes it
                // and notifies the base class. Without it, the screen stays open only if a profile
                // already exists. A non-OK result always closes the screen.
                boolean accountSelected = data.getBooleanExtra("accountSelected", false);
                if (accountSelected) {
                    bindProfile(profile);
                    fetchProfile(profile.getEmail());
                    onAccountSelected(appId, profile);
                } else if (profile == null) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResponse(RequestType requestType, String result) {
        // Both request types are handled the same way, by parsing the result as a profile.
        switch (requestType) {
            case UPDATE_PROFILE:
            case GET_PROFILE: {
                onProfileLoaded(result);
                break;
            }
            default:
                break;
        }
    }

    private void onProfileLoaded(String json) {
        Profile profile = JsonParser.parseProfile(json);
        // A reply without a usable email is ignored: nothing is stored, and the form and Save
        // button keep their state.
        if (profile == null || profile.getEmail() == null || profile.getEmail().isEmpty()) {
            return;
        }
        profileStore.saveProfile(profile);
        bindProfile(profile);
        // Disabled after binding because bindProfile can enable Save through setAvatarKey.
        saveButton.setEnabled(false);
    }

    /**
     * Passes this activity as the first argument to the inherited sendRequest.
     */
    private void requestProfile(String url, RequestType requestType, List<Pair<String, String>> postParams, String loadingText) {
        sendRequest(this, url, requestType, postParams, loadingText);
    }

    private void finishIfNoProfile() {
        if (profileStore.getProfile() == null) {
            finish();
        }
    }

    /**
     * String.valueOf turns a null description into "null", so a view without a description counts
     * as not showing a Gravatar.
     */
    private boolean isGravatarView(ImageView imageView) {
        CharSequence description = imageView.getContentDescription();
        return "gravatar".equals(String.valueOf(description));
    }

    /**
     * Every exit path ends here, including back, title taps and closes after a failed account
     * selection. Each one reports RESULT_OK with the current reload_posts flag.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("reload_posts", profileChanged);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    /**
     * Builds a fresh filter array on each call: the 30-character limit first, then the FilterUtil
     * character and symbol filters.
     */
    private static InputFilter[] createUsernameFilters() {
        return new InputFilter[] {
                    new InputFilter.LengthFilter(30),
                    FilterUtil.charFilter(),
                    FilterUtil.symbolFilter()};
    }

}
