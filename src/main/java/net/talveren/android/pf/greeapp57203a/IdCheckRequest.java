/*
 * Calls the platform's ignore-list endpoint through ApiClient rather than HttpTask, and reports
 * through RcvResult from the listener's callbacks. SetId must run before Check, since Check builds
 * the path from both ids.
 */
package net.talveren.android.pf.greeapp57203a;

import net.talveren.asdk.api.ApiClient;
import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the platform whether one user ignores another (ignorelist/{user}/@all/{target}) and hands
 * RcvResult 1 (ignores), 0 (does not) or -1 (error).
 */
abstract class IdCheckRequest {
	int mResponder;
	String mUserId;
	String mTargetId;

	void SetId(String userId, String targetId) {
		mUserId = userId;
		mTargetId = targetId;
	}

	protected abstract int RcvResult(int result);

	void Check() {
		new ApiClient().request("/ignorelist/" + mUserId + "/@all/" + mTargetId, "GET", null, new ResponseListener() {
			public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
				try {
					// One or more entries gives 1 and an empty array gives 0. A body without entry
					// throws, giving -1.
					RcvResult(new JSONObject((String) body).getJSONArray("entry").length() > 0 ? 1 : 0);
				} catch (JSONException e) {
					RcvResult(-1);
				}
			}

			public void onFailure(int statusCode, HeaderIterator headers, String body) {
				RcvResult(-1);
			}
		});
	}
}
