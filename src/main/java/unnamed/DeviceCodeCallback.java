/*
 * Turns the HTTP response to a device-code request into a DeviceCodeInfo for DeviceAuthFlow. A
 * transport error is forwarded unchanged; otherwise user_code and expires_in are read from the
 * JSON body, and success is reported only when both are read.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceCodeCallback implements NetworkCallbacks.ResponseCallback {
	public final DeviceAuthFlow authFlow;

	public DeviceCodeCallback(DeviceAuthFlow authFlow) {
		this.authFlow = authFlow;
	}

	@Override
	public final void onResponse(HttpResponse result) {
		RequestError httpError = result.error;
		if (httpError != null) {
			authFlow.notifyError(httpError);
			return;
		}

		JSONObject body = result.body;
		DeviceAuthFlow.DeviceCodeInfo codeInfo = new DeviceAuthFlow.DeviceCodeInfo();
		try {
			String userCode = body.getString("user_code");
			codeInfo.userCode = userCode;
			codeInfo.expiresIn = body.getLong("expires_in");
		} catch (JSONException e) {
			authFlow.notifyError(new RequestError("", 0, "Malformed server response"));
			return;
		}

		authFlow.notifySuccess(codeInfo);
	}
}
