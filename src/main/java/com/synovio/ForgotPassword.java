/*
 * Lets a user ask for a password reset by mobile number, with a banner ad and an interstitial
 * shown over the screen. continu checks that the typed number has exactly 10 characters and starts
 * the background task. That task posts the number and stores the raw reply in the shared field
 * forgotJson. Its onPostExecute then reads that field on the UI thread, checks connectivity,
 * parses the reply and either returns to Login_Page or shows a toast. The back_to value from the
 * launching intent is handed back to Login_Page on every path that leaves this screen.
 */
package com.synovio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class ForgotPassword extends  AppCompatActivity{
    EditText mobile;
    /**
     * Copied from the input field on the UI thread before the task starts, so the background
     * thread reads a fixed string and never touches the view.
     */
    String MobileNumber = "";
    private static final String TAG = "TrackApplication.java";
    /**
     * Written by doInBackground and read by onPostExecute. It stays empty when the request fails,
     * and an empty value is reported as a generic error.
     */
    String forgotJson = "";
    private InterstitialAd interstitial;
    /**
     * Read from the launching intent, so it is null when that extra is absent. It is forwarded
     * unchanged to Login_Page.
     */
    String back_to = "";
    InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        AdView adView = (AdView) findViewById(R.id.adView);
        // The same request object is reused for the banner and the interstitial below.
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        // Shows the interstitial as soon as it finishes loading, without any user action.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
        mobile = (EditText) findViewById(R.id.track);
           back_to = getIntent().getStringExtra("back_to");
    }
    public void displayInterstitial(){
        // show() is only attempted once the ad reports it has loaded.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
    /**
     * Reopens Login_Page with back_to instead of popping the back stack. finish() then removes
     * this screen so it is not left behind; onBackPressed does the same.
     */
    public void back(View v){
        Intent i = new Intent(getApplicationContext(), Login_Page.class);
        i.putExtra("back_to",back_to);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), Login_Page.class);
        i.putExtra("back_to",back_to);
        startActivity(i);
        finish();
    }

    /**
     * length() counts the characters in the field. 0 gives the "registered" prompt, exactly 10
     * sends the request, and any other count (for example 9) gives the "valid" prompt. Only the
     * length is checked here.
     */
    public void continu(View v){
           if(mobile.length()!=0){
               if (mobile.length() == 10) {
                   MobileNumber = mobile.getText().toString();
                   // A fresh task is created on each tap because an AsyncTask instance can execute
                   // only once.
                   new ForgotPasswordAsynTask().execute();
               } else {
                   LayoutInflater li = getLayoutInflater();
                   // Each message uses the same custom toast layout, centred vertically.
                   View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                   TextView mobileToast = (TextView) v1.findViewById(R.id.toastText);
                   mobileToast.setText("Please enter valid mobile no");
                   Toast toast = new Toast(getApplicationContext());
                   toast.setDuration(Toast.LENGTH_SHORT);
                   toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                   toast.setView(v1);
                   toast.show();
               }
           }else{
               LayoutInflater li = getLayoutInflater();
               View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
               TextView mobileToast = (TextView) v1.findViewById(R.id.toastText);
               mobileToast.setText("Please enter your registered mobile no");
               Toast toast = new Toast(getApplicationContext());
               toast.setDuration(Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
               toast.setView(v1);
               toast.show();
           }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. No active
     * network at all yields false.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            return true;
        return false;
    }

    /**
     * Runs the reset request off the UI thread. The reply travels through forgotJson rather than
     * through the task's result value.
     */
    private class ForgotPasswordAsynTask extends AsyncTask<Void, Void, String> {
        /**
         * Created when the task is constructed, which happens on the UI thread inside continu.
         */
        ProgressDialog progressDialog = new ProgressDialog(ForgotPassword.this);

        @Override
        protected void onPreExecute() {
            // Stops a tap outside the dialog from dismissing it while the request runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Called after show(), once the dialog has built its own layout, so the custom layout
            // replaces it. The transparent background lets that layout's own shape show.
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Clears any earlier reply so that a failed retry is not judged against old data.
            forgotJson = "";
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            BufferedReader br = null;
            try {
                // The number is URL-encoded and sent as the form body "fg=<number>". Enabling
                // output makes the HTTP connection send this body as a POST.
                String UTFmobile = URLEncoder.encode(MobileNumber, "utf-8");
                URL url = new URL("https://www.trackservice.example/loc/forgot.php");
                URLConnection connection = url.openConnection();
                connection.setDoOutput(true);
                OutputStreamWriter outputStreamWr = new OutputStreamWriter(connection.getOutputStream());
                outputStreamWr.write("fg=" + UTFmobile);
                // The writer is closed before the response is read, which completes the request
                // body.
                outputStreamWr.close();
                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Each line is re-joined with the platform line separator. The extra whitespace
                // does not affect the JSON parsing in onPostExecute.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append(System.getProperty("line.separator"));
                }
                forgotJson = sb.toString();
                String urlShow = url.toString();
                Log.v(TAG, "Url: " + urlShow);
                Log.v(TAG, "Response: " + forgotJson);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // When the request fails before the reader opens, br is still null. The resulting
                // exception lands in the empty catch below.
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }

            // The return value is ignored; onPostExecute reads forgotJson instead.
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            // Connectivity is checked after the request, and the offline message takes precedence
            // over whatever reply was received.
            if (!isConnected()) {
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView mobileToast = (TextView) v1.findViewById(R.id.toastText);
                mobileToast.setText("No Internet Connection");
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            } else {
                if (forgotJson.length() != 0) {

                    try {
                        // Expects a JSON array whose first object carries "status". For example,
                        // [{"status":"1"}] follows the success path.
                        JSONArray jsonArrayLogin = new JSONArray(forgotJson);
                        JSONObject jsonObjectLogin = jsonArrayLogin.getJSONObject(0);
                        if (jsonObjectLogin.getString("status").equals("1")) {
                            LayoutInflater li = getLayoutInflater();
                            View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                            TextView mobileToast = (TextView) v1.findViewById(R.id.toastText);
                            mobileToast.setText("Password has sent to your email id");
                            Toast toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setView(v1);
                            toast.show();
                            // On success the screen returns to Login_Page, forwarding back_to, and
                            // closes itself.
                            Intent i = new Intent(getApplicationContext(), Login_Page.class);
                            i.putExtra("back_to",back_to);
                            startActivity(i);
                            finish();
                        } else {
                            // Any status other than "1" shows the server's "msg" text in a long
                            // toast. A missing "msg" throws and falls to the generic message.
                            String msg = jsonObjectLogin.getString("msg");
                            LayoutInflater li = getLayoutInflater();
                            View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                            TextView mobileToast = (TextView) v1.findViewById(R.id.toastText);
                            mobileToast.setText(msg);
                            Toast toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setView(v1);
                            toast.show();
                        }
                    } catch (Exception e) {
                        LayoutInflater li = getLayoutInflater();
                        View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                        TextView mobileToast = (TextView) v1.findViewById(R.id.toastText);
                        mobileToast.setText("Something went wrong, please try again");
                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(v1);
                        toast.show();
                    }
                } else {
                    // An empty reply, which is what a failed request leaves behind, gets the same
                    // generic message.
                    LayoutInflater li = getLayoutInflater();
                    View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                    TextView mobileToast = (TextView) v1.findViewById(R.id.toastText);
                    mobileToast.setText("Something went wrong, please try again");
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
