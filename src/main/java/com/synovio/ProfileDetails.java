/*
 * Shows the name, mobile and email that arrived as extras, with no request of its own. Back
 * reopens DashBoard with the login answer, credentials, type and position it received.
 */
package com.synovio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class ProfileDetails extends ServerActivity {
    String loginJson = "", mobileNumber = "", password = "", type = "", name = "", email = "", StringPosition = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView my_title = (TextView) findViewById(R.id.my_title);
        my_title.setText("Profile Details");

        // If the name or email extra is missing, it shows as "Name: null", because string
        // concatenation prints null.
        Intent intent = getIntent();
        loginJson = intent.getStringExtra("jsonArray");
        mobileNumber = intent.getStringExtra("mobileNumber");
        password = intent.getStringExtra("password");
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        email = intent.getStringExtra("email");
        StringPosition = intent.getStringExtra("StringPosition");

        ((TextView) findViewById(R.id.profileName)).setText("Name: " + name);
        ((TextView) findViewById(R.id.profileMobile)).setText("Mobile: " + mobileNumber);
        ((TextView) findViewById(R.id.profileEmail)).setText("Email: " + email);
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        openDashBoard(loginJson, mobileNumber, password, type, StringPosition);
    }
}
