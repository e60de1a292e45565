/*
 * Signs the user in. On creation it tries the saved credentials and, when both exist, logs in at
 * once without waiting for input; otherwise the user types a mobile and password. A successful
 * login stores both in preferences, where later automatic logins and ContinuousSendLangLat read
 * them, and opens DashBoard with the server's answer. back_to, received from the starting screen,
 * decides where back leads and is handed on to ForgotPassword.
 */
package com.synovio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

public class Login_Page extends ServerActivity {
    EditText Edit_mobile, Edit_password;
    String mobileNumber = "", password = "", back_to = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        Edit_mobile = (EditText) findViewById(R.id.mobile);
        Edit_password = (EditText) findViewById(R.id.password);
        back_to = getIntent().getStringExtra("back_to");
        // This runs last in onCreate, after the fields are bound. A failed automatic login then
        // leaves a usable form with its toast.
        loadSavedPreferences();
    }

    private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String user_mobile = sharedPreferences.getString("user_mobile", "user_mobile");
        String user_password = sharedPreferences.getString("user_password", "user_password");
        // Both keys must differ from their default strings, because the defaults are the marker
        // for a value never saved.
        if (!user_mobile.equals("user_mobile") && !user_password.equals("user_password")) {
            mobileNumber = user_mobile;
            password = user_password;
            login();
        }
    }

    public void login(View v) {
        if (Edit_mobile.length() == 0) {
            showToast("Please enter your mobile number");
        } else if (Edit_mobile.length() != 10) {
            showToast("Please enter valid mobile number");
        } else if (Edit_password.length() == 0) {
            showToast("Please enter your password");
        } else {
            mobileNumber = Edit_mobile.getText().toString();
            password = Edit_password.getText().toString();
            login();
        }
    }

    private void login() {
        new ServerTask(address("user-login.php", "mob", mobileNumber, "pass", password)) {
            @Override
            void onSuccess(String answer) {
                savePreferences("user_mobile", mobileNumber);
                savePreferences("user_password", password);
                // The position is passed as empty, since there is no earlier DashBoard state to
                // restore after a fresh login.
                openDashBoard(answer, mobileNumber, password, "Login", "");
            }
        }.execute();
    }

    public void forgotPassword(View v) {
        Intent i = new Intent(getApplicationContext(), ForgotPassword.class);
        // back_to is passed on unchanged, and this screen finishes, so it does not stay under
        // ForgotPassword.
        i.putExtra("back_to", back_to);
        startActivity(i);
        finish();
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent i;
        // Written as "main".equals so that a missing extra (null) simply falls to FrontPage. Any
        // other value also stores the back_to_FrontPage flag first.
        if ("main".equals(back_to)) {
            i = new Intent(getApplicationContext(), MainFrontPage.class);
        } else {
            savePreferences("back_to_FrontPage", "back_to_FrontPage");
            i = new Intent(getApplicationContext(), FrontPage.class);
        }
        startActivity(i);
        finish();
    }
}
