/*
 * Shows a signed-in user's dashboard: a grid whose first cell is the user ("My") and whose other
 * cells are the contacts they added, plus a text area with the street address of the selected
 * person's last reported position. onCreate hands the intent extras (login JSON, credentials, last
 * selection) to getData, which checks connectivity and location settings, starts one of two
 * location services and fills the grid through getDashboardData. Picking a cell runs address,
 * which reads the user's own fix from shared preferences or fetches a contact's fix from the
 * server; GetAddressAsynTask then turns the coordinates into an address. Three Timer/Handler pairs
 * drive a periodic refresh and two 500 ms polls, each posting its work back to the main thread.
 * The single progressDialog is shown by whichever step starts first and dismissed where each chain
 * ends.
 */
package com.synovio;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all dashboard state in plain fields shared by the UI callbacks, the timer runnables and
 * the AsyncTask callbacks, all of which run on the main thread except the doInBackground bodies.
 */
public class DashBoard extends AppCompatActivity {
    /**
     * Tag for the Log.v calls that print each request URL and response body.
     */
    private static final String TAG = "TrackApplication.java";
    /**
     * Activity reference kept for dialogs, the layout inflater and the static isLocationEnabled
     * check, where an inner-class this would not be the activity.
     */
    final Context context = this;
    /***
     * All Application values
     **/
    String receive_name = "";
    String receive_email = "";
    String receive_lan = "";
    String receive_ownid = "";
    /**
     * Raw login response: element 0 carries name, email, lan and ownid, and for non-registration
     * logins element 1 carries the "addmobile" contact array; LoginAsynTask overwrites it on
     * refresh.
     */
    String jsonArray = "";
    /**
     * Own mobile number and password from the intent; LoginAsynTask posts both, and the own number
     * sits at index 0 of mobileList.
     */
    String mobileNumber = "";
    String password = "";
    /**
     * Login kind from the intent; "registration" makes getDashboardData skip the contact array,
     * and refreshBtn sets it to "Login" so the next rebuild reads contacts.
     */
    String type = "";
    /**
     * Last value read from the "userLangLat" preference, written elsewhere; three placeholder
     * values mean no fix has been stored yet.
     */
    String userLangLat = "";
    /**
     * Text shown under the grid when the server answers a contact lookup with "Id not match".
     */
    String inviteString = "";
    /**
     * Body of the contact-location response; cleared before each request so a failed request
     * leaves it empty and parsing falls into the "No Information found" branch.
     */
    String locationJson = "";
    /**
     * Combined "longitude latitude date-time" string, taken from the preference or the server's
     * "lan" field, split into the three fields below.
     */
    String lang_lat = "";
    String result = "";
    String string_address = "";
    /**
     * Mobile number of the selected contact, posted as the id to the location endpoint.
     */
    String id_mobile = "";
    String name = "";
    /**
     * Name remembered by the previous screen; copied into selectedUserName so the same cell is
     * reopened after returning here.
     */
    String StringPosition = "";
    /**
     * "gridview" when the current selection came from a tap, so address highlights the cell at
     * once; "" for refresh and timer runs, where GetAddressAsynTask highlights instead.
     */
    String grid_view = "";
    /**
     * Name of the selected cell, passed on as "StringPosition" to every screen opened from here.
     */
    String selectedUserName = "";
    String langitude = "";
    String latitue = "";
    String date_time = "";
    /**
     * Body of the geocoding response; empty means the request failed and nothing is shown.
     */
    String addressJson = "";
    /**
     * All Application value class
     **/
    GridView gv;
    /**
     * Cell labels indexed like mobileList: index 0 is "My" and index i holds the name of contact
     * i-1.
     */
    String[] allUser;
    /**
     * Numbers parallel to allUser, so mobileList.get(position) gives the number behind a tapped
     * cell.
     */
    ArrayList<String> mobileList = new ArrayList<String>();
    /**
     * Mutable copy of allUser backing the grid adapter and used for indexOf lookups.
     */
    ArrayList<String> userArrayList;
    /**
     * All TimerTask class
     **/
    TimerTask timerTask_update;
    TimerTask timerTask_location;
    TimerTask timerTask_lati_langi;
    /**
     * Drives the periodic refresh of the selected cell; null means no refresh is scheduled, which
     * onResume relies on.
     */
    Timer timer_update;
    Timer timer_location;
    Timer timer_lati_langi;
    /**
     * Scratch flag: starts true, is set false when the remembered name is among the cells, and is
     * reset to true after the choice so the next rebuild starts clean.
     */
    boolean found = true;
    int indexNo;
    /**
     * All Handler class
     **/
    final Handler handler_location = new Handler();
    /**
     * Created on the main thread, so runnables posted from Timer threads run on the UI thread
     * where views may be touched.
     */
    final Handler handler_lati_langi = new Handler();
    final Handler handler_update = new Handler();
    /**
     * All XML class
     **/
    TextView Text_address, Text_name;
    TextView addMobileBtn, refreshBtn, nouser;
    /**
     * All location class
     **/
    private LocationManager locManager;
    /**
     * Position last passed to address; the refresh timer and the async tasks use it to redraw and
     * re-highlight the selection.
     */
    int gridviewPosition;
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    /**
     * All other class
     **/
    Toolbar toolbar;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    AlertDialog customAlertDialog;

    /**
     * All OnCreate methods
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dash_board_adapter);
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        progressDialog = new ProgressDialog(this);
        // Shared with the location services through the default preferences file; "userLangLat" is
        // read from here and the logout dialog removes the stored credentials from here.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplication());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The stock title is hidden; the custom my_title view in the toolbar shows the app name
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Text_address = (TextView) findViewById(R.id.address);
        Text_name = (TextView) findViewById(R.id.name);
        gv = (GridView) findViewById(R.id.gridView);
        nouser = (TextView) findViewById(R.id.nouser);
        refreshBtn = (TextView) findViewById(R.id.refresh);
        addMobileBtn = (TextView) findViewById(R.id.addMobile);
        TextView title = (TextView) toolbar.findViewById(R.id.my_title);
        title.setText(getResources().getString(R.string.app_name));


        AdView adView = (AdView) this.findViewById(R.id.adView);
        // Banner ad request built once and loaded into the layout's AdView.
        AdRequest adRequest = new AdRequest
                .Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
        adView.loadAd(adRequest);


        // Everything after layout setup depends on the intent extras, so the whole start-up chain
        // begins here.
        getData();

    }

    /**
     * Parse the user data and fill the grid of tracked users
     **/
    public void getDashboardData() {
        // Any parse or index error is swallowed here, leaving the grid as it was and the progress
        // dialog in whatever state it had.
        try {
            JSONArray jsonarray = new JSONArray(jsonArray);
            JSONObject jsonObject = jsonarray.getJSONObject(0);
            // Own profile fields are kept so the menu screens can receive them as extras.
            receive_name = jsonObject.getString("name");
            receive_email = jsonObject.getString("email");
            receive_lan = jsonObject.getString("lan");
            receive_ownid = jsonObject.getString("ownid");
            // A fresh registration has no contacts yet, so the grid holds only the user's own
            // cell.
            if (type.equals("registration")) {
                allUser = new String[1];
                allUser[0] = "My";
                mobileList.add(mobileNumber);
                userArrayList = new ArrayList<String>(Arrays.asList(allUser));
                gv.setAdapter(new ArrayAdapter<String>(this, R.layout.cell_of_gridview, userArrayList));
                // Looks for the remembered selection among the labels; on a match the same cell is
                // reopened, otherwise position 0 ("My") is shown.
                for (String element : allUser) {
                    if (selectedUserName.equals(element)) {
                        found = false;
                        break;
                    }
                }
                if (found == true) {
                    address(0);
                } else {
                    // Example: labels ["My", "alpha", "beta"] with remembered "beta" give indexNo
                    // 2 and address(2).
                    indexNo = userArrayList.indexOf(selectedUserName);
                    String NameTest = userArrayList.get(indexNo);
                    if (selectedUserName.equals(NameTest)) {
                        address(indexNo);

                    } else {
                        address(0);
                    }
                    found = true;
                }


                // A tap restarts the three-minute refresh countdown, remembers the tapped label,
                // hides the old address and marks the call as a tap so address highlights the cell
                // before fetching.
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dissmiss_start();
                        selectedUserName = "";
                        selectedUserName = parent.getItemAtPosition(position).toString();
                        Text_address.setVisibility(View.GONE);
                        grid_view = "gridview";
                        address(position);

                    }
                });
            } else {

                // Contact list sent by the server for an existing account; each entry has "name"
                // and "mobile".
                JSONArray addmobile = jsonarray.getJSONObject(1).getJSONArray("addmobile");
                // With no contacts the grid holds only "My" and the no-user notice stays visible.
                if (addmobile.length() == 0) {
                    allUser = new String[addmobile.length() + 1];
                    allUser[0] = "My";
                    mobileList.add(mobileNumber);
                } else {

                    // Cleared before rebuilding so mobileList indices keep matching allUser.
                    mobileList.clear();
                    allUser = new String[addmobile.length() + 1];
                    nouser.setVisibility(View.GONE);
                    // Runs length+1 times: slot 0 is the user, slot i reads contact i-1; two
                    // contacts give allUser ["My", n0, n1] and mobileList [own, m0, m1].
                    for (int i = 0; i <= addmobile.length(); i++) {
                        if (i == 0) {
                            allUser[i] = "My";
                            mobileList.add(mobileNumber);
                        } else {
                            JSONObject json_name = addmobile.getJSONObject(i - 1);
                            String name = json_name.getString("name");
                            String mobile = json_name.getString("mobile");
                            allUser[i] = name;
                            mobileList.add(mobile);
                        }
                    }
                }
                // Remembered-selection lookup and tap handling match the registration branch
                // above.
                userArrayList = new ArrayList<String>(Arrays.asList(allUser));
                gv.setAdapter(new ArrayAdapter<String>(this, R.layout.cell_of_gridview, userArrayList));
                for (String element : allUser) {
                    if (selectedUserName.equals(element)) {
                        found = false;
                        break;
                    }
                }
                if (found == true) {
                    address(0);
                } else {
                    indexNo = userArrayList.indexOf(selectedUserName);
                    String NameTest = userArrayList.get(indexNo);
                    if (selectedUserName.equals(NameTest)) {
                        address(indexNo);
                    } else {
                        address(0);
                    }
                    found = true;
                }
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dissmiss_start();
                        selectedUserName = "";
                        selectedUserName = parent.getItemAtPosition(position).toString();
                        Text_address.setVisibility(View.GONE);
                        grid_view = "gridview";
                        address(position);
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Data Update
     **/
    public void address(int position) {
        // Stored first because the async tasks and the refresh timer read it later to highlight
        // and re-fetch.
        gridviewPosition = position;
        // Precondition: position is inside allUser; the "My" cell uses the locally stored fix, any
        // other cell asks the server for that contact's fix.
        if (!(allUser[position].equals("My"))) {
            id_mobile = mobileList.get(position);
            name = allUser[position];
            inviteString = "Please ask " + name + " to download TrackApplication app on his/her mobile and register by this application.";
            if (grid_view.equals("gridview")) {
                // getChildAt indexes only visible cells, so adding getFirstVisiblePosition gives
                // the adapter position; with first visible 4, child 1 is position 5. The selected
                // cell gets one color and every other cell another.
                for (int i = 0; i < gv.getChildCount(); i++) {
                    if (i + gv.getFirstVisiblePosition() != position) {
                        gv.getChildAt(i).setBackgroundColor(Color.parseColor("#067EF2"));
                    } else {
                        gv.getChildAt(i).setBackgroundColor(Color.parseColor("#4ab04d"));
                    }
                }
                // Both branches fetch the contact's location; only a tap recolors first, otherwise
                // GetAddressAsynTask recolors after the address arrives.
                new GetLocationAsynTask().execute();
            } else {
                new GetLocationAsynTask().execute();

            }
        } else {
            loadSavedPreferences();
        }
    }


    private void loadSavedPreferences() {
        // A missing key yields "lati_longi", which the check below treats like the two other
        // no-fix values.
        userLangLat = sharedPreferences.getString("userLangLat", "lati_longi");
        // With no fix stored yet, the spinner stays up while get_lati_longi polls the preference
        // every 500 ms until a location service writes a real value.
        if (userLangLat.equals("lati_longi") || userLangLat.equals("") || userLangLat.equals("lang_lati_string")) {
            if (!progressDialog.isShowing()) {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            get_lati_longi();
        } else {
            // Only a tap recolors here; other callers leave the coloring to GetAddressAsynTask.
            if (grid_view.equals("gridview")) {
                for (int i = 0; i < gv.getChildCount(); i++) {
                    if (i + gv.getFirstVisiblePosition() != gridviewPosition) {
                        gv.getChildAt(i).setBackgroundColor(Color.parseColor("#067EF2"));
                    } else {
                        gv.getChildAt(i).setBackgroundColor(Color.parseColor("#4ab04d"));
                    }
                }

            }
            // stored value is "<longitude> <latitude> <date time>"
            lang_lat = userLangLat;
            latitue = "";
            langitude = "";
            date_time = "";
            // Example: "10.5 20.25 t1 t2" gives langitude "10.5", latitue "20.25" and date_time
            // "t1 t2". The value must hold at least two spaces, or substring throws and nothing
            // here catches it.
            langitude = lang_lat.substring(0, lang_lat.indexOf(" "));
            String temp_lati = lang_lat.substring(lang_lat.indexOf(" ") + 1);
            latitue = temp_lati.substring(0, temp_lati.indexOf(" "));
            date_time = temp_lati.substring(temp_lati.indexOf(" ") + 1);
            // Geocoding runs next and dismisses the spinner when it finishes.
            new GetAddressAsynTask().execute();
        }

    }

    /**
     * AutoUpdate methods
     **/
    public void autoUpdate() {
        // A new Timer per call; callers cancel any previous one first or two refresh schedules
        // would run.
        timer_update = new Timer();
        // Must run before schedule, because schedule takes the task from the timerTask_update
        // field this builds.
        TimerTask__update();
        // First refresh 180000 ms (three minutes) after scheduling, then every 180000 ms.
        timer_update.schedule(timerTask_update, 180000, 180000);
    }

    public void TimerTask__update() {
        timerTask_update = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the view work is posted to the
                // main-thread handler.
                handler_update.post(new Runnable() {
                    public void run() {
                        Text_address.setVisibility(View.GONE);
                        // Cleared so address does not recolor before fetching; GetAddressAsynTask
                        // recolors once the new address is in.
                        grid_view = "";
                        address(gridviewPosition);
                    }
                });
            }
        };
    }

    /**
     * Activity Method
     **/
    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a single refresh schedule across repeated resumes; onPause nulls it
        // so the next resume schedules again.
        if (timer_update == null) {
            autoUpdate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer_update != null) {
            // Nulled after cancel because a cancelled Timer cannot take new tasks and onResume
            // tests for null.
            timer_update.cancel();
            timer_update = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three timers are stopped so no posted runnable touches views after the activity is
        // gone.
        if (timer_location != null) {
            timer_location.cancel();
            timer_location = null;
        }
        if (timer_lati_langi != null) {
            timer_lati_langi.cancel();
            timer_lati_langi = null;
        }
        if (timer_update != null) {
            timer_update.cancel();
            timer_update = null;
        }
    }

    /**
     * Restarts the refresh countdown so the next automatic refresh comes a full three minutes
     * after a tap or login; both branches end in autoUpdate.
     */
    public void dissmiss_start() {
        if (timer_update != null) {
            timer_update.cancel();
            timer_update = null;
            autoUpdate();
        } else {
            autoUpdate();
        }
    }

    /**
     * RefreshBtn OnClick methods
     **/
    public void refreshBtn(View v) {
        // Re-login fetches a fresh contact list and rebuilds the grid; without a network only the
        // no-connection dialog appears.
        if (isConnected()) {
            grid_view = "";
            Text_address.setVisibility(View.GONE);
            // Makes getDashboardData read the contact array on rebuild, even after a registration
            // start.
            type = "Login";
            new LoginAsynTask().execute();

        } else {
            noConnection();
        }
    }

    /**
     * Location setting Checker
     **/

    public void Setting_Checker() {
        // With location off, the buttons and grid are disabled and the spinner covers the screen
        // until location comes on.
        if (!isLocationEnabled(context)) {
            refreshBtn.setEnabled(false);
            addMobileBtn.setEnabled(false);
            gv.setEnabled(false);

            if (!progressDialog.isShowing()) {
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.gps_enable_text, null);
            builder.setCustomTitle(view);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The 500 ms poll starts before the settings screen opens, so the dashboard
                    // fills as soon as the user turns location on and returns.
                    Location_Enable();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialogInterface.cancel();

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // Cancel removes the spinner only; the buttons and grid stay disabled and no
                    // poll is started.
                    progressDialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            // Uses FusedLocation when Play services report success, otherwise
            // ContinuousSendLangLat; isGooglePlayServicesAvailable shows an error dialog in the
            // second case.
            if (isGooglePlayServicesAvailable()) {
                // A running service is stopped and started again, so it restarts rather than being
                // left as it was.
                if (isFusedServiceRunning()) {

                    // FusedLocation is already running
                    stopService(new Intent(this, FusedLocation.class));
                    startService(new Intent(this, FusedLocation.class));
                } else {
                    startService(new Intent(this, FusedLocation.class));
                }
            } else {
                if (isServiceRunning()) {

                    // ContinuousSendLangLat is already running
                    stopService(new Intent(this, ContinuousSendLangLat.class));
                    startService(new Intent(this, ContinuousSendLangLat.class));
                } else {
                    startService(new Intent(this, ContinuousSendLangLat.class));
                }
            }
            // Grid filling waits until location is enabled and a location service has been
            // started.
            getDashboardData();

        }
    }

    /*Checker is location enabled or not*/
    public void Location_Enable() {
        // Polls from the start and then every 500 ms; the task cancels this timer itself once
        // location is on.
        timer_location = new Timer();
        initializeTimerTask_location();
        timer_location.schedule(timerTask_location, 0, 500);


    }

    public void initializeTimerTask_location() {

        timerTask_location = new TimerTask() {
            @Override
            public void run() {
                handler_location.post(new Runnable() {
                    public void run() {
                        // Once location is enabled, the poll stops and runs the same steps as
                        // Setting_Checker's enabled branch: re-enable controls, (re)start the
                        // matching service and fill the grid.
                        if (isLocationEnabled(context)) {
                            if (timer_location != null) {
                                timer_location.cancel();
                                timer_location = null;
                            }
                            refreshBtn.setEnabled(true);
                            addMobileBtn.setEnabled(true);
                            gv.setEnabled(true);

                            if (isGooglePlayServicesAvailable()) {
                                if (isFusedServiceRunning()) {

                                    // FusedLocation is already running
                                    stopService(new Intent(DashBoard.this, FusedLocation.class));
                                    startService(new Intent(DashBoard.this, FusedLocation.class));
                                } else {
                                    startService(new Intent(DashBoard.this, FusedLocation.class));
                                }
                            } else {
                                if (isServiceRunning()) {

                                    // ContinuousSendLangLat is already running
                                    stopService(new Intent(DashBoard.this, ContinuousSendLangLat.class));
                                    startService(new Intent(DashBoard.this, ContinuousSendLangLat.class));
                                } else {
                                    startService(new Intent(DashBoard.this, ContinuousSendLangLat.class));
                                }
                            }
                            getDashboardData();
                        }
                    }
                });
            }
        };


    }

    public void get_lati_longi() {
        // Cancels an earlier poll so only one preference poll runs at a time.
        if (timer_lati_langi != null) {
            timer_lati_langi.cancel();
        }
        timer_lati_langi = new Timer();
        initializeTimerTask_lati_langi();
        // First check at once, then every 500 ms until a real value appears.
        timer_lati_langi.schedule(timerTask_lati_langi, 0, 500);
    }

    public void initializeTimerTask_lati_langi() {

        timerTask_lati_langi = new TimerTask() {
            @Override
            public void run() {
                handler_lati_langi.post(new Runnable() {
                    public void run() {
                        userLangLat = "";
                        // Re-read on each tick because a location service writes the value in the
                        // background.
                        userLangLat = sharedPreferences.getString("userLangLat", "lati_longi");

                        if (!userLangLat.equals("lati_longi") && !userLangLat.equals("") && !userLangLat.equals("lang_lati_string")) {
                            // Stops after the first real value so the address is fetched once per
                            // call of get_lati_longi.
                            if (timer_lati_langi != null) {
                                timer_lati_langi.cancel();
                                timer_lati_langi = null;
                            }
                            lang_lat = userLangLat;
                            latitue = "";
                            langitude = "";
                            date_time = "";
                            // Same split as loadSavedPreferences, for example "10.5 20.25 t1 t2"
                            // into "10.5", "20.25" and "t1 t2".
                            langitude = lang_lat.substring(0, lang_lat.indexOf(" "));
                            String temp_lati = lang_lat.substring(lang_lat.indexOf(" ") + 1);
                            latitue = temp_lati.substring(0, temp_lati.indexOf(" "));
                            date_time = temp_lati.substring(temp_lati.indexOf(" ") + 1);
                            new GetAddressAsynTask().execute();
                        }
                    }
                });
            }
        };


    }

    /**
     * Service CHECKER
     **/
    private boolean isGooglePlayServicesAvailable() {
        // Any status other than SUCCESS also shows the library's error dialog as a side effect, so
        // each call can open a dialog.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == status) {
            return true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        }
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service and matches the fully qualified class name, so renaming or
        // moving ContinuousSendLangLat would stop the match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.synovio.ContinuousSendLangLat".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isFusedServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Same scan as isServiceRunning, for FusedLocation.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.synovio.FusedLocation".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * No Connection Notifier
     **/
    public void noConnection() {
        // Builds a new dialog on each call; customAlertDialog refers only to the latest, which a
        // touch outside dismisses.
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.no_connection, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        customAlertDialog = builder.create();
        customAlertDialog.setCanceledOnTouchOutside(true);
        customAlertDialog.show();

    }

    /**
     * OPTION MENU
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each screen opened from the menu gets the same extras so it can rebuild this dashboard
        // later, and this activity finishes.
        if (id == R.id.profile) {
            Intent i = new Intent(getApplicationContext(), ProfileDetails.class);

            i.putExtra("jsonArray", jsonArray);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", receive_name);
            i.putExtra("ownid", receive_ownid);
            i.putExtra("email", receive_email);
            // The selected label travels as "StringPosition", which getData reads back to reselect
            // the cell.
            i.putExtra("StringPosition", selectedUserName);
            startActivity(i);
            finish();
        } else if (id == R.id.name) {
            Intent i = new Intent(getApplicationContext(), ChangeName.class);

            i.putExtra("jsonArray", jsonArray);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", receive_name);
            i.putExtra("ownid", receive_ownid);
            i.putExtra("email", receive_email);
            i.putExtra("StringPosition", selectedUserName);
            startActivity(i);
            finish();

        } else if (id == R.id.mobile) {
            Intent i = new Intent(getApplicationContext(), ChangeMobile.class);

            i.putExtra("jsonArray", jsonArray);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", receive_name);
            i.putExtra("ownid", receive_ownid);
            i.putExtra("email", receive_email);
            i.putExtra("StringPosition", selectedUserName);
            startActivity(i);
            finish();

        } else if (id == R.id.email) {
            Intent i = new Intent(getApplicationContext(), ChangeEmail.class);

            i.putExtra("jsonArray", jsonArray);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", receive_name);
            i.putExtra("ownid", receive_ownid);
            i.putExtra("email", receive_email);
            i.putExtra("StringPosition", selectedUserName);
            startActivity(i);
            finish();
        } else if (id == R.id.password) {
            Intent i = new Intent(getApplicationContext(), ChangePassword.class);

            i.putExtra("jsonArray", jsonArray);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", receive_name);
            i.putExtra("ownid", receive_ownid);
            i.putExtra("email", receive_email);
            i.putExtra("StringPosition", selectedUserName);
            startActivity(i);
            finish();
        } else if (id == R.id.share) {
            String app_name = getResources().getString(R.string.app_name);
            // Share leaves this activity running; only the chooser is shown.
            final String shareBody = "https://play.google.com/store/apps/details?id=com.example.trackapplication";
            final String subject = "Download " + app_name + " From Play Store";

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Register on " + app_name + ". \nDownload on \n" + shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share With"));

        } else if (id == R.id.terms_condotion) {
            Intent i = new Intent(getApplicationContext(), Terms_Condition.class);

            i.putExtra("jsonArray", jsonArray);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", receive_name);
            i.putExtra("ownid", receive_ownid);
            i.putExtra("email", receive_email);
            i.putExtra("StringPosition", selectedUserName);
            startActivity(i);
            finish();
        } else if (id == R.id.help) {
            Intent i = new Intent(getApplicationContext(), Help.class);

            i.putExtra("jsonArray", jsonArray);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", receive_name);
            i.putExtra("ownid", receive_ownid);
            i.putExtra("email", receive_email);
            i.putExtra("StringPosition", selectedUserName);
            startActivity(i);
            finish();
        } else if (id == R.id.delete_user) {
            Intent i = new Intent(getApplicationContext(), Delete_UserList.class);

            i.putExtra("jsonArray", jsonArray);
            i.putExtra("mobileNumber", mobileNumber);
            i.putExtra("password", password);
            i.putExtra("type", type);
            i.putExtra("name", receive_name);
            i.putExtra("ownid", receive_ownid);
            i.putExtra("email", receive_email);
            i.putExtra("StringPosition", selectedUserName);
            startActivity(i);
            finish();
        } else if (id == R.id.logout) {

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Do you want to Sign Out !").setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removing the stored mobile and password keys before opening
                                    // the login page logs the user out; commit writes them
                                    // synchronously.
                                    sharedPreferences.edit().remove("user_mobile").commit();
                                    sharedPreferences.edit().remove("user_password").commit();
                                    Intent i = new Intent(getApplicationContext(), Login_Page.class);
                                    i.putExtra("back_to", "main");
                                    startActivity(i);
                                    finish();
                                }

                            }).setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        // Reached for every item, including the ones that already started another screen.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only exits through the Yes button.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Do you want to exit the application !").setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the same extras as the menu screens so the add-contact screen can return here with the
     * dashboard data.
     */
    public void addMobileNumber(View v) {
        Intent i = new Intent(getApplicationContext(), AddMobileToLocate.class);
        i.putExtra("jsonArray", jsonArray);
        i.putExtra("mobileNumber", mobileNumber);
        i.putExtra("password", password);
        i.putExtra("type", type);
        i.putExtra("name", receive_name);
        i.putExtra("ownid", receive_ownid);
        i.putExtra("email", receive_email);
        i.putExtra("StringPosition", selectedUserName);
        startActivity(i);
        finish();
    }

    /**
     * Get Data
     **/
    public void getData() {
        Intent intent = getIntent();
        // Extras missing from the intent come back as null.
        jsonArray = intent.getStringExtra("jsonArray");
        mobileNumber = intent.getStringExtra("mobileNumber");
        password = intent.getStringExtra("password");
        type = intent.getStringExtra("type");
        StringPosition = intent.getStringExtra("StringPosition");
        // Seeds the selection so getDashboardData reopens the cell the user last viewed.
        selectedUserName = StringPosition;
        // Setting_Checker is reached only with a network; otherwise the dialog shows and the grid
        // stays empty.
        if (isConnected()) {
            Setting_Checker();
        } else {
            noConnection();
        }


    }

    /**
     * is Connected
     **/
    private boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * isLocationEnable
     **/
    public static boolean isLocationEnabled(Context context) {
        // Stays 0 when permission is missing; 0 equals Settings.Secure.LOCATION_MODE_OFF, so the
        // method then reports location as off.
        int locationMode = 0;
        String locationProviders;

        // API 19 and later read LOCATION_MODE; older versions read the allowed-providers list and
        // treat null or empty as off.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                //Check whether Location Permissions granted or not
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            //Check whether Location Permissions granted or not
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            } else {
                locationProviders = null;
            }
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Posts the stored credentials again, replaces jsonArray with the response and rebuilds the
     * grid from it.
     */
    private class LoginAsynTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

            // Skips show when another step already has the spinner up, so one spinner serves the
            // whole chain.
            if (!progressDialog.isShowing()) {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            {
                URL url;
                BufferedReader reader = null;
                try {
                    //create the URL.
                    String UTFmobile = URLEncoder.encode(mobileNumber, "utf-8");
                    String UTFpassword = URLEncoder.encode(password, "utf-8");
                    url = new URL("https://www.tracking-service.example/loc/user-login.php");

                    // create the HttpURLConnection
                    URLConnection connection = url.openConnection();
                    // Enabling output makes the request send the form body as a POST.
                    connection.setDoOutput(true);

                    OutputStreamWriter outputStreamWr = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWr.write("mob=" + UTFmobile + "&pass=" + UTFpassword);
                    outputStreamWr.close();

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    // Lines are joined with the platform separator; JSON parsing does not depend
                    // on it.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append(System.getProperty("line.separator"));
                    }
                    // Written on the background thread and read in onPostExecute, which runs after
                    // doInBackground returns.
                    jsonArray = sb.toString();
                    String urlShow = url.getProtocol() + "://" + url.getHost() + url.getPath();
                    Log.v(TAG, "Url: " + urlShow);
                    Log.v(TAG, "Response: " + jsonArray);
                    return jsonArray;

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                } finally {
                    try {
                        // reader is still null when the request fails before it is created; the
                        // resulting exception falls into the bare catch.
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }
                }
                // Null after any network failure, which onPostExecute takes as a failed login.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // Connectivity is checked again because it may have dropped during the request.
            if (!isConnected()) {
                progressDialog.dismiss();
                noConnection();
            } else if (results != null) {
                Text_address.setVisibility(View.GONE);
                // A successful login restarts the refresh countdown and rebuilds the grid; the
                // spinner stays until the address chain started by getDashboardData dismisses it.
                dissmiss_start();
                getDashboardData();
            } else {
                // Failure just removes the spinner and keeps the old grid.
                progressDialog.dismiss();
            }
        }


    }

    /**
     * Posts the selected contact's number and reads back that contact's last reported location.
     */
    private class GetLocationAsynTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            if (!progressDialog.isShowing()) {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // Cleared so a failed request cannot reuse the previous contact's response.
            locationJson = "";

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            {
                URL url;
                BufferedReader reader = null;
                try {
                    //create the URL.

                    String UTid = URLEncoder.encode(id_mobile, "utf-8");
                    url = new URL("https://www.tracking-service.example/loc/get-id-lan.php");
                    // create the HttpURLConnection
                    URLConnection connection = url.openConnection();
                    connection.setDoOutput(true);

                    OutputStreamWriter outputStreamWr = new OutputStreamWriter(connection.getOutputStream());
                    // Form body with the URL-encoded contact number as the id.
                    outputStreamWr.write("id=" + UTid);
                    outputStreamWr.close();
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append(System.getProperty("line.separator"));
                    }
                    locationJson = sb.toString();
                    String urlShow = url.toString();
                    Log.v(TAG, "Url: " + urlShow);
                    Log.v(TAG, "Response: " + locationJson);

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }
                }
                // doInBackground returns null on every path; the response reaches onPostExecute
                // through the locationJson field.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            if (!isConnected()) {
                progressDialog.dismiss();
                noConnection();
            } else {
                try {
                    // An empty or malformed body throws here and lands in the catch below, which
                    // shows "No Information found".
                    JSONArray jsonarray = new JSONArray(locationJson);
                    JSONObject jsonObject = jsonarray.getJSONObject(0);
                    String status = jsonObject.getString("status");
                    // Status "1" carries "lan" in the same "longitude latitude date-time" form as
                    // the stored preference.
                    if (status.equals("1")) {
                        lang_lat = jsonObject.getString("lan");

                        latitue = "";
                        langitude = "";
                        date_time = "";
                        // Example: "10.5 20.25 t1 t2" gives "10.5", "20.25" and "t1 t2"; with
                        // fewer than two spaces substring throws into the catch below.
                        langitude = lang_lat.substring(0, lang_lat.indexOf(" "));
                        String temp_lati = lang_lat.substring(lang_lat.indexOf(" ") + 1);
                        latitue = temp_lati.substring(0, temp_lati.indexOf(" "));
                        date_time = temp_lati.substring(temp_lati.indexOf(" ") + 1);
                        new GetAddressAsynTask().execute();
                    } else {
                        String msg = jsonObject.getString("msg");
                        progressDialog.dismiss();
                        // Only "Id not match" shows the invite text with the cell highlighted; any
                        // other message just removes the spinner.
                        if (msg.equals("Id not match")) {
                            for (int i = 0; i < gv.getChildCount(); i++) {
                                if (i + gv.getFirstVisiblePosition() != gridviewPosition) {
                                    gv.getChildAt(i).setBackgroundColor(Color.parseColor("#067EF2"));
                                } else {
                                    gv.getChildAt(i).setBackgroundColor(Color.parseColor("#4ab04d"));
                                }
                            }

                            Text_address.setVisibility(View.VISIBLE);
                            Text_address.setText(inviteString);
                        }
                    }
                } catch (Exception ex) {
                    Text_address.setText("No Information found\n for this user");
                    progressDialog.dismiss();
                    Text_address.setVisibility(View.VISIBLE);
                }

            }
        }


    }

    /**
     * Get the Complete Address from lang_lat
     **/

    private class GetAddressAsynTask extends AsyncTask<Void, Void, String> {
        /**
         * Turns latitue and langitude into a street address through the public geocoding endpoint
         * and shows it with the fix time.
         */
        @Override
        protected void onPreExecute() {
            if (!progressDialog.isShowing()) {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // Cleared so that onPostExecute sees an empty string when this request fails.
            addressJson = "";

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            {
                URL url;
                BufferedReader reader = null;
                try {
                    //create the URL.
                    String UTFlatitude = URLEncoder.encode(latitue, "utf-8");
                    String UTFlongitude = URLEncoder.encode(langitude, "utf-8");
                    // The endpoint takes latitude first, although the stored string puts longitude
                    // first.
                    url = new URL("http://maps.googleapis.com/maps/api/geocode/json?latlng=" + UTFlatitude + "," + UTFlongitude + "&sensor=true");

                    // create the HttpURLConnection
                    URLConnection connection = url.openConnection();
                    connection.setDoOutput(true);

                    OutputStreamWriter outputStreamWr = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWr.close();

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append(System.getProperty("line.separator"));
                    }
                    addressJson = sb.toString();
                    String urlShow = url.toString();
                    Log.v(TAG, "Url: " + urlShow);
                    Log.v(TAG, "Response: " + addressJson);

                } catch (MalformedURLException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }
                }
                // As in the other tasks, the result travels through the addressJson field.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // Dismissed first, which ends the spinner for every chain that reaches this step.
            progressDialog.dismiss();


            if (!isConnected()) {
                noConnection();
            } else if (addressJson.length() != 0) {
                try {


                    JSONObject jsonObj = new JSONObject(addressJson);
                    // Uses the first result's formatted_address; a missing "results" array makes
                    // optJSONArray return null and the call throws into the silent catch.
                    String address = jsonObj.optJSONArray("results").getJSONObject(0)
                            .getString("formatted_address");
                    StringBuilder strReturnedAddress = new StringBuilder("Address:\n");
                    // Example: address "A" and date_time "t1 t2" give the text "Address:\nA\nt1
                    // t2".
                    string_address = strReturnedAddress.append(address + "\n").toString();
                    string_address = strReturnedAddress.append(date_time).toString();
                    Text_address.setVisibility(View.VISIBLE);
                    Text_address.setText(strReturnedAddress);
                    // Position 0 colors only the first child; the other cells keep their current
                    // colors.
                    if (gridviewPosition == 0) {
                        gv.getChildAt(0).setBackgroundColor(Color.parseColor("#4ab04d"));
                    } else if (!grid_view.equals("gridview")) {
                        for (int i = 0; i < gv.getChildCount(); i++) {
                            if (i + gv.getFirstVisiblePosition() != gridviewPosition) {
                                gv.getChildAt(i).setBackgroundColor(Color.parseColor("#067EF2"));
                            } else {
                                gv.getChildAt(i).setBackgroundColor(Color.parseColor("#4ab04d"));
                            }
                        }

                    }


                } catch (Exception ex) {

                }

            }
        }


    }
}
