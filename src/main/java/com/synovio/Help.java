/*
 * Lets a signed-in user send a free-text help query, and carries the session values it was started
 * with on to whichever screen it opens next. onCreate copies those values from the launching
 * Intent into fields, loads a banner and an interstitial ad, and shows the interstitial as soon as
 * it loads. submit checks the query box and starts HelpAsyncTask. That task posts email, phone and
 * query as a form on a background thread and leaves the reply in helpJson. Back on the main thread
 * it parses the reply into a toast and, on success, returns to DashBoard.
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
import org.json.JSONException;
import org.json.JSONObject;

public class Help extends AppCompatActivity {
private static final String TAG = "TrackApplication.java";
    /**
     * Created in onCreate and shown only from its listener, once its ad has finished loading.
     */
    private InterstitialAd interstitial;
    EditText queryEdit;
    /**
     * Copied from queryEdit in submit just before the task starts; doInBackground reads this
     * field, not the view.
     */
    String queryString="";
    InterstitialAd mInterstitialAd;
    /**
     * Session values from the launching Intent, forwarded as extras to the next screen; any extra
     * the caller left out replaces this empty default with null.
     */
    String loginJson="";
    String mobileNumber="";
    String password="";
    String type="";
    String email="";
    /**
     * Raw reply body, written by doInBackground on the worker thread and read by onPostExecute;
     * since doInBackground returns null, this field is the task's only channel for the result.
     */
    String helpJson="";
    String ownid="";
    String name="";
    String StringPosition="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_adapter);

        AdView adView = (AdView)findViewById(R.id.adView);
        // One request object is built here and used for both the banner and the interstitial load.
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        interstitial = new InterstitialAd(getApplicationContext());
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

        interstitial.loadAd(adRequest);

        // The interstitial is shown the moment it finishes loading, over whatever is on screen,
        // with no user action.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden; the my_title TextView carries the heading instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title=(TextView)findViewById(R.id.my_title);
        title.setText("Help");

        queryEdit=(EditText)findViewById(R.id.queryEdit);

        // Values are kept in fields so back, the menu branches and the task's success path can all
        // forward them.
        Intent intent = getIntent();
        loginJson=intent.getStringExtra("jsonArray");
        mobileNumber=intent.getStringExtra("mobileNumber");
        password=intent.getStringExtra("password");
        type=intent.getStringExtra("type");

        ownid=intent.getStringExtra("ownid");
        name=intent.getStringExtra("name");
        email=intent.getStringExtra("email");
        StringPosition=intent.getStringExtra("StringPosition");
    }

    public void displayInterstitial() {
        // show() is called only when loading succeeded; otherwise nothing happens and no retry is
        // made.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void submit(View v){
        // length() counts raw characters, so only a truly empty box is rejected; a query of two
        // spaces has length 2 and is sent as it is.
        if(queryEdit.length()!=0){
            queryString=queryEdit.getText().toString();
            // A new task object is needed for each submit, since an AsyncTask instance can be
            // executed only once.
            new HelpAsyncTask().execute();
        }else{
            LayoutInflater inflater = getLayoutInflater();
            View toast_Layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView txt = (TextView) toast_Layout.findViewById(R.id.toastText);
            txt.setText("Please enter your query");
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.setView(toast_Layout);
            toast.show();
        }
    }

    /**
     * Returns to DashBoard with only five of the session values; name, ownid and email aren't
     * forwarded. onBackPressed and the task's success path build the same Intent, so a change to
     * these extras belongs in all three places.
     */
    public void back(View v){
        Intent i = new Intent(getApplicationContext(),DashBoard.class);
        i.putExtra("jsonArray",loginJson);
        i.putExtra("mobileNumber",mobileNumber);
        i.putExtra("password",password);
        i.putExtra("type",type);
        i.putExtra("StringPosition",StringPosition);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: rather than popping the stack, it starts a fresh
        // DashBoard and finishes this screen.
        Intent i = new Intent(getApplicationContext(),DashBoard.class);
        i.putExtra("jsonArray",loginJson);
        i.putExtra("mobileNumber",mobileNumber);
        i.putExtra("password",password);
        i.putExtra("type",type);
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each screen branch forwards all eight session values and finishes this activity. Share
        // opens a chooser and keeps this screen, help does nothing, and logout acts only after
        // confirmation.
        if (id == R.id.profile) {
            Intent i = new Intent(getApplicationContext(),ProfileDetails.class);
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
        }else if(id==R.id.name){
            Intent i = new Intent(getApplicationContext(),ChangeName.class);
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
        }else if(id == R.id.mobile){
            Intent i = new Intent(getApplicationContext(),ChangeMobile.class);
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
        }else if(id == R.id.email){
            Intent i = new Intent(getApplicationContext(),ChangeEmail.class);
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
        }else if(id == R.id.password){
            Intent i = new Intent(getApplicationContext(),ChangePassword.class);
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
        else if(id == R.id.share){
            // The share text is built from the app name resource plus a fixed store link; no
            // session value goes out.
            String app_name = getResources().getString(R.string.app_name);
            String shareBody = "https://play.google.com/store/apps/details?id=com.example.trackapplication";
            String subject = "Download "+app_name+" From Play Store";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT,"Register on " + app_name + ". \n" + "Download on \n"+shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share With"));
        }
        else if(id == R.id.terms_condotion){
            Intent i = new Intent(getApplicationContext(),Terms_Condition.class);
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
        }else if(id == R.id.help){
            // Already on the help screen
        }else if(id==R.id.delete_user){
            Intent i = new Intent(getApplicationContext(),Delete_UserList.class);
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
        }else if(id==R.id.logout){
            //Asking for sign out confirmation
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setMessage("Do you want to Sign Out !")
                    .setCancelable(false)
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Removing both saved keys is what stops MainFrontPage from jumping
                            // straight to login on the next launch, because it jumps only when
                            // both are present.
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
                            pref.edit().remove("user_mobile").commit();
                            pref.edit().remove("user_password").commit();
                            // Login_Page gets only the back_to marker, none of the session values.
                            Intent i = new Intent(getApplicationContext(),Login_Page.class);
                            i.putExtra("back_to","main");
                            startActivity(i);
                            finish();
                        }
                    })
                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        // Every branch falls through to here, handled ones included, so the result is whatever the
        // superclass returns.
        return super.onOptionsItemSelected(item);
    }

    //To check Internet connection is available to device
    private boolean isConnected(){
        // getActiveNetworkInfo returns null when no network is active, which the check maps to
        // false; a connecting network counts as online just like a connected one.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * Runs one help-query round trip: onPreExecute puts up a blocking dialog, doInBackground sends
     * the POST, and onPostExecute parses helpJson and reacts. It reads queryString, email and
     * mobileNumber from the enclosing activity, so these must be set before execute().
     */
    public class HelpAsyncTask extends AsyncTask<String,String,String> {
        //Creating an object of ProgressDialog
        ProgressDialog progressDialog=new ProgressDialog(Help.this);
        @Override
        protected void onPreExecute() {
            // Outside touches can't dismiss the dialog; only onPostExecute does. helpJson is reset
            // before the request, so a failed request leaves it empty instead of still holding the
            // previous reply.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Set after show(), so the custom layout replaces the content the dialog sets up for
            // itself when first shown.
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent
            );
            //Initialising helpJson variable
            helpJson="";
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            URL url;
            BufferedReader reader=null;
            StringBuilder sb=null;
            try{
                //Adding parameters to post request
                String data = URLEncoder.encode("email", "utf-8") + "=" + URLEncoder.encode(email, "UTF-8");
                // The body is form-encoded, with each key and value passed through URLEncoder; for
                // example a query of need help is sent as query=need+help, and an @ in the email
                // becomes %40.
                data += "&" + URLEncoder.encode("phone", "utf-8") + "=" + URLEncoder.encode(mobileNumber, "UTF-8");
                data += "&" + URLEncoder.encode("query", "utf-8") + "=" + URLEncoder.encode(queryString, "UTF-8");
                //Initialising Url
                url=new URL("https://www.trackserver.example/loc/query.php");
                //Opening connection over URL
                URLConnection urlConnection=url.openConnection();
                // Enabling output makes the connection send the written body, which for an HTTP
                // URL turns the request into a POST.
                urlConnection.setDoOutput(true);
                //Get the OutputStream
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                //Writing Data
                wr.write( data );
                // Closing pushes the body out before getInputStream sends the request and waits
                // for the reply, and releases the writer.
                wr.close();
                //Creating BufferedReader to read data inputStream
                reader=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Each line is appended with the platform line separator, so the body gains a
                // trailing newline; to the JSON parser that is only whitespace.
                sb = new StringBuilder();
                String line = null;
                //Reading Lines
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(System.getProperty("line.separator"));
                }
                //Reading Data in String Form
                helpJson=sb.toString();
                // The URL and reply are logged at verbose level only when the whole read
                // succeeded.
                Log.v("TrackApplication.java","Url: "+url.toString());
                //Logging Response
                Log.v("TrackApplication.java","Response: "+helpJson);
            }
            catch(MalformedURLException e){
                // Failures are only printed; helpJson keeps the empty string set in onPreExecute,
                // and onPostExecute deals with it.
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                try {
                    // reader is still null when the connection or the write failed, so close()
                    // throws NullPointerException, which the bare Exception catch swallows.
                    reader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }catch (Exception e){}
            }
            // Always null; the reply travels through helpJson instead.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            // Connectivity is checked only after the request has run; with no network the request
            // fails, helpJson stays empty, and this message is shown instead; a failed request or
            // an unreadable reply on a connected device gets a warning to try again.
            super.onPostExecute(s);
            //Hiding Progress Dialog
            progressDialog.dismiss();
            //Check network connection is available to device
            if(!isConnected()){
                //Showing error Message via toast
                LayoutInflater inflater = getLayoutInflater();
                View toast_Layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView txt = (TextView) toast_Layout.findViewById(R.id.toastText);
                txt.setText("No Internet Connection");
                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                toast.setView(toast_Layout);
                toast.show();
            }
            //Otherwise reading the response
            else{
                //Initialising Json array
                JSONArray jsonArray=null;
                // The response must be a JSON array whose first object has string fields msg and
                // status; an empty body or array or a missing field raises JSONException.
                try {
                    //Getting jsonArray from helpJson
                    jsonArray=new JSONArray(helpJson);
                    //Getting first jsonObject from jsonArray
                    JSONObject jsonObject=jsonArray.getJSONObject(0);

                    //Initialising message variable
                    String msg = jsonObject.getString("msg");
                    //Initialising status variable
                    String status = jsonObject.getString("status");

                    // Success is a status whose string form is exactly 1, and getString also turns
                    // a numeric 1 into that string. On success msg is shown and the user returns
                    // to DashBoard; on any other status msg is shown and this screen stays, so the
                    // query can be edited and sent again.
                    if(status.equals("1")) {
                        //Showing with toast
                        LayoutInflater inflater = getLayoutInflater();
                        View toast_Layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                        TextView txt = (TextView) toast_Layout.findViewById(R.id.toastText);
                        txt.setText(msg);
                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                        toast.setView(toast_Layout);
                        toast.show();
                        // Same five-extra Intent as back(); the toast was built with the
                        // application context, so it stays visible after this activity finishes.
                        Intent i = new Intent(getApplicationContext(),DashBoard.class);
                        i.putExtra("jsonArray",loginJson);
                        i.putExtra("mobileNumber",mobileNumber);
                        i.putExtra("password",password);
                        i.putExtra("type",type);
                        i.putExtra("StringPosition",StringPosition);
                        startActivity(i);
                        finish();
                    }else {
                        //Showing error message with Toast
                        LayoutInflater inflater = getLayoutInflater();
                        View toast_Layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                        TextView txt = (TextView) toast_Layout.findViewById(R.id.toastText);
                        txt.setText(msg);
                        Toast toast = new Toast(getApplicationContext());
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                        toast.setView(toast_Layout);
                        toast.show();
                    }
                }
                catch (JSONException e) {
                    // Reached for any body that can't be parsed, including the empty helpJson left
                    // by a failed request on a connected device.
                    e.printStackTrace();
                    LayoutInflater inflater = getLayoutInflater();
                    View toast_Layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                    TextView txt = (TextView) toast_Layout.findViewById(R.id.toastText);
                    txt.setText("Something went wrong, please try again");
                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                    toast.setView(toast_Layout);
                    toast.show();
                }
            }
        }
    }
}
