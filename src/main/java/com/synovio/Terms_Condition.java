/*
 * Shows a terms-and-conditions screen and routes the user on to other screens. onCreate loads a
 * banner and an interstitial ad, reads the user's session values from the launching intent into
 * fields, then builds the terms text from string resources. Those fields are the shared state.
 * back, onBackPressed and most menu choices copy them into the extras of the next activity's
 * intent and then finish this one, so the session travels from screen to screen rather than being
 * stored here. Logout is the exception: it clears the stored login preferences and opens the login
 * page without any session extras.
 */
package com.synovio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Terms_Condition extends AppCompatActivity {
    /**
     * Session values from the launching intent. Each starts empty but is overwritten in onCreate
     * by getStringExtra, which gives null for any extra the sender left out; that null is then
     * forwarded unchanged to the next screen.
     */
    String loginJson = "", mobileNumber = "", password = "", type = "", ownid = "", name = "", email = "", StringPosition = "";
    private InterstitialAd interstitial;
    /**
     * Parts of the terms text; they are set only inside terms_condition.
     */
    String appName = "", appEmail = "", terms_condtn = "";

    TextView textView1;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_condition_adapter);
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // This one request object is used for both the banner and the interstitial below.
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);

        // The interstitial is shown as soon as its load finishes, so it appears over this screen
        // without any user action.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in action bar title is hidden, and the toolbar's own TextView carries the
        // heading instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final TextView textView = findViewById(R.id.my_title);
        textView.setText("Terms & Condition");
        textView1 = findViewById(R.id.textView1);

        // The session comes only from the intent extras and nothing is read from storage here, so
        // whichever screen opens this one has to pass them.
        Intent intent = getIntent();
        loginJson = intent.getStringExtra("jsonArray");
        mobileNumber = intent.getStringExtra("mobileNumber");
        password = intent.getStringExtra("password");
        type = intent.getStringExtra("type");
        ownid = intent.getStringExtra("ownid");
        name = intent.getStringExtra("name");
        email = intent.getStringExtra("email");
        StringPosition = intent.getStringExtra("StringPosition");


        // Must run after textView1 is looked up, because terms_condition writes its result into
        // that view.
        terms_condition();

    }

    /**
     * Shows the interstitial only when isLoaded reports it ready; in this class the only caller is
     * onAdLoaded.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Joins six string resources with the app name and the support address. The name is placed
     * between the first three parts, two or three line breaks separate the later parts, and the
     * address follows the sixth part after " : ". For example, if terms_one is "A" and terms_two
     * is "B", the text begins "A TrackApplication B TrackApplication ".
     */
    public void terms_condition() {
        appName = "TrackApplication";
        appEmail = "info@app-support.example";

        terms_condtn = getResources().getString(R.string.terms_one) + " " + appName + " " + getResources().getString(R.string.terms_two) + " " + appName + " " + getResources().getString(R.string.terms_three) + "\n\n\n" + getResources().getString(R.string.terms_four) + "\n" + getResources().getString(R.string.terms_five) + "\n\n" +
                getResources().getString(R.string.terms_six) + " : " + appEmail + "\n";
        textView1.setText(terms_condtn);

    }

    /**
     * Takes a View so it can act as a click handler. It returns to DashBoard with jsonArray,
     * mobileNumber, password, type and StringPosition, but not name, ownid or email, then finishes
     * this activity.
     */
    public void back(View v) {
        Intent i = new Intent(getApplicationContext(), DashBoard.class);
        i.putExtra("jsonArray", loginJson);
        i.putExtra("mobileNumber", mobileNumber);
        i.putExtra("password", password);
        i.putExtra("type", type);
        i.putExtra("StringPosition", StringPosition);
        startActivity(i);
        finish();
    }


    /**
     * Replaces the default back behaviour with the same steps as back(): a new DashBoard is
     * started with the session extras instead of simply returning to the previous activity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), DashBoard.class);
        i.putExtra("jsonArray", loginJson);
        i.putExtra("mobileNumber", mobileNumber);
        i.putExtra("password", password);
        i.putExtra("type", type);
        i.putExtra("StringPosition", StringPosition);
        startActivity(i);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();

        // Each navigation branch forwards all eight session values to its target and finishes this
        // activity. The share, terms and logout items leave this activity open.
        if (id == R.id.profile) {
            Intent i = new Intent(getApplicationContext(), ProfileDetails.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition", StringPosition);
            startActivity(i);
            finish();

        } else if (id == R.id.name) {
            Intent i = new Intent(getApplicationContext(), ChangeName.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition", StringPosition);
            startActivity(i);
            finish();
        } else if (id == R.id.mobile) {
            Intent i = new Intent(getApplicationContext(), ChangeMobile.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition", StringPosition);
            startActivity(i);
            finish();
        } else if (id == R.id.email) {
            Intent i = new Intent(getApplicationContext(), ChangeEmail.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition", StringPosition);
            startActivity(i);
            finish();

        } else if (id == R.id.password) {
            Intent i = new Intent(getApplicationContext(), ChangePassword.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition", StringPosition);
            startActivity(i);
            finish();

        } else if (id == R.id.share) {
            // Builds a plain-text share message from the app name in resources and the store link,
            // offered through the system chooser.
            String app_name = getResources().getString(R.string.app_name);
            String shareBody = "https://play.google.com/store/apps/details?id=com.example.trackapplication";
            String subject = "Download " + app_name + " From Play Store";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Register on " + app_name + ". \nDownload on \n" + shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share With"));

        } else if (id == R.id.terms_condotion) {
            // Already on this screen
        } else if (id == R.id.help) {
            Intent i = new Intent(getApplicationContext(), Help.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition", StringPosition);
            startActivity(i);
            finish();

        } else if (id == R.id.delete_user) {
            Intent i = new Intent(getApplicationContext(), Delete_UserList.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition", StringPosition);
            startActivity(i);
            finish();

        } else if (id == R.id.logout) {
            // Sign-out asks for confirmation in a dialog that cannot be cancelled, so only Yes or
            // No closes it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Do you want to Sign Out !").setCancelable(false).setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Removes the two stored login keys from the default preferences,
                            // committing each removal before the login page opens.
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Terms_Condition.this.getApplication());
                            sharedPreferences.edit().remove("user_mobile").commit();
                            sharedPreferences.edit().remove("user_password").commit();

                            Intent i = new Intent(getApplicationContext(), Login_Page.class);
                            // back_to is the only extra sent; no session values are passed to the
                            // login page.
                            i.putExtra("back_to", "main");
                            startActivity(i);
                            finish();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        // The superclass result is returned for every item, including the items handled above.
        return super.onOptionsItemSelected(item);
    }

}
