/*
 * Lets the user pick a Google account, saves the matching profile through AccountSettings and
 * returns to the caller. From API 23 the system chooser is launched and its answer arrives in
 * onActivityResult. Below that level, accounts of the two Google types are listed in a dialog.
 * Every exit goes through finish, which always reports RESULT_OK with accountSelected and the
 * accountRequest extra echoed back. Callers therefore learn whether an account was chosen from
 * accountSelected, not from the result code.
 */
package com.telrarex.vkapp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrarex.vkapp.AppResources;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.util.AccountSettings;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountActivity extends Activity {

    /**
     * Set to true only by saveProfile; stays false when the user backs out.
     */
    private boolean accountSelected;
	/**
	 * Copied from the launching Intent and returned unchanged in finish.
	 */
	private String accountRequest;
	private AccountSettings settings;

	private void loadAccounts() {
	    if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 on the system account chooser shows the accounts
            String[] requestedAccountTypes = { "com.google", "com.google.android.legacyimap" };
            // This request code must match the one checked in onActivityResult.
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null, requestedAccountTypes,
                    null, null, null, null), 20180311);
        } else {
            // Lists Google accounts first, then legacy IMAP ones, each group in the order the
            // manager returns it.
            List<String> accountsList = new ArrayList<>();
            AccountManager manager = AccountManager.get(this);
            Account [] googleAccounts = manager.getAccountsByType("com.google");
            for (Account account : googleAccounts) {
                accountsList.add(account.name);
            }
            Account [] legacyAccounts = manager.getAccountsByType("com.google.android.legacyimap");
            for (Account account : legacyAccounts) {
                accountsList.add(account.name);
            }
            showAccountPicker(accountsList);
        }
	}

	/**
	 * accountSelected is set before finish, so the result sent back carries true.
	 */
	private void saveProfile(Profile profile) {
        settings.saveProfile(profile);
        accountSelected = true;
        finish();
    }

	private void showAccountPicker(final List<String> accounts) {
		// No dialog is built once the activity is already finishing.
		if (!isFinishing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(AppResources.StringIds.profile_select_account_title));

            ListView lv = new ListView(this);
			lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, accounts));
            builder.setView(lv);

            // The positive button is labelled as cancel and only closes the dialog, leaving the
            // activity open with accountSelected still false.
            builder.setPositiveButton(AppResources.StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

			final AlertDialog dialog = builder.create();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // saveProfile calls finish before the dialog is dismissed here.
                    saveProfile(settings.getProfile(accounts.get(position)));
                    dialog.dismiss();
                }
            });
			dialog.show();
		}
	}

	@Override
	public void finish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("accountSelected", accountSelected);
        returnIntent.putExtra("accountRequest", accountRequest);
        // RESULT_OK is set even when no account was chosen.
        setResult(RESULT_OK, returnIntent);
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20180311) {
			if (resultCode == RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                saveProfile(settings.getProfile(accountName));
			} else {
				// A cancelled or failed chooser ends the activity with accountSelected still
				// false.
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        accountRequest = intent.getStringExtra("accountRequest");
        settings = new AccountSettings(getApplicationContext());
        loadAccounts();
	}

}
