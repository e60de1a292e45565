/*
 * Replaces the logged-in user's email. The new address and the own id received from DashBoard go
 * to forgot.php, and on status 1 a fresh login fetches the updated answer for DashBoard. The other
 * extras only travel through, so success and back both reopen DashBoard with the same mobile,
 * password, type and position.
 */
package com.synovio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ChangeEmail extends ServerActivity {
    EditText Edit_email;
    String loginJson = "", mobileNumber = "", password = "", type = "", ownid = "", StringPosition = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_email_adapter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView my_title = (TextView) findViewById(R.id.my_title);
        my_title.setText("Change Email Id");
        Edit_email = (EditText) findViewById(R.id.newEmail);

        Intent intent = getIntent();
        loginJson = intent.getStringExtra("jsonArray");
        mobileNumber = intent.getStringExtra("mobileNumber");
        password = intent.getStringExtra("password");
        type = intent.getStringExtra("type");
        ownid = intent.getStringExtra("ownid");
        StringPosition = intent.getStringExtra("StringPosition");
    }

    public void submit(View v) {
        // Only emptiness is checked here, so any non-empty text is sent as the new address without
        // a format test.
        if (Edit_email.length() != 0) {
            new ServerTask(address("forgot.php", "id", ownid, "email", Edit_email.getText().toString())) {
                @Override
                void onSuccess(String answer) {
                    // The first answer is discarded. Logging in again with the kept credentials
                    // yields the full account JSON, now carrying the new email, and the received
                    // type is passed on unchanged.
                    new ServerTask(address("user-login.php", "mob", mobileNumber, "pass", password)) {
                        @Override
                        void onSuccess(String answer) {
                            showToast("Email id changed successfully");
                            openDashBoard(answer, mobileNumber, password, type, StringPosition);
                        }
                    }.execute();
                }
            }.execute();
        } else {
            showToast("Please enter new email id");
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        openDashBoard(loginJson, mobileNumber, password, type, StringPosition);
    }
}
