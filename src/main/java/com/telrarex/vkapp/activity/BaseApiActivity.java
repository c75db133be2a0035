/*
 * Sends API requests through ApiRequestTask and hands each result to onResponse on this activity.
 * A response starting with the marker has the marker removed and is passed through Decoder. If
 * decoding throws, the marker-stripped text is kept instead. Any other response becomes an empty
 * string, and for the listed request types a short server-unavailable toast is shown first.
 * Subclasses override onResponse and tell results apart by RequestType.
 */
package com.telrarex.vkapp.activity;

import android.app.ProgressDialog;
import android.util.Pair;
import android.widget.Toast;

import com.lib.codec.Decoder;
import com.telrarex.vkapp.AppResources;
import com.telrarex.vkapp.api.ApiRequestTask;
import com.telrarex.vkapp.util.RequestType;

import java.util.Arrays;
import java.util.List;

public class BaseApiActivity extends BaseActivity {

	/**
	 * Request types for which a response without the marker also shows the server-unavailable
	 * toast; for all other types the caller just gets an empty string.
	 */
	private static final List<RequestType> unavailableMessageTypes =
			Arrays.asList(
					RequestType.GET_COMMENTS,
					RequestType.ADD_COMMENT,
					RequestType.GET_PROFILE,
					RequestType.UPDATE_PROFILE,
					RequestType.GET_POSTS,
					RequestType.COMPLAINT_USER,
					RequestType.COMPLAINT_POST);
	
	protected void sendRequest(BaseApiActivity activity, String url, RequestType requestType,
							   List<Pair<String, String>> params, String progressDialogTitle) {
		ApiRequestTask request = new ApiRequestTask(requestType, params, new ApiRequestTask.ResponseListener() {
			@Override
			public void onRequestFinished(RequestType requestType, String response) {
                String resultResponse;
                // only responses carrying the "!@%" prefix count as successful
                if (response.startsWith("!@%")) {
                    // replace strips every occurrence of the marker in the response, not only the
                    // leading one.
                    resultResponse = response.replace("!@%", "");
                    try {
                        // If decode throws, resultResponse still holds the marker-stripped text
                        // from the line above.
                        resultResponse = Decoder.decode(resultResponse);
                    } catch (Exception e) {
                        // keep the undecoded response
                    }
                } else {
                    resultResponse = "";
					if (unavailableMessageTypes.contains(requestType)) {
						Toast.makeText(getApplicationContext(), getString(AppResources.StringIds.msg_server_unavailable), Toast.LENGTH_SHORT).show();
					}
                }
                BaseApiActivity.this.onResponse(requestType, resultResponse);
			}
		});

		// A null title means no dialog is shown; otherwise the dialog is shown and attached to the
		// task before execute runs it.
		if (progressDialogTitle != null) {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setIndeterminate(true);
			dialog.setMessage(progressDialogTitle);
			dialog.show();
			request.setProgressDialog(dialog);
		}

		request.execute(url);
	}
	
	/**
	 * Called for every finished request, with either the processed response or an empty string
	 * when the response lacked the marker.
	 */
	public void onResponse(RequestType requestType, String response) {
		com.google.android.exoplayer2.util.Assertions.checkState(true, "Should be overrided");
	}
}
