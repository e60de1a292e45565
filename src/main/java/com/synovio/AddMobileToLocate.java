/*
 * Lets the logged-in user add another person's name and ten-digit mobile to the numbers they
 * track, then returns to DashBoard. The extras DashBoard sent in are kept unchanged, so backing
 * out reopens DashBoard with the same login answer. A successful add instead logs in again and
 * hands DashBoard the fresh answer. Both requests run in turn through ServerTask, and the second
 * starts only after the first answered with status 1.
 */
package com.synovio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class AddMobileToLocate extends ServerActivity {
    EditText Edit_name, Edit_mobile;
    /**
     * Each field is overwritten in onCreate by getStringExtra, so an extra that was not sent ends
     * up null, not the empty default.
     */
    String loginJson = "", mobileNumber = "", password = "", type = "", StringPosition = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_mobile_to_locate);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView my_title = (TextView) findViewById(R.id.my_title);
        my_title.setText("Add Member");
        Edit_name = (EditText) findViewById(R.id.memberName);
        Edit_mobile = (EditText) findViewById(R.id.memberMobile);

        Intent intent = getIntent();
        loginJson = intent.getStringExtra("jsonArray");
        mobileNumber = intent.getStringExtra("mobileNumber");
        password = intent.getStringExtra("password");
        type = intent.getStringExtra("type");
        StringPosition = intent.getStringExtra("StringPosition");
    }

    public void submit(View v) {
        // The checks run in order and stop at the first failure, so only one toast shows and no
        // request is made until all pass.
        if (Edit_name.length() == 0) {
            showToast("Please enter the name");
        } else if (Edit_mobile.length() == 0) {
            showToast("Please enter the mobile number");
        } else if (Edit_mobile.length() != 10) {
            showToast("Please enter valid mobile number");
        } else {
            new ServerTask(address("add-mob.php", "mob1", mobileNumber, "mob2", Edit_mobile.getText().toString(),
                    "name", Edit_name.getText().toString())) {
                @Override
                void onSuccess(String answer) {
                    // The add answer itself is ignored. Logging in again with the received
                    // credentials fetches the whole account JSON, now with the new member, and
                    // type becomes "Login" whatever type arrived.
                    new ServerTask(address("user-login.php", "mob", mobileNumber, "pass", password)) {
                        @Override
                        void onSuccess(String answer) {
                            showToast("Member added successfully");
                            openDashBoard(answer, mobileNumber, password, "Login", StringPosition);
                        }
                    }.execute();
                }
            }.execute();
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Reopens DashBoard with the login answer as it was received, so nothing changes when the
        // user backs out.
        openDashBoard(loginJson, mobileNumber, password, type, StringPosition);
    }
}
