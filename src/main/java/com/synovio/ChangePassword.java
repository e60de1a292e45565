/*
 * Lets a signed-in user set a new password. Two input fields must be non-empty and equal, then the
 * new value is posted with the ownid extra to a server endpoint on a background thread, and the
 * JSON reply decides whether to store it and return to the dashboard. Session values arrive as
 * intent extras in onCreate, are kept in fields, and are forwarded as extras to whichever screen
 * the back key, the back view or the options menu opens; most of these moves finish this activity.
 * The background task and its result handler share state through the fields newPassword,
 * confirmPassword and passwordJson rather than through AsyncTask parameters and results, so submit
 * must set those fields before the task starts.
 */
package com.synovio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {

    /**
     * Bound in onCreate; submit checks their lengths before it reads their text.
     */
    EditText Edit_newPassword, Edit_confirmPassword;
    /**
     * Set by submit and read by the background task and onPostExecute. passwordJson holds the raw
     * server reply and is reset to empty in onPreExecute, so it is still empty afterwards when no
     * reply was read.
     */
    String newPassword = "",confirmPassword = "",passwordJson = "";


    /**
     * Copied from the launching intent in onCreate and null when an extra is absent. password is
     * the old password, forwarded on back navigation, while a successful change forwards
     * confirmPassword instead.
     */
    String mobileNumber = "", password = "", type = "";
    String ownid = "", loginJson = "", name = "",email ="";


    /**
     * Log tag used by the background request.
     */
    private static final String TAG = "TrackApplication.java";
    /**
     * Created and loaded in onCreate and shown by displayInterstitial once its load completes.
     */
    private InterstitialAd interstitial;
    InterstitialAd mInterstitialAd;
/**
 * Only carried from the incoming intent to every outgoing one, never read here.
 */
String StringPosition = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_adapter);

        // The same request object is reused below for the interstitial load.
        AdView adView = (AdView) findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);


        interstitial = new InterstitialAd(getApplicationContext());

        // set ad unit id
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        // send ads request
        interstitial.loadAd(adRequest);

        // Shows the interstitial as soon as it finishes loading, with no user action needed.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });




        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Hides the default title so the custom my_title TextView set below is the only heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleName = ((TextView) findViewById(R.id.my_title));
        titleName.setText("Change Password");

        Edit_newPassword = (EditText) findViewById(R.id.newPassword);
        Edit_confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        // The extras read here are forwarded unchanged by the navigation methods further down.
        Intent intent = getIntent();

        loginJson = intent.getStringExtra("jsonArray");
        mobileNumber = intent.getStringExtra("mobileNumber");
        password = intent.getStringExtra("password");
        type = intent.getStringExtra("type");
        ownid = intent.getStringExtra("ownid");
        name = intent.getStringExtra("name");
        email = intent.getStringExtra("email");
        StringPosition = intent.getStringExtra("StringPosition");


    }

    /**
     * Checks isLoaded first, so show is only called on a ready ad; onAdLoaded is the only caller
     * shown.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Takes the clicked View, which it never reads. The checks run in this order: an empty new
     * password, then an empty confirm field, then a mismatch, each showing its own message; only
     * matching values start the request. For example, "abc" with "abd" gives the mismatch message,
     * while "abc" with "abc" starts the task.
     */
    public void submit(View v) {




        // length() counts the characters in the field, so a password of spaces alone passes this
        // check.
        if (Edit_newPassword.length()!=0)
        {

            if (Edit_confirmPassword.length()!=0)
            {
                newPassword = Edit_newPassword.getText().toString();
                confirmPassword = Edit_confirmPassword.getText().toString();


                // Exact, case-sensitive comparison, so "Abc" and "abc" count as different.
                if (newPassword.equals(confirmPassword))
                {
                    // A fresh instance is needed on every submit because an AsyncTask can be
                    // executed only once.
                    new ChangePasswordAsynTask().execute();
                }

                else
                {
                    // Clears only the string fields; the two EditTexts keep what the user typed.
                    newPassword = "";
                    confirmPassword = "";

                    LayoutInflater li = getLayoutInflater();

                    // Inflating the Layout
                    View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

                    // Getting the TextView and Setting the Text
                    TextView text = (TextView) v1.findViewById(R.id.toastText);
                    text.setText("New Password and Confirm Password should be same");

                    // Creating the Toast object
                    Toast toast = new Toast(getApplicationContext());
                    // The mismatch message stays up longer than the other validation messages,
                    // which use LENGTH_SHORT.
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setView(v1);
                    toast.show();
                }
            }

            else
            {
                LayoutInflater li = getLayoutInflater();

                // Inflating the Layout
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

                // Getting the TextView and Setting the Text
                TextView text = (TextView) v1.findViewById(R.id.toastText);
                text.setText("Please enter confirm password");

                // Creating the Toast object
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            }
        }

        else
        {
            LayoutInflater li = getLayoutInflater();

            // Inflating the Layout
            View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

            // Getting the TextView and Setting the Text
            TextView text = (TextView) v1.findViewById(R.id.toastText);
            text.setText("Please enter new password");

            // Creating the Toast object
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(v1);
            toast.show();
        }



    }

    /**
     * Runs onPreExecute on the UI thread, then doInBackground on a worker thread, then
     * onPostExecute on the UI thread. Its String result is always null; the reply reaches
     * onPostExecute through the passwordJson field.
     */
    private class ChangePasswordAsynTask extends AsyncTask<Void, Void, String> {
        /**
         * Built when the task is constructed, which happens inside submit on the UI thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(ChangePassword.this);

        @Override
        protected void onPreExecute() {

            // Touches outside the dialog do not dismiss it while the request runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Replaces the dialog's default content with a custom layout, and the transparent
            // background removes the dialog's own frame colour.
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            // Cleared so that a reply from an earlier attempt cannot be mistaken for this one.
            passwordJson = "";
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Declared outside the try so that the finally block can close it.
            BufferedReader reader = null;

            try {
                // URL-encoding keeps characters such as & or = from splitting the form body; a
                // password "a&b" is sent as "a%26b".
                String UTFId = URLEncoder.encode(ownid, "utf-8");
                // Sends confirmPassword, which submit has already checked is equal to newPassword.
                String UTFpassword = URLEncoder.encode(confirmPassword, "utf-8");
                URL url = new URL("https://www.trackapp.example/loc/forgot.php");

                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send the form below as a request body,
                // which for HTTP turns the request into a POST.
                conn.setDoOutput(true);
                // Uses the platform default charset, which is harmless here because URL-encoded
                // text is plain ASCII.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write("id=" + UTFId + "&pass=" + UTFpassword);
                // Closing the writer completes the request body before the response is read.
                wr.close();


                // Waits for the server's response; an HTTP error status throws IOException here,
                // so passwordJson stays empty.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a separator appended, so a non-empty reply ends with a
                    // newline, which the JSON parser treats as trailing whitespace.
                    sb.append(line).append(System.getProperty("line.separator"));
                }

                // Assigned only after the whole body has been read, so a failure part-way through
                // leaves passwordJson empty.
                passwordJson = sb.toString();
                // Only the address is logged
                String urlShow = url.getProtocol() + "://" + url.getHost() + url.getPath();

                Log.v(TAG, "Url: " + urlShow);

                Log.v(TAG, "Response: " + passwordJson);

            } catch (MalformedURLException e) {
                // Failures are only printed; the empty passwordJson is what later tells
                // onPostExecute that no reply came back.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // reader is still null if the failure happened before it was created; the
                // NullPointerException from close is caught by the empty Exception handler.
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }

            // The return value is unused; onPostExecute reads passwordJson instead.
            return null;
        }


        /**
         * Chooses one message: no connection first, then an empty reply, then a parse of the
         * reply, which ends in either success, the server's own message, or a generic error.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            // The dialog is dismissed before any branch, so every outcome below runs with it
            // already gone.
            progressDialog.dismiss();



            // Connectivity is checked after the request, so the offline message wins even when
            // some reply was read.
            if (!isConnected()) {


                LayoutInflater li = getLayoutInflater();

                // Inflating the Layout
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

                // Getting the TextView and Setting the Text
                TextView text = (TextView) v1.findViewById(R.id.toastText);
                text.setText("No Internet Connection");

                // Creating the Toast object
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            }

            else
            {
                // An empty reply covers both a failed request and a response with no body.
                if (passwordJson.length()==0)
                {
                    LayoutInflater li = getLayoutInflater();

                    // Inflating the Layout
                    View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

                    // Getting the TextView and Setting the Text
                    TextView text = (TextView) v1.findViewById(R.id.toastText);
                    text.setText("Something went wrong, please try again");

                    // Creating the Toast object
                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setView(v1);
                    toast.show();
                }

                else
                {
                    try {

                        // Expects an array whose first object has a "status" field, e.g.
                        // [{"status":"1"}] for success or [{"status":"0","msg":"text"}] for a
                        // refusal. Invalid JSON, an empty array or a missing key all throw into
                        // the catch below.
                        JSONArray jsonArray = new JSONArray(passwordJson);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("status");

                        if (status.equals("1"))
                        {
                            // Stores the new password under "user_password" in the default
                            // preferences, the same key the logout action removes.
                            savePreferences("user_password", confirmPassword);

                            LayoutInflater li = getLayoutInflater();

                            // Inflating the Layout
                            View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

                            // Getting the TextView and Setting the Text
                            TextView text = (TextView) v1.findViewById(R.id.toastText);
                            text.setText("Password changed successfully");

                            // Creating the Toast object
                            Toast toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setView(v1);
                            toast.show();

                            // The dashboard receives the new password in place of the old one;
                            // name, ownid and email are not forwarded on this path.
                            Intent i = new Intent(getApplicationContext(), DashBoard.class);
                            i.putExtra("jsonArray", loginJson);
                            i.putExtra("mobileNumber", mobileNumber);
                            i.putExtra("password", confirmPassword);
                            i.putExtra("type", type);
                            i.putExtra("StringPosition",StringPosition);
                            startActivity(i);
                            // Finishing keeps this screen off the back stack once the dashboard
                            // opens.
                            finish();
                        }

                        else
                        {
                            // "msg" is read only on the failure path; if it is missing, the
                            // exception sends control to the generic message below.
                            String msg = jsonObject.getString("msg");

                            LayoutInflater li = getLayoutInflater();

                            // Inflating the Layout
                            View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

                            // Getting the TextView and Setting the Text
                            TextView text = (TextView) v1.findViewById(R.id.toastText);
                            text.setText(msg);

                            // Creating the Toast object
                            Toast toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setView(v1);
                            toast.show();
                        }

                    }catch (Exception e)
                    {
                        LayoutInflater li = getLayoutInflater();

                        // Inflating the Layout
                        View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

                        // Getting the TextView and Setting the Text
                        TextView text = (TextView) v1.findViewById(R.id.toastText);
                        text.setText("Something went wrong, please try again");

                        // Creating the Toast object
                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(v1);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Writes one string to the default shared preferences; commit writes synchronously and its
     * boolean result is ignored.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Replaces the default back behaviour without calling super: it opens a new dashboard with the
     * old password instead of popping the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), DashBoard.class);
        i.putExtra("jsonArray", loginJson);
        i.putExtra("mobileNumber", mobileNumber);
        i.putExtra("password", password);
        i.putExtra("type", type);
        i.putExtra("StringPosition",StringPosition);
        startActivity(i);
        finish();
    }

    /**
     * Does the same as onBackPressed but takes a View argument, which it never uses.
     */
    public void back(View v) {
        Intent i = new Intent(getApplicationContext(), DashBoard.class);
        i.putExtra("jsonArray", loginJson);
        i.putExtra("mobileNumber", mobileNumber);
        i.putExtra("password", password);
        i.putExtra("type", type);
        i.putExtra("StringPosition",StringPosition);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    /**
     * Each destination except Share receives the full session extras, including name, ownid and
     * email, unless the dashboard is the target, and this activity finishes. Share leaves this
     * screen open, and Sign Out first asks for confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.profile) {
            Intent i = new Intent(getApplicationContext(), ProfileDetails.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
        else if (id == R.id.name) {
            Intent i = new Intent(getApplicationContext(), ChangeName.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
        else if (id == R.id.mobile) {
            Intent i = new Intent(getApplicationContext(), ChangeMobile.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
        else if (id == R.id.email) {
            Intent i = new Intent(getApplicationContext(), ChangeEmail.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
        else if (id == R.id.password) {

        }



        else if (id == R.id.share) {

            // The share text is built from the app name; because there is no finish here, the user
            // comes back to this screen after sharing.
            String app_name = getResources().getString(R.string.app_name);
            String shareBody = "https://play.google.com/store/apps/details?id=com.example.trackapplication";
            String subject = "Download "+app_name+" From Play Store";

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Register on "+app_name+". \nDownload on \n" + shareBody);

            startActivity(Intent.createChooser(sharingIntent, "Share With"));

        }
        else if (id == R.id.terms_condotion) {
            Intent i = new Intent(getApplicationContext(), Terms_Condition.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();

        }


        else if (id == R.id.help) {
            Intent i = new Intent(getApplicationContext(), Help.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }



        else if (id == R.id.delete_user) {
            Intent i = new Intent(getApplicationContext(), Delete_UserList.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }




        else if (id == R.id.logout) {


            // The dialog cannot be cancelled, so the user must answer Yes or No.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message
            alertDialogBuilder
                    .setMessage("Do you want to Sign Out !")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // forget the stored login and return to the login page
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
                            // Removes the stored mobile number and password in two separate
                            // committed edits before the login page opens with "back_to" set to
                            // "main".
                            sharedPreferences.edit().remove("user_mobile").commit();
                            sharedPreferences.edit().remove("user_password").commit();
                            Intent i = new Intent(getApplicationContext(), Login_Page.class);
                            i.putExtra("back_to", "main");
                            startActivity(i);
                            finish();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();



        }

        // Reached for every item, including the ones handled above, so the superclass's return
        // value is always used.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when there is no active network, for example when getActiveNetworkInfo returns
     * null with all networks off, and true while a network is connected or connecting.
     */
    private boolean isConnected(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
