/*
 * Screens build an address with address, wrap it in a ServerTask that overrides onSuccess, and
 * call execute on the main thread. The task shows a progress dialog and posts in the background.
 * Back on the main thread, it either calls onSuccess with the raw answer or toasts why not.
 * openDashBoard finishes the calling screen, so each screen leaves the back stack once DashBoard
 * opens. ContinuousSendLangLat calls address and post directly, without the dialog or status
 * check.
 */
package com.synovio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What Login_Page, Registration, AddMobileToLocate, ChangeEmail and ProfileDetails share: the
 * toast, the saved preferences, the way back to DashBoard and the requests to the server.
 */
abstract class ServerActivity extends AppCompatActivity {
    private static final String TAG = "TrackApplication.java";
    /**
     * The page name is appended right after this, so it must end with a slash.
     */
    static final String SERVER = "https://www.trackservice.example/loc/";

    void showToast(String message) {
        LayoutInflater li = getLayoutInflater();
        View v1 = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) v1.findViewById(R.id.toastText);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(v1);
        toast.show();
    }

    void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes before returning, so a screen started right after reads the new value.
        sharedPreferences.edit().putString(key, value).commit();
    }

    void openDashBoard(String jsonArray, String mobileNumber, String password, String type, String StringPosition) {
        Intent i = new Intent(getApplicationContext(), DashBoard.class);
        i.putExtra("jsonArray", jsonArray);
        i.putExtra("mobileNumber", mobileNumber);
        i.putExtra("password", password);
        i.putExtra("type", type);
        i.putExtra("StringPosition", StringPosition);
        startActivity(i);
        // Finishing the caller means back from DashBoard never lands on this screen again.
        finish();
    }

    boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network still connecting counts as connected, and with no active network the result is
        // false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /** The address of a server page with its values, encoded: name, value, name, value... */
    static String address(String page, String... params) {
        StringBuilder sb = new StringBuilder(SERVER).append(page);
        try {
            for (int i = 0; i < params.length; i += 2) {
                // params must come in name and value pairs; an odd count throws
                // ArrayIndexOutOfBoundsException when reading the missing value. Only values are
                // encoded: ("user-login.php", "mob", "98 76", "pass", "a&b") gives SERVER +
                // "user-login.php?mob=98+76&pass=a%26b".
                sb.append(i == 0 ? "?" : "&").append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], "utf-8"));
            }
        } catch (IOException e) {
            // UnsupportedEncodingException is the checked IOException here. It cannot arise for
            // utf-8, which every Java platform supports, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Sends the address's values as the request's form body and returns the answer, or "" when it
     * fails; not on the main thread.
     */
    static String post(String address) {
        BufferedReader reader = null;
        String answer = "";
        try {
            int query = address.indexOf('?');
            // The address is split at its first '?'. For ".../user-login.php?mob=1&pass=2" the URL
            // is ".../user-login.php" and the body is "mob=1&pass=2", already form-encoded by
            // address.
            URL url = new URL(query < 0 ? address : address.substring(0, query));
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            OutputStreamWriter outputStreamWr = new OutputStreamWriter(connection.getOutputStream());
            // setDoOutput makes this a POST. Closing the writer finishes the body before the
            // answer is read.
            outputStreamWr.write(query < 0 ? "" : address.substring(query + 1));
            outputStreamWr.close();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gets a separator, so the answer ends with one.
                // JSONArray parsing ignores that trailing whitespace.
                sb.append(line).append(System.getProperty("line.separator"));
            }
            answer = sb.toString();
            Log.v(TAG, "Url: " + url);
            Log.v(TAG, "Response: " + answer);
        } catch (IOException e) {
            // Any I/O failure, including an HTTP error status that makes getInputStream throw,
            // leaves answer "". ServerTask then reports that as unreadable.
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
        return answer;
    }

    /**
     * One request with the progress dialog: onSuccess gets the answer when its first object has
     * status 1, else its msg is shown, or a warning when the request failed or its answer is unreadable.
     */
    abstract class ServerTask extends AsyncTask<Void, Void, String> {
        final String address;
        /**
         * The dialog is built with the task, so a ServerTask must be constructed on the main
         * thread while the activity is alive.
         */
        ProgressDialog progressDialog = new ProgressDialog(ServerActivity.this);

        ServerTask(String address) {
            this.address = address;
        }

        abstract void onSuccess(String answer);

        @Override
        protected void onPreExecute() {
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // show first runs the dialog's own creation, which installs its standard layout.
            // Setting the custom layout afterwards replaces that layout instead of being replaced
            // by it.
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return post(address);
        }

        @Override
        protected void onPostExecute(String answer) {
            super.onPostExecute(answer);
            progressDialog.dismiss();
            // Connectivity is checked after the request, so being offline wins over whatever
            // answer came back.
            if (!isConnected()) {
                showToast("No Internet Connection");
            } else {
                try {
                    // Only the first element's status decides. [{"status":"1",...}] calls
                    // onSuccess with the whole text, while [{"status":"0","msg":"Wrong password"}]
                    // toasts "Wrong password".
                    JSONObject jsonObject = new JSONArray(answer).getJSONObject(0);
                    if (jsonObject.getString("status").equals("1")) {
                        onSuccess(answer);
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // An empty answer, a non-array answer, a missing status or msg key, or an
                    // exception thrown inside onSuccess itself all end here.
                    Log.v(TAG, "Unexpected answer: " + answer);
                    showToast("Something went wrong, please try again");
                }
            }
        }
    }
}
