/* Stand-in for the LINE SDK for Android 4.x (not served): LineAuthenticationActivity, the screen that signs in
   with LINE. No LINE sign-in service is reachable here, so the screen closes at once and its result says the
   sign-in was cancelled because LINE is not available. a(Activity, config, scopes) builds the start intent,
   a(Intent) reads the result back. */
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.b_2;

import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationActivity extends Activity {
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    private static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_RESPONSE_CODE = "response_code";
    private static final String EXTRA_ERROR = "error_message";

    public static Intent a(Activity activity, LineAuthenticationConfig config, List<String> scopes) {
        Intent intent = new Intent(activity, LineAuthenticationActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, config.a);
        intent.putStringArrayListExtra(EXTRA_SCOPES, new ArrayList<String>(scopes));
        return intent;
    }

    public static LineLoginResult a(Intent data) {
        String code = data.getStringExtra(EXTRA_RESPONSE_CODE);
        if (code == null) {
            return new LineLoginResult(b_2.INTERNAL_ERROR, new LineApiError("Authentication result is not found."));
        }
        return new LineLoginResult(b_2.valueOf(code), new LineApiError(data.getStringExtra(EXTRA_ERROR)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(EXTRA_RESPONSE_CODE, b_2.CANCEL.name());
        result.putExtra(EXTRA_ERROR, "LINE login is not available (channel " + getIntent().getStringExtra(EXTRA_CHANNEL_ID) + ")");
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
