/*
 * Signs a user in with a phone number and password in two network steps, then moves on to the next
 * screen. onClick checks the fields, and login queues an access-token request on the shared
 * VideoApplication.requestQueue. LoginListener stores the token in the AuthStore session and
 * queues a key request, and KeyListener stores the returned key and user id. Only after both steps
 * succeed does KeyListener choose the next activity: syllabus selection, the dashboard or the
 * standard list, depending on whether map files exist and a name is saved in the "maps"
 * preferences. The progress wheel shows while requests run and is hidden once the chain ends,
 * whether it succeeds or fails.
 */
package com.learn.toppr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.learn.toppr.d.ApiError;
import com.learn.toppr.g.AccessTokenRequest;
import com.learn.toppr.g.ProfileTokenRequest;
import com.learn.toppr.h.AccessKeyResponse;
import com.learn.toppr.h.AccessTokenResponse;
import com.learn.toppr.h.ErrorResponse;
import com.learn.toppr.j.ResponseListener;
import com.learn.toppr.k.AppUtils;
import com.learn.toppr.k.AuthStore;
import com.learn.toppr.k.DebugLog;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Map;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared AuthStore instance that holds the token, secret key and user id written by the
     * listeners.
     */
    private AuthStore session;

    private String pathToToppr;
    private TextView phoneLabel, passwordLabel;
    private EditText phoneField, passwordField;
    private Button loginButton;
    private ProgressWheel progressWheel;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.GONE);
        session = AuthStore.getInstance(LoginActivity.this);
        toolbar = (Toolbar) findViewById(R.id.login_toolbar);
        phoneLabel = (TextView) findViewById(R.id.tv_phone_number);
        passwordLabel = (TextView) findViewById(R.id.tv_password);
        phoneField = (EditText) findViewById(R.id.phone_number);
        passwordField = (EditText) findViewById(R.id.enter_password);
        loginButton = (Button) findViewById(R.id.btnLogin);
        toolbar.setTitle("Login");
        phoneField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Base folder for map files. It is used for routing and passed on to whichever screen
        // follows login.
        pathToToppr = getIntent().getExtras().getString("pathToToppr");
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // The keyboard is hidden before the checks run, so it closes even when a check
                // stops the login.
                AppUtils.hideKeyboard(getCurrentFocus(), getApplicationContext());
                // Only the password is trimmed, so a phone made only of spaces passes the empty
                // check and is sent as typed. When both fields are empty, one combined message is
                // shown rather than two.
                String password = passwordField.getText().toString().trim();
                String phone = phoneField.getText().toString();


                if (TextUtils.isEmpty(password) && TextUtils.isEmpty(phone)) {
                    Toast.makeText(getApplicationContext(), R.string.login_details,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getApplicationContext(), R.string.password_details,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getApplicationContext(), R.string.phone_details,
                            Toast.LENGTH_SHORT).show();
                    return;

                } else {
                    login(phone, password);
                }
                break;
        }

    }

    private void login(String phoneNo, String password) {
        // The device info from buildDeviceInfo forms the base of the parameters. The username, the
        // password and grant_type "password" are added to it, which is the OAuth 2 resource-owner
        // password form.
        Map<String, String> params = AppUtils.buildDeviceInfo(getApplicationContext(), true);
        params.put("username", phoneNo);
        params.put("password", password);
        params.put("grant_type", "password");

        LoginListener responseListener = new LoginListener();

        AccessTokenRequest tokenRequest = new AccessTokenRequest(getApplicationContext(), Request.Method.POST, null, params, responseListener);
        // The wheel is shown just before queuing, and the listeners hide it.
        progressWheel.setVisibility(View.VISIBLE);
        VideoApplication.requestQueue.add(tokenRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    class LoginListener implements ResponseListener<AccessTokenResponse> {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The message depends first on connectivity. When the device is connected, an ApiError
            // shows the server's message or a generic one, and any other error shows the
            // not-matched text. When it is offline, a NoConnectionError shows the no-internet text
            // and any other error shows the sign-in error.
            if (progressWheel.getVisibility() == View.VISIBLE) {
                progressWheel.setVisibility(View.GONE);
            }
            if (AppUtils.isNetworkConnected(getApplicationContext())) {
                if (error instanceof ApiError) {
                    ApiError apiError = (ApiError) error;
                    ErrorResponse response = apiError.response;
                    String errorMsg = "";
                    if (!TextUtils.isEmpty(response.message)) {
                        errorMsg = response.message;
                    } else {
                        errorMsg = getString(R.string.error_occurred);
                    }
                    Snackbar.make(findViewById(R.id.login_root_layout), errorMsg, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(findViewById(R.id.login_root_layout), getString(R.string.not_matched), Snackbar.LENGTH_LONG).show();

                }

            } else if (error instanceof NoConnectionError) {
                Snackbar.make(findViewById(R.id.login_root_layout), getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(findViewById(R.id.login_root_layout), getString(R.string.sign_in_error), Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResponse(AccessTokenResponse response) {
            // The token is stored before the key request is queued. Without a token, no key
            // request is made and the sign-in error is shown.
            if (!TextUtils.isEmpty(response.accessToken)) {
                String token = response.accessToken;
                session.setAccessToken(token);
                KeyListener keyListener = new KeyListener();
                ProfileTokenRequest profileTokenRequest = new ProfileTokenRequest(getApplicationContext(), keyListener);
                VideoApplication.requestQueue.add(profileTokenRequest);
            } else {
                progressWheel.setVisibility(View.GONE);
                Snackbar.make(findViewById(R.id.login_root_layout), getString(R.string.sign_in_error), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    class KeyListener implements ResponseListener<AccessKeyResponse> {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed key request ends the flow here with a toast. The access token already
            // stored in the session is left in place.
            progressWheel.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Key not retrieved", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(AccessKeyResponse response) {
            progressWheel.setVisibility(View.GONE);
            // The key and profile id are stored together. An empty key shows the response's
            // errorMsg and keeps the user on this screen.
            if (!TextUtils.isEmpty(response.accessKey)) {
                String key = response.accessKey;
                String userId = response.profileId;
                session.setSecretKey(key);
                session.setUserId(userId);
                // With map files and no saved name, syllabus selection opens with
                // FLAG_ACTIVITY_CLEAR_TOP. With a saved name, the dashboard opens with that name
                // and mapAvailable set to true. Without map files, the standard list opens. Each
                // path finishes this activity, so pressing back does not return to login.
                if (AppUtils.mapsExist(pathToToppr)) {
                    SharedPreferences pref = getSharedPreferences("maps", MODE_PRIVATE);
                    String savedName = pref.getString("name", null);
                    if (savedName == null) {
                        Intent intent = new Intent(LoginActivity.this, ChangeSyllabus.class);
                        intent.putExtra("pathToToppr", pathToToppr);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        DebugLog.debug(getApplicationContext(), "Activity Changed", "Maps Available but syllabus not set.");
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, VideoDashboardActivity.class);
                        intent.putExtra("standardName", savedName);
                        intent.putExtra("mapAvailable", true);
                        intent.putExtra("pathToToppr", pathToToppr);
                        DebugLog.debug(getApplicationContext(), "Activity Changed", "Maps Available moving to VideoDashboardActivity");
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, StandardListActivity.class);
                    intent.putExtra("pathToToppr", pathToToppr);
                    DebugLog.debug(getApplicationContext(), "Activity Changed", "No Maps");
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), response.errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
