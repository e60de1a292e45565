/*
 * Lets a signed-in user replace their mobile number through a remote endpoint and then return to
 * the dashboard. onCreate copies the session values from the launching intent into fields, and
 * every navigation away from this screen passes them on as extras. submit checks the entered
 * length, stores the number in newMobileNo and starts ChangeMobiledAsynTask. That task posts the
 * id and the new number, keeps the raw reply in mobileJson, and on its completion either saves the
 * number and opens the dashboard or shows the server's message. A banner ad and an interstitial
 * also load when the screen opens.
 */
package com.synovio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class ChangeMobile extends AppCompatActivity {
    /**
     * Input for the new number; submit checks only its character count.
     */
    EditText Edit_mobile;
    /**
     * Session values start as "" but are replaced in onCreate, so any extra missing from the
     * intent leaves its field null. newMobileNo is set by submit and read by the background task,
     * and mobileJson is written by doInBackground and read by onPostExecute.
     */
    String mobileNumber="",password="",type="",ownid="",loginJson="",newMobileNo="",mobileJson="",name="",email="",StringPosition="";
    /**
     * Tag for the verbose log lines that record the request URL and the raw response.
     */
    private static final String TAG = "TrackApplication.java";
    private InterstitialAd interstitial;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mobile_adapter);

        AdView adView = (AdView)findViewById(R.id.adView);
        // The same request object loads both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId (getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        // The listener shows the interstitial the moment it finishes loading, so it can appear
        // over the form while the user is typing.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden so that the custom my_title TextView carries the screen
        // name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView my_title = (TextView) findViewById(R.id.my_title);
        my_title.setText("Change Mobile Number");

        Edit_mobile=(EditText)findViewById(R.id.newMobile);

        // Session data from the caller; ownid is later sent as the account id in the change
        // request.
        Intent intent=getIntent();
        loginJson=intent.getStringExtra("jsonArray");
        mobileNumber=intent.getStringExtra("mobileNumber");
        password=intent.getStringExtra("password");
        type=intent.getStringExtra("type");
        ownid=intent.getStringExtra("ownid");
        name=intent.getStringExtra("name");
        email= intent.getStringExtra("email");
        StringPosition=intent.getStringExtra("StringPosition");
    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise it does nothing.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Click handler wired from the layout. Length is the only test, so any 10 characters pass,
     * while "98765" (5 characters) gets the invalid-number toast and an empty field gets the
     * enter-number toast.
     */
    public void submit(View v){
        if(Edit_mobile.length()!=0){
            if(Edit_mobile.length()==10){
                newMobileNo=Edit_mobile.getText().toString();
                // A fresh task is created on each submit because an AsyncTask instance can run
                // only once.
                new ChangeMobiledAsynTask().execute();
            }
            else{
                // Each message builds its own toast from the custom toast_layout and centres it
                // vertically.
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView text = (TextView) v1.findViewById(R.id.toastText);
                text.setText("Please enter valid mobile number");
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            }
        }
        else{
            LayoutInflater li = getLayoutInflater();
            View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView text = (TextView) v1.findViewById(R.id.toastText);
            text.setText("Please enter your new mobile number");
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(v1);
            toast.show();
        }
    }

    /**
     * Runs the change request off the UI thread. The progress dialog covers the screen from
     * onPreExecute until onPostExecute, and the reply travels through the mobileJson field, not
     * the task result.
     */
    private class ChangeMobiledAsynTask extends AsyncTask<Void, Void, String> {
        /**
         * Built when submit constructs the task, so it is tied to this activity instance.
         */
        ProgressDialog progressDialog=new ProgressDialog(ChangeMobile.this);
        @Override
        protected void onPreExecute() {
           // A touch outside cannot close the dialog. Its content is swapped for the custom
           // layout, and the transparent window background leaves only that layout visible.
           progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Clearing the previous reply means a failed request leaves "", which then fails JSON
            // parsing and shows the generic error toast.
            mobileJson="";
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... data) {
            URL url = null;
            BufferedReader reader = null;
            try {
                // Both values are URL-encoded as UTF-8 so that characters such as & or = cannot
                // split the form body; for example "a&b" becomes "a%26b".
                String UTFId = URLEncoder.encode(ownid, "utf-8");
                String UTFmobile = URLEncoder.encode(newMobileNo, "utf-8");

                url = new URL("https://www.trackapp.example/loc/forgot.php");

                URLConnection conn = url.openConnection();
                // Enabling output lets the body be written; for an HTTP connection this also makes
                // the request a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // Form body in the shape id=<id>&mobile=<number>.
                wr.write("id=" + UTFId + "&mobile=" + UTFmobile);
                wr.close();
                // Reading the input stream completes the exchange; an HTTP connection throws
                // IOException here on an error status, so mobileJson stays "".
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line gets the platform separator back, so the stored text ends in a
                    // newline, which JSON parsing skips as whitespace.
                    sb.append(line).append(System.getProperty("line.separator"));
                }
                mobileJson=sb.toString();
                String urlShow = url.toString();
                Log.v(TAG, "Url: " + urlShow);
                Log.v(TAG, "Response: " + mobileJson);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The reader exists only if the response was reached; the writer was already
                // closed after the body was sent.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e){}
                }
            }
            // Always null; the result is in mobileJson.
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // The dialog is dismissed before any outcome is shown.
            progressDialog.dismiss();

            // Connectivity is checked when the request has already finished, so an offline attempt
            // still runs, fails, and then shows this message in place of the generic error.
            if(!isConnected()){
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView text = (TextView) v1.findViewById(R.id.toastText);
                text.setText("No Internet Connection");
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            }
            else{
                try{
                    // Expects a top-level array and reads only its first object. For example
                    // [{"status":"1"}] counts as success, while [{"status":"0","msg":"..."}] shows
                    // the msg text.
                    JSONArray jsonarray=new JSONArray(mobileJson);
                    JSONObject jsonobject=jsonarray.getJSONObject(0);
                    if(jsonobject.getString("status").equals("1")){
                        // Stored under "user_mobile", the same key that logout removes.
                        savePreferences("user_mobile", newMobileNo);
                        LayoutInflater li = getLayoutInflater();
                        View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                        TextView text = (TextView) v1.findViewById(R.id.toastText);
                        text.setText("Mobile number changed successfully");
                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(v1);
                        toast.show();
                        // The dashboard receives the new number as mobileNumber; name, email and
                        // ownid are not passed along.
                        Intent i=new Intent(getApplicationContext(),DashBoard.class);
                        i.putExtra("jsonArray",loginJson);
                        i.putExtra("mobileNumber",newMobileNo);
                        i.putExtra("password",password);
                        i.putExtra("type",type);
                        i.putExtra("StringPosition",StringPosition);
                        startActivity(i);
                        // Finishing removes this screen, so back from the dashboard does not
                        // return to the form.
                        finish();
                    }
                    else{
                        // If msg is absent, getString throws JSONException and the catch below
                        // shows the generic message.
                        String msg=jsonobject.getString("msg");
                        LayoutInflater li = getLayoutInflater();
                        View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                        TextView text = (TextView) v1.findViewById(R.id.toastText);
                        text.setText(msg);
                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(v1);
                        toast.show();
                    }
                }
                catch (Exception e){
                    LayoutInflater li = getLayoutInflater();
                    View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                    TextView text = (TextView) v1.findViewById(R.id.toastText);
                    text.setText("Something went wrong, please try again");
                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setView(v1);
                    toast.show();
                }
            }
        }
    }

    ///////////////////shared prefarence for mobile and password
    private void savePreferences(String key,String value){
        // Uses the app's default preferences file, the same one logout clears.
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, here the UI thread.
        editor.commit();
    }
    ///////////////////shared prefarence for mobile and password

    @Override
    public void onBackPressed() {
        // Back returns to the dashboard with the original mobileNumber and finishes this activity,
        // so it is not left on the back stack.
        Intent i=new Intent(getApplicationContext(),DashBoard.class);
        i.putExtra("jsonArray",loginJson);
        i.putExtra("mobileNumber",mobileNumber);
        i.putExtra("password",password);
        i.putExtra("type",type);
        i.putExtra("StringPosition",StringPosition);
        startActivity(i);
        finish();
    }

    /**
     * Layout click handler that does exactly what the system back press does.
     */
    public void back(View v){
        Intent i=new Intent(getApplicationContext(),DashBoard.class);
        i.putExtra("jsonArray",loginJson);
        i.putExtra("mobileNumber",mobileNumber);
        i.putExtra("password",password);
        i.putExtra("type",type);
        i.putExtra("StringPosition",StringPosition);
        startActivity(i);
        finish();
    }

    //////////////////////////TOOLBAR METHODS FOR MENU//////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates option_menu; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each screen branch forwards the same session extras and finishes this activity. The
        // mobile branch is empty because this is already the mobile screen.
        int id = item.getItemId();
        if (id == R.id.profile) {
        Intent i=new Intent(getApplicationContext(),ProfileDetails.class);
        i.putExtra("jsonArray",loginJson);
        i.putExtra("mobileNumber",mobileNumber);
        i.putExtra("password",password);
        i.putExtra("type",type);
        i.putExtra("name",name);
        i.putExtra("ownid",ownid);
        i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
        startActivity(i);
        finish();
        }
        else if (id == R.id.name) {
            Intent i=new Intent(getApplicationContext(),ChangeName.class);
            i.putExtra("jsonArray",loginJson);
            i.putExtra("mobileNumber",mobileNumber);
            i.putExtra("password",password);
            i.putExtra("type",type);
            i.putExtra("name",name);
            i.putExtra("ownid",ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
        else if (id == R.id.mobile) {
        }
        else if (id == R.id.email) {
            Intent i=new Intent(getApplicationContext(),ChangeEmail.class);
            i.putExtra("jsonArray",loginJson);
            i.putExtra("mobileNumber",mobileNumber);
            i.putExtra("password",password);
            i.putExtra("type",type);
            i.putExtra("name",name);
            i.putExtra("ownid",ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
       else if (id == R.id.password) {
            Intent i=new Intent(getApplicationContext(),ChangePassword.class);
            i.putExtra("jsonArray",loginJson);
            i.putExtra("mobileNumber",mobileNumber);
            i.putExtra("password",password);
            i.putExtra("type",type);
            i.putExtra("name",name);
            i.putExtra("ownid",ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
        else if (id == R.id.share) {
            // Sharing opens a chooser and leaves this activity running, unlike the other branches.
            String app_name = getResources().getString(R.string.app_name);
            String shareBody = "https://play.google.com/store/apps/details?id=com.example.trackapplication";
            String subject = "Download " + app_name + " From Play Store";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Register on " + app_name + ". \nDownload on \n" + shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share With"));
        }
        else if (id == R.id.terms_condotion) {
            Intent i=new Intent(getApplicationContext(),Terms_Condition.class);
            i.putExtra("jsonArray",loginJson);
            i.putExtra("mobileNumber",mobileNumber);
            i.putExtra("password",password);
            i.putExtra("type",type);
            i.putExtra("name",name);
            i.putExtra("ownid",ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
        else if (id == R.id.help) {
            Intent i=new Intent(getApplicationContext(),Help.class);
            i.putExtra("jsonArray",loginJson);
            i.putExtra("mobileNumber",mobileNumber);
            i.putExtra("password",password);
            i.putExtra("type",type);
            i.putExtra("name",name);
            i.putExtra("ownid",ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
        else if (id == R.id.delete_user) {
            Intent i=new Intent(getApplicationContext(),Delete_UserList.class);
            i.putExtra("jsonArray",loginJson);
            i.putExtra("mobileNumber",mobileNumber);
            i.putExtra("password",password);
            i.putExtra("type",type);
            i.putExtra("name",name);
            i.putExtra("ownid",ownid);
            i.putExtra("email",email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();
        }
        else if (id == R.id.logout) {
            // Sign-out needs confirmation, and setCancelable(false) means the dialog can be closed
            // only through its buttons.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Do you want to Sign Out !").setCancelable(false).setPositiveButton(
                    "Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Removes both stored credentials, each with its own commit, then
                            // opens the login page with back_to set to "main".
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChangeMobile.this.getApplication());
                            preferences.edit().remove("user_mobile").commit();
                            preferences.edit().remove("user_password").commit();
                            Intent i = new Intent(getApplicationContext(),Login_Page.class);
                            i.putExtra("back_to", "main");
                            startActivity(i);
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // "No" only closes the dialog and the user stays on this screen.
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
        // After any branch, the result from the superclass is what gets returned.
        return super.onOptionsItemSelected(item);
    }
    //////////////////////////TOOLBAR METHODS FOR MENU//////////////////////////////

    private boolean isConnected(){
        // Reports true only when an active network exists and is connected or connecting; with no
        // active network getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
