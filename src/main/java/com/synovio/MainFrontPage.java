/*
 * Entry screen offering sign-up or login, which skips straight to Login_Page when a mobile number
 * and a password are both saved in the default shared preferences.
 */
package com.synovio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class MainFrontPage extends AppCompatActivity {
    String user_mobile="";
    String user_password="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_front_page);
        //Going straight to login when credentials are saved
        loadSavedPreferences();
    }

    public void signup(View v){
        Intent i = new Intent(getApplicationContext(),Registration.class);
        startActivity(i);
        finish();
    }

    public void invite(View v){
        Intent i = new Intent(getApplicationContext(),Login_Page.class);
        i.putExtra("back_to","main");
        startActivity(i);
        finish();
    }

    /**
     * Each key's default equals its own name and acts as a not-saved marker: the jump happens only
     * when both stored values differ from it, so a saved mobile with no password keeps this
     * screen.
     */
    private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        user_mobile = sharedPreferences.getString("user_mobile", "user_mobile");
        user_password = sharedPreferences.getString("user_password", "user_password");
        if (!user_mobile.equals("user_mobile") && !user_password.equals("user_password")) {
            Intent i = new Intent(getApplicationContext(),Login_Page.class);
            i.putExtra("back_to","main");
            startActivity(i);
            // Finishing here means back from Login_Page won't return to this screen.
            finish();
        }
    }
}
