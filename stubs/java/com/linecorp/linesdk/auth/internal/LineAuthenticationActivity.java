/* Stand-in for the LINE SDK for Android 4.x (not served): LineAuthenticationActivity, the screen that signs in
   with LINE. No LINE app or LINE server is reachable here, so the screen itself plays LINE's sign-in page: the
   person types a LINE ID (views tagged "line_id", "line_login"); the same ID is always the same LINE user
   (userId "U" + MD5 of the ID). The access token goes into the SDK's token cache (first-commit a_2) and the
   profile is read from LINE's profile answer with the SDK's own parser (first-commit d_2). Back cancels.
   a(Activity, config, scopes) builds the start intent, a(Intent) reads the result back. */
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.b_2;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationActivity extends Activity {
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    private static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_RESPONSE_CODE = "response_code";
    private static final String EXTRA_ERROR = "error_message";
    private static final String EXTRA_PROFILE = "line_profile";
    private static final String EXTRA_TOKEN = "access_token";
    private static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;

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
        if (b_2.SUCCESS.name().equals(code)) {
            LineProfile profile = data.getParcelableExtra(EXTRA_PROFILE);
            LineAccessToken token = new LineAccessToken(data.getStringExtra(EXTRA_TOKEN), TOKEN_LIFE_MS, System.currentTimeMillis());
            return new LineLoginResult(b_2.SUCCESS, profile, new LineCredential(token), null);
        }
        return new LineLoginResult(b_2.valueOf(code), new LineApiError(data.getStringExtra(EXTRA_ERROR)));
    }

    private EditText lineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        lineId = new EditText(this);
        lineId.setHint("LINE ID");
        lineId.setTag("line_id");
        Button login = new Button(this);
        login.setText("Log in with LINE");
        login.setTag("line_login");
        login.setOnClickListener(v -> signIn());
        page.addView(lineId);
        page.addView(login);
        setContentView(page);
        cancelResult("LINE login canceled by user");
    }

    private void cancelResult(String message) {
        Intent result = new Intent();
        result.putExtra(EXTRA_RESPONSE_CODE, b_2.CANCEL.name());
        result.putExtra(EXTRA_ERROR, message);
        setResult(RESULT_CANCELED, result);
    }

    private void signIn() {
        String id = lineId.getText().toString().trim();
        if (id.isEmpty()) {
            lineId.setError("LINE ID");
            return;
        }
        try {
            String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
            String userId = "U" + String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))));
            String token = new BigInteger(130, new SecureRandom()).toString(32);
            // the SDK keeps the token under its per-channel key
            com.linecorp.linesdk.a.a_2 cache = new com.linecorp.linesdk.a.a_2(this, channelId);
            getSharedPreferences(cache.b, MODE_PRIVATE).edit()
                    .putString("accessToken", cache.a(token))
                    .putString("expiresIn", cache.a(TOKEN_LIFE_MS))
                    .putString("issuedClock", cache.a(System.currentTimeMillis())).apply();
            // LINE's profile answer for this user, read as the SDK reads it
            JSONObject answer = new JSONObject().put("userId", userId).put("displayName", id);
            LineProfile profile = com.linecorp.linesdk.a.a.d_2.a.a(new ByteArrayInputStream(answer.toString().getBytes("UTF-8")));
            Intent result = new Intent();
            result.putExtra(EXTRA_RESPONSE_CODE, b_2.SUCCESS.name());
            result.putExtra(EXTRA_PROFILE, profile);
            result.putExtra(EXTRA_TOKEN, token);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            Intent result = new Intent();
            result.putExtra(EXTRA_RESPONSE_CODE, b_2.INTERNAL_ERROR.name());
            result.putExtra(EXTRA_ERROR, String.valueOf(e));
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
