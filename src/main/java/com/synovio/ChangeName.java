/*
 * Lets a signed-in user submit a new display name, then fetches fresh account data before
 * returning to the dashboard. Session values arrive as intent extras in onCreate, are kept in
 * fields, and are passed on as extras to whichever screen the user opens next. submit starts
 * ChangeNameAsynTask, which posts the id and new name; when the first JSON object of the reply has
 * status "1", that task starts LoginAsynTask, which posts the mobile number and password again and
 * stores the reply in loginJson before opening DashBoard. The progress dialog stays up across both
 * requests and is dismissed on every exit path.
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
import android.view.MenuInflater;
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

/**
 * The fields are mutable state shared by the UI callbacks and both background tasks, so each task
 * reads them on a worker thread after the UI thread has set them.
 */
public class ChangeName extends AppCompatActivity {
    /**
     * Created once in onCreate and reused; ChangeNameAsynTask shows it, and whichever task ends
     * the flow dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * The empty defaults are replaced in onCreate by getStringExtra, which gives null for any
     * extra the caller did not supply. newName is set by submit, NameJson holds the latest
     * name-change reply, and LoginAsynTask overwrites loginJson.
     */
    String mobileNumber = "", password = "", type = "", ownid = "", loginJson = "", newName = "", NameJson = "", name = "", email = "", StringPosition = "";
    private static final String TAG = "TrackApplication.java";
    EditText Edit_Name;
    /**
     * Shown automatically as soon as it finishes loading, through the listener set in onCreate.
     */
    private InterstitialAd interstitial;
    InterstitialAd mInterstitialAd;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_name_adapter);
        AdView adView = (AdView) findViewById(R.id.adView);
        // The same request object is used for the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);
        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        // onAdLoaded calls displayInterstitial, so the full-screen ad appears as soon as it is
        // ready, with no user action.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_txt = (TextView) findViewById(R.id.my_title);
        toolbar_txt.setText("Change Your Name");
        // Only ChangeNameAsynTask.onPreExecute shows this dialog, and it gives it a custom layout
        // there.
        progressDialog = new ProgressDialog(this);
        Edit_Name = (EditText) findViewById(R.id.newName);
        Intent intent = getIntent();
        // These keys must match the ones the calling screen puts; the values are sent on unchanged
        // when the user navigates away.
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
     * The isLoaded check keeps show from running before an ad is available; when none is loaded,
     * nothing happens.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void submit(View v) {
        // length() counts characters, so a name made only of spaces passes. newName is copied on
        // the UI thread before the task starts because doInBackground reads the field rather than
        // the view.
        if (Edit_Name.length() != 0) {
            newName = Edit_Name.getText().toString();
            new ChangeNameAsynTask().execute();
        } else {
            // Builds the centered custom toast from toast_layout; the same block is repeated for
            // every message on this screen.
            LayoutInflater li = getLayoutInflater();
            View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView tv = (TextView) v1.findViewById(R.id.toastText);
            tv.setText("Please enter new name");
            final Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(v1);
            toast.show();
        }
    }

    /**
     * Replaces the default back behaviour: opens DashBoard with the five login extras and finishes
     * this activity. name, ownid and email are not passed to DashBoard.
     */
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

    /**
     * Button handler that does exactly what onBackPressed does.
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

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    /**
     * Each item that opens another screen passes the same eight extras and finishes this activity;
     * share and logout keep it open, and the name item does nothing because this is already the
     * name screen.
     */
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
            i.putExtra("email", email);
            i.putExtra("StringPosition", StringPosition);
            startActivity(i);
            finish();

        } else if (id == R.id.name) {
            // already on this screen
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
            // Sends a plain-text share through the system chooser; this activity is not finished,
            // so the user comes back here afterwards.
            String app_name = getResources().getString(R.string.app_name);
            String shareBody = "https://play.google.com/store/apps/details?id=com.example.trackapplication";
            String subject = "Download " + app_name + " From Play Store";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Register on " + app_name + ". \nDownload on " + "\n" + shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share With"));

        } else if (id == R.id.terms_condotion) {
            Intent i = new Intent(getApplicationContext(), Terms_Condition.class);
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
            // The dialog cannot be cancelled, so the user must press Yes or No to dismiss it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setMessage("Do you want to Sign Out !")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Removes the two stored credential keys, each with its own
                            // synchronous commit, before opening the login screen with back_to set
                            // to "main".
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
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
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the login request again with the stored mobile number and password, so the account JSON
     * passed to DashBoard has the new name. It is started only after a name change returns status
     * "1".
     */
    private class LoginAsynTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... arg0) {
            BufferedReader reader = null;
            try {
//   Defined URL  where to send data
                String UTFmobile = URLEncoder.encode(mobileNumber, "utf-8");
                String UTFpassword = URLEncoder.encode(password, "utf-8");
                URL url = new URL("https://www.tracker-service.example/loc/user-login.php");
                URLConnection conn = url.openConnection();

                // Must be set before getOutputStream; for an HTTP connection this turns the
                // request into a POST that carries the form body.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write("mob=" + UTFmobile + "&pass=" + UTFpassword);
                // Closing the writer flushes the body before the response is read.
                wr.close();

// Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Each line is appended with the platform line separator, so the stored text ends
                // with a separator.
                StringBuilder sb = new StringBuilder();
                String line = null;

// Read Server Response
                while ((line = reader.readLine()) != null) {
// Append server response in string
                    sb.append(line).append(System.getProperty("line.separator"));
                }
                // Stored in the shared field as well as returned, because onPostExecute forwards
                // loginJson, not results, to DashBoard.
                loginJson = sb.toString();
// Log the url and the response from the server
                String urlShow = url.getProtocol() + "://" + url.getHost() + url.getPath();
                Log.v(TAG, "Url: " + urlShow);
                Log.v(TAG, "Response: " + loginJson);
                return loginJson;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // If the exception came before reader was assigned, close throws a
                // NullPointerException, which the empty catch absorbs.
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                }
            }
            // null tells onPostExecute that the request failed in some way.
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            // Connectivity is checked after the request, so an offline failure shows the
            // no-connection message instead of the generic one.
            if (!isConnected()) {
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView tv = (TextView) v1.findViewById(R.id.toastText);
                tv.setText("No Internet Connection");
                final Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            } else if (results != null) {
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView tv = (TextView) v1.findViewById(R.id.toastText);
                tv.setText("Name changed successfully");
                final Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
                // Passes the refreshed loginJson so DashBoard shows the updated account.
                Intent i = new Intent(getApplicationContext(), DashBoard.class);
                i.putExtra("jsonArray", loginJson);
                i.putExtra("mobileNumber", mobileNumber);
                i.putExtra("password", password);
                i.putExtra("type", type);
                i.putExtra("StringPosition", StringPosition);
                startActivity(i);
                finish();

            } else {
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView tv = (TextView) v1.findViewById(R.id.toastText);
                tv.setText("Something went wrong, please try again");
                final Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            }
        }
    }

    /**
     * Sends the name change. Its result goes through the NameJson field rather than the return
     * value, and on success it hands the still-visible progress dialog to LoginAsynTask.
     */
    private class ChangeNameAsynTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Touches outside the dialog cannot dismiss it, so the user cannot interact with the
            // form while the request runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The content is replaced after show() because ProgressDialog builds its own layout
            // when first shown, and that would override an earlier setContentView.
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Cleared so that a failed request leaves an empty string, which fails parsing in
            // onPostExecute instead of reusing an earlier reply.
            NameJson = "";
            super.onPreExecute();
        }

        protected String doInBackground(Void... arg0) {
            BufferedReader reader = null;
            try {
//   Defined URL  where to send data
                String UTFId = URLEncoder.encode(ownid, "utf-8");
                String UTFName = URLEncoder.encode(newName, "utf-8");
                URL url = new URL("https://www.tracker-service.example/loc/forgot.php");
                URLConnection conn = url.openConnection();

                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // The body carries the account id from the intent and the name typed in submit.
                wr.write("id=" + UTFId + "&name=" + UTFName);
                wr.close();

// Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

// Read Server Response
                while ((line = reader.readLine()) != null) {
// Append server response in string
                    sb.append(line).append(System.getProperty("line.separator"));
                }
                // The reply is kept only in the field; this method always returns null, and
                // onPostExecute parses NameJson instead.
                NameJson = sb.toString();
//Codes below shows log with full url that is sending and response we are getting from the server
                String urlShow = url.toString();
                Log.v(TAG, "Url: " + urlShow);
                Log.v(TAG, "Response: " + NameJson);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // Offline is reported first and skips parsing entirely.
            if (!isConnected()) {
                progressDialog.dismiss();
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView tv = (TextView) v1.findViewById(R.id.toastText);
                tv.setText("No Internet Connection");
                final Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            } else {
                try {
                    // Expects an array whose first object has "status", for example
                    // [{"status":"1"}] starts the login refresh, while
                    // [{"status":"0","msg":"Taken"}] shows "Taken". An empty reply, an empty array
                    // or a missing key throws and falls to the catch below.
                    JSONArray array = new JSONArray(NameJson);
                    JSONObject jsonObject = array.getJSONObject(0);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        // The progress dialog is not dismissed here; LoginAsynTask.onPostExecute
                        // dismisses it when the second request ends.
                        new LoginAsynTask().execute();
                    } else {
                        progressDialog.dismiss();
                        // getString throws if "msg" is absent, which sends this case to the
                        // generic error toast instead.
                        String msg = jsonObject.getString("msg");
                        LayoutInflater li = getLayoutInflater();
                        View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                        TextView tv = (TextView) v1.findViewById(R.id.toastText);
                        tv.setText(msg);
                        final Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(v1);
                        toast.show();
                    }
                } catch (Exception e) {
                    // Any parse or key error dismisses the dialog and shows the generic retry
                    // message.
                    progressDialog.dismiss();
                    LayoutInflater li = getLayoutInflater();
                    View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                    TextView tv = (TextView) v1.findViewById(R.id.toastText);
                    tv.setText("Something went wrong, please try again");
                    final Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setView(v1);
                    toast.show();
                }


            }
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network; isConnectedOrConnecting
     * also counts a network that is still connecting as connected.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
