package com.synovio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class AddMobileToLocate extends AppCompatActivity {
    EditText Edit_name, Edit_mobile;
    String loginJson = "", mobileNumber = "", password = "", type = "", StringPosition = "", memberName = "", memberMobile = "", addJson = "";
    private static final String TAG = "TrackApplication.java";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_mobile_to_locate);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView my_title = (TextView) findViewById(R.id.my_title);
        my_title.setText("Add Member");
        progressDialog = new ProgressDialog(this);
        Edit_name = (EditText) findViewById(R.id.memberName);
        Edit_mobile = (EditText) findViewById(R.id.memberMobile);

        Intent intent = getIntent();
        loginJson = intent.getStringExtra("jsonArray");
        mobileNumber = intent.getStringExtra("mobileNumber");
        password = intent.getStringExtra("password");
        type = intent.getStringExtra("type");
        StringPosition = intent.getStringExtra("StringPosition");
    }

    public void submit(View v) {
        if (Edit_name.length() == 0) {
            showToast("Please enter the name");
        } else if (Edit_mobile.length() == 0) {
            showToast("Please enter the mobile number");
        } else if (Edit_mobile.length() != 10) {
            showToast("Please enter valid mobile number");
        } else {
            memberName = Edit_name.getText().toString();
            memberMobile = Edit_mobile.getText().toString();
            new AddMobileAsynTask().execute();
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        openDashBoard();
    }

    private void openDashBoard() {
        Intent i = new Intent(getApplicationContext(), DashBoard.class);
        i.putExtra("jsonArray", loginJson);
        i.putExtra("mobileNumber", mobileNumber);
        i.putExtra("password", password);
        i.putExtra("type", type);
        i.putExtra("StringPosition", StringPosition);
        startActivity(i);
        finish();
    }

    private void showToast(String message) {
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

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /** Sends the request to url and returns the answer, or "" when it fails. */
    private String post(URL url) {
        BufferedReader reader = null;
        String answer = "";
        try {
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            OutputStreamWriter outputStreamWr = new OutputStreamWriter(connection.getOutputStream());
            outputStreamWr.flush();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(System.getProperty("line.separator"));
            }
            answer = sb.toString();
            // the query may hold the password, so only the address part is logged
            Log.v(TAG, "Url: " + url.getProtocol() + "://" + url.getHost() + url.getPath());
            Log.v(TAG, "Response: " + answer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
        return answer;
    }

    private class AddMobileAsynTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            addJson = "";
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                addJson = post(new URL("http://www.trackservice.example/loc/add-mob.php?mob1=" + URLEncoder.encode(mobileNumber, "utf-8")
                        + "&mob2=" + URLEncoder.encode(memberMobile, "utf-8") + "&name=" + URLEncoder.encode(memberName, "utf-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            if (!isConnected()) {
                progressDialog.dismiss();
                showToast("No Internet Connection");
            } else if (addJson.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONArray(addJson).getJSONObject(0);
                    if (jsonObject.getString("status").equals("1")) {
                        new LoginAsynTask().execute();
                    } else {
                        progressDialog.dismiss();
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }
        }
    }

    private class LoginAsynTask extends AsyncTask<Void, Void, String> {
        String answer = "";

        @Override
        protected String doInBackground(Void... params) {
            try {
                answer = post(new URL("http://www.trackservice.example/loc/user-login.php?mob=" + URLEncoder.encode(mobileNumber, "utf-8")
                        + "&pass=" + URLEncoder.encode(password, "utf-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            if (!isConnected()) {
                showToast("No Internet Connection");
            } else if (answer.length() != 0) {
                showToast("Member added successfully");
                loginJson = answer;
                type = "Login";
                openDashBoard();
            }
        }
    }
}
