package com.prilavia.date.http;

import org.json.JSONObject;

/**
 * Called by HttpRequestUtils.sendRequestByGet when the server answers with code 0; the whole
 * response object is handed over.
 */
public interface OnSuccessListener {

	void onSuccess(JSONObject jsonObj);
}
