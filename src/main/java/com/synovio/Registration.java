/*
 * Creates an account from name, email, mobile and password, validating everything locally before
 * the single user-reg.php request. On status 1 the mobile and password are saved under the keys
 * Login_Page reads. DashBoard then opens with the registration answer as its jsonArray and type
 * "registration". Back always returns to FrontPage.
 */
package com.synovio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

public class Registration extends ServerActivity {
    EditText Edit_name, Edit_email, Edit_mobile, Edit_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        Edit_name = (EditText) findViewById(R.id.name);
        Edit_email = (EditText) findViewById(R.id.email);
        Edit_mobile = (EditText) findViewById(R.id.mobile);
        Edit_password = (EditText) findViewById(R.id.password);
    }

    public void register(View v) {
        if (Edit_name.length() == 0) {
            showToast("Please enter your name");
        } else if (Edit_email.length() == 0) {
            showToast("Please enter your email id");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(Edit_email.getText()).matches()) {
            showToast("Please enter valid email id");
        } else if (Edit_mobile.length() == 0) {
            showToast("Please enter your mobile number");
        } else if (Edit_mobile.length() != 10) {
            showToast("Please enter valid mobile number");
        } else if (Edit_password.length() == 0) {
            showToast("Please enter your password");
        } else {
            // These are final so the anonymous ServerTask can read them in onSuccess. They are
            // captured now, so edits made while the request runs do not change what gets saved.
            final String mobileNumber = Edit_mobile.getText().toString();
            final String password = Edit_password.getText().toString();
            new ServerTask(address("user-reg.php", "name", Edit_name.getText().toString(), "email", Edit_email.getText().toString(),
                    "mob", mobileNumber, "pass", password)) {
                @Override
                void onSuccess(String answer) {
                    savePreferences("user_mobile", mobileNumber);
                    savePreferences("user_password", password);
                    openDashBoard(answer, mobileNumber, password, "registration", "");
                }
            }.execute();
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Stores the same flag Login_Page stores before it also opens FrontPage.
        savePreferences("back_to_FrontPage", "back_to_FrontPage");
        startActivity(new Intent(getApplicationContext(), FrontPage.class));
        finish();
    }
}
