/*
 * Shows the members listed in the login JSON that earlier screens pass in through the Intent, and
 * lets the user remove one of them. jsonparsing fills NameList and MobileList, which are the same
 * list objects the adapter holds, so changing them and calling notifyDataSetChanged redraws the
 * rows. A delete first sets User_Mobile, then DeleteUserAsynTask posts both numbers to the server.
 * On one of two recognised replies, LoginAsynTask posts the stored credentials again, replaces
 * loginJson with the response, clears both lists and parses again, so the list shows the server's
 * current members. The navigation methods pass loginJson and the credentials on to the next screen
 * and finish this one.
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
import android.widget.ListView;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the member-removal screen; its fields hold the Intent extras and the parsed lists
 * that the inner tasks read and write.
 */
public class Delete_UserList extends AppCompatActivity {

    InterstitialAd mInterstitialAd;
    /**
     * Loaded in onCreate and shown as soon as its listener reports that it has loaded.
     */
    private InterstitialAd interstitial;

    /**
     * Tag for the verbose logs of each request URL and response.
     */
    private static final String TAG = "TrackApplication.java";

    ListView listView;
    ProgressDialog progressDialog;
    TextView nouser;
    JSONArray jsonarray1, jsonarray2;

    /**
     * Raw JSON array text: element 0 holds the profile fields and element 1 holds the "addmobile"
     * member array; LoginAsynTask overwrites it after a successful delete.
     */
    String loginJson = "";
    /**
     * Response body of the last delete request; onPreExecute empties it so an empty value means
     * that no response was read.
     */
    String deleteJson = "";
    String mobileNumber = "";
    String password = "";
    String type = "";
    String ownid = "";
    String receive_name = "";
    String receive_email = "";
    String receive_lan = "";
    String receive_ownid = "";
    String notregister = "";
    String accesid = "";
    /**
     * Set by delete just before DeleteUserAsynTask runs; the background request sends it as mob2.
     */
    String User_Mobile = "";
    String User_NameValue = "";
    String name = "";
    String email = "";
    /**
     * Carried unchanged from the incoming Intent to every screen this activity opens.
     */
    String StringPosition = "";

    /**
     * Kept parallel to NameList: index i in both lists describes the same member, and delete
     * relies on that pairing.
     */
    ArrayList<String> MobileList = new ArrayList<String>();
    ArrayList<String> NameList = new ArrayList<String>();
    /**
     * Holds references to NameList and MobileList rather than copies, which is why jsonparsing
     * only has to notify it.
     */
    Delete_UserList_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_user_list_adapter);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        // One request object serves both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
        // Shows the interstitial immediately once it has loaded, through displayInterstitial's
        // isLoaded check.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView varText=(TextView) toolbar.findViewById(R.id.my_title);
        varText.setText("Remove Members");

        nouser = (TextView) findViewById(R.id.nouser);
        listView = (ListView) findViewById(R.id.listView);

        progressDialog = new ProgressDialog(this);

        // The adapter is attached before jsonparsing runs so that the parse's notifyDataSetChanged
        // reaches a bound list.
        adapter = new Delete_UserList_Adapter(this,NameList,MobileList);
        listView.setAdapter(adapter);

        // Every extra may be absent; a null type or loginJson makes jsonparsing throw, and the
        // swallowed exception leaves the list empty.
        Intent intent = getIntent();
        loginJson = intent.getStringExtra("jsonArray");
        mobileNumber = intent.getStringExtra("mobileNumber");
        password = intent.getStringExtra("password");
        type = intent.getStringExtra("type");
        ownid = intent.getStringExtra("ownid");
        name = intent.getStringExtra("name");
        email = intent.getStringExtra("email");
        StringPosition = intent.getStringExtra("StringPosition");

        jsonparsing();

    }

    /**
     * Shows the ad only once it has loaded, so an early call does nothing.
     */
    public void displayInterstitial() {
        if(interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Parses loginJson into the two lists. For example,
     * [{"name":..,"email":..,"lan":..,"ownid":..},{"addmobile":[{"name":"A","mobile":"1"},{"name":"B","mobile":"2"}]}]
     * yields NameList [A, B] and MobileList [1, 2].
     */
    public void jsonparsing(){
        // Any parse error, missing key or null field is swallowed, leaving whatever was added
        // before the failure.
        try{
            JSONArray jsonarray = new JSONArray(loginJson);
            JSONObject jsonObject = jsonarray.getJSONObject(0);
            // A missing profile key in element 0 throws here, before any member is added.
            receive_name = jsonObject.getString("name");
            receive_email = jsonObject.getString("email");
            receive_lan = jsonObject.getString("lan");
            receive_ownid = jsonObject.getString("ownid");

            // The "registration" type shows the no-user message and hides the list; every other
            // type expects element 1 to exist.
            if (!type.equals("registration")){
                JSONObject jsonobject = jsonarray.getJSONObject(1);
                JSONArray addmobile = jsonobject.getJSONArray("addmobile");

                // Appends without clearing, so a caller that parses again must clear both lists
                // first, as LoginAsynTask does, or entries appear twice.
                for (int i = 0; i < addmobile.length(); i++) {
                    JSONObject obj = addmobile.getJSONObject(i);
                    String userName = obj.getString("name");
                    String Mobile = obj.getString("mobile");

                    NameList.add(userName);
                    MobileList.add(Mobile);
                }

                adapter.notifyDataSetChanged();

            }else{
                nouser.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }catch (Exception e){}
    }

    /**
     * Returns to DashBoard with the five extras it needs, including a loginJson that may have been
     * refreshed by a delete; finish removes this screen from the back stack.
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
     * Takes a View so it can serve as a click handler; it behaves the same as onBackPressed.
     */
    public void backArrow(View v) {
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
     * Receives the row position as a string from the adapter, for example "1" selects the second
     * name and mobile. A non-numeric or out-of-range value throws before any request is sent.
     */
    public void delete(String position){
        User_NameValue = NameList.get(Integer.parseInt(position));
        User_Mobile = MobileList.get(Integer.parseInt(position));

        // The background request reads User_Mobile, so it must be assigned before execute.
        new DeleteUserAsynTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The profile, name, mobile, email, password, terms and help branches each forward the
        // same eight extras and finish this activity.
        if (id == R.id.profile) {
            Intent i = new Intent(getApplicationContext(), ProfileDetails.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();

        }else if(id == R.id.name){
            Intent i = new Intent(getApplicationContext(), ChangeName.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();

        }else if(id == R.id.mobile){
            Intent i = new Intent(getApplicationContext(), ChangeMobile.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();

        }else if(id == R.id.email){
            Intent i = new Intent(getApplicationContext(), ChangeEmail.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();

        }else if(id == R.id.password){
            Intent i = new Intent(getApplicationContext(), ChangePassword.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();

        }else if(id == R.id.share){
            //creating intent to share an app
            String app_name = getResources().getString(R.string.app_name);
            // Share opens a chooser without finishing, so the user comes back to this screen.
            String shareBody = "https://play.google.com/store/apps/details?id=com.example.trackapplication";
            String subject = "Download "+app_name+" From Play Store";
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Register on "+app_name+". \n" + "Download on \n"+shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share With"));

        }else if(id == R.id.terms_condotion){
            Intent i = new Intent(getApplicationContext(), Terms_Condition.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();

        }else if(id == R.id.help){
            Intent i = new Intent(getApplicationContext(),Help.class);
            i.putExtra("jsonArray", loginJson);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", name);
            i.putExtra("ownid", ownid);
            i.putExtra("email", email);
            i.putExtra("StringPosition",StringPosition);
            startActivity(i);
            finish();

        }else if(id == R.id.delete_user){

        }else if(id == R.id.logout){
            // Logout asks for confirmation first; the dialog cannot be cancelled by touching
            // outside it, so a choice is required.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage("Do you want to Sign Out !")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Removes the saved mobile and password keys, each with a synchronous
                            // commit, before opening the login screen.
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
                            sharedPreferences.edit().remove("user_mobile").commit();
                            sharedPreferences.edit().remove("user_password").commit();

                            Intent i = new Intent(getApplicationContext(), Login_Page.class);
                            // Tells Login_Page where it was opened from.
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
        // Every branch, including the empty delete_user branch, ends by returning the superclass
        // result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same navigation as onBackPressed, for a second clickable view.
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

    /**
     * True only when an active network exists and is connected or connecting. The tasks check it
     * after their request, so a failed request while a network is present falls through to the
     * response checks.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    //Call your WEB API through AsyncTask
    private class LoginAsynTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts the stored mobile and password as a form and collects the response lines, each
         * followed by the line separator. It stores the result in loginJson and returns it; an IO
         * failure returns null and leaves loginJson unchanged.
         */
        @Override
        protected String doInBackground(Void... arg0) {

            BufferedReader bufferedReader = null;
            try {
                // URL-encoding keeps characters such as & or + in the values from splitting the
                // form fields.
                String UTFmobile = URLEncoder.encode(mobileNumber, "utf-8");
                String UTFpassword = URLEncoder.encode(password, "utf-8");

                URL url = new URL("https://www.trackservice.example/loc/user-login.php");
                URLConnection connection = url.openConnection();
                // Enabling output makes the connection send a request body, which turns it into a
                // POST.
                connection.setDoOutput(true);

                OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
                osw.write("mob=" + UTFmobile + "&pass=" + UTFpassword);
                // The writer must be closed before getInputStream so that the body is flushed and
                // sent.
                osw.close();

                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append(System.getProperty("line.separator"));
                }

                loginJson = sb.toString();
                // Logs only the protocol, host and path of the URL.
                String urlShow = url.getProtocol() + "://" + url.getHost() + url.getPath();

                Log.v(TAG, "Url: " + urlShow);
                Log.v(TAG, "Response: " + loginJson);
                return loginJson;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                // Runs on both success and failure so the reader is always closed once opened.
                if (bufferedReader != null){
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e) {

                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses the dialog that DeleteUserAsynTask showed and left open across both
            // requests.
            progressDialog.dismiss();

            if (!isConnected()) {
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
                TextView tv = (TextView) v1.findViewById(R.id.toastText);
                tv.setText("No Internet Connection");
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            } else {
                // Clears both lists before parsing again because jsonparsing only appends; on a
                // null result the old list stays.
                if (s != null) {
                    NameList.clear();
                    MobileList.clear();

                    jsonparsing();

                }
            }
        }

    }

// Delete member ------------------------------------------------------------------------
    private class DeleteUserAsynTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is shown before setContentView swaps in the custom layout, and its
            // transparent window hides the default frame.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Reset here so that an earlier delete's response cannot be mistaken for this one's.
            deleteJson = "";
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... arg0) {

            BufferedReader bufferedReader = null;
            try {
                // mob1 is the signed-in user's number and mob2 is the member to remove.
                String UTFmobile1 = URLEncoder.encode(mobileNumber, "utf-8");
                String UTFmobile2 = URLEncoder.encode(User_Mobile, "utf-8");

                URL url = new URL("https://www.trackservice.example/loc/del-mob.php");
                URLConnection connection = url.openConnection();
                connection.setDoOutput(true);

                OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
                osw.write("mob1=" + UTFmobile1 + "&mob2=" + UTFmobile2);
                osw.close();

                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append(System.getProperty("line.separator"));
                }

                deleteJson = sb.toString();
                // Unlike LoginAsynTask, this logs the whole URL string.
                String urlShow = url.toString();

                Log.v(TAG, "Url: " + urlShow);
                Log.v(TAG, "Response: " + deleteJson);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if (bufferedReader != null){
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e) {

                    }
                }
            }
            // Always returns null; onPostExecute reads the deleteJson field instead of its
            // argument.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is dismissed only in the failure branches; on success it stays up until
            // LoginAsynTask finishes.
            if (!isConnected()) {
                progressDialog.dismiss();
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
                TextView tv = (TextView) v1.findViewById(R.id.toastText);
                tv.setText("No Internet Connection");
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(v1);
                toast.show();
            } else {
                // An empty deleteJson means the request threw or the server sent an empty body.
                if (deleteJson.length()!= 0) {
                    try {
                        JSONArray jsonarray = new JSONArray(deleteJson);
                        JSONObject jsonobject = jsonarray.getJSONObject(0);

                        String msg = jsonobject.getString("msg");
                        // Either of the two recognised replies starts the login refresh; any other
                        // msg text is shown to the user as it is.
                        if (msg.equals("Delete From invite User") || msg.equals("Dlete user from inv list")){
                            new LoginAsynTask().execute();

                        }else{
                            progressDialog.dismiss();
                            LayoutInflater li = getLayoutInflater();
                            View v1 = li.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
                            TextView tv = (TextView) v1.findViewById(R.id.toastText);
                            tv.setText(msg);
                            Toast toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setView(v1);
                            toast.show();
                        }

                    } catch (Exception e) {
                        // Reached when the body is not a JSON array or its first object lacks
                        // "msg".
                        progressDialog.dismiss();
                        LayoutInflater li = getLayoutInflater();
                        View v1 = li.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
                        TextView tv = (TextView) v1.findViewById(R.id.toastText);
                        tv.setText("Something went wrong, please try again");
                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(v1);
                        toast.show();
                    }
                } else {
                    // Reached when the request produced no body at all.
                    progressDialog.dismiss();
                    LayoutInflater li = getLayoutInflater();
                    View v1 = li.inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
                    TextView tv = (TextView) v1.findViewById(R.id.toastText);
                    tv.setText("Something went wrong, please try again");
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
