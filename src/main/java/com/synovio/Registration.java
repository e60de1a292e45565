package com.synovio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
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

public class Registration extends AppCompatActivity {
    EditText Edit_name, Edit_email, Edit_mobile, Edit_password;
    String name = "", email = "", mobileNumber = "", password = "", registrationJson = "";
    private static final String TAG = "TrackApplication.java";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        Edit_name = (EditText) findViewById(R.id.name);
        Edit_email = (EditText) findViewById(R.id.email);
        Edit_mobile = (EditText) findViewById(R.id.mobile);
        Edit_password = (EditText) findViewById(R.id.password);
    }

    public void register(View v) {
        if (Edit_name.length() == 0) {
            showToast("Please enter your name");
        } else if (Edit_email.length() == 0) {
            showToast("Please enter your email id");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(Edit_email.getText()).matches()) {
            showToast("Please enter valid email id");
        } else if (Edit_mobile.length() == 0) {
            showToast("Please enter your mobile number");
        } else if (Edit_mobile.length() != 10) {
            showToast("Please enter valid mobile number");
        } else if (Edit_password.length() == 0) {
            showToast("Please enter your password");
        } else {
            name = Edit_name.getText().toString();
            email = Edit_email.getText().toString();
            mobileNumber = Edit_mobile.getText().toString();
            password = Edit_password.getText().toString();
            new RegistrationAsynTask().execute();
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        savePreferences("back_to_FrontPage", "back_to_FrontPage");
        startActivity(new Intent(getApplicationContext(), FrontPage.class));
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

    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private class RegistrationAsynTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog = new ProgressDialog(Registration.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            registrationJson = "";
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            BufferedReader reader = null;
            try {
                String UTFname = URLEncoder.encode(name, "utf-8");
                String UTFemail = URLEncoder.encode(email, "utf-8");
                String UTFmobile = URLEncoder.encode(mobileNumber, "utf-8");
                String UTFpassword = URLEncoder.encode(password, "utf-8");
                URL url = new URL("http://www.trackservice.example/loc/user-reg.php?name=" + UTFname + "&email=" + UTFemail + "&mob=" + UTFmobile + "&pass=" + UTFpassword);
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
                registrationJson = sb.toString();
                // the query holds the password, so only the address part is logged
                String urlShow = url.getProtocol() + "://" + url.getHost() + url.getPath();
                Log.v(TAG, "Url: " + urlShow);
                Log.v(TAG, "Response: " + registrationJson);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            progressDialog.dismiss();
            if (!isConnected()) {
                showToast("No Internet Connection");
            } else if (registrationJson.length() != 0) {
                try {
                    JSONArray jsonArrayRegistration = new JSONArray(registrationJson);
                    JSONObject jsonObjectRegistration = jsonArrayRegistration.getJSONObject(0);
                    if (jsonObjectRegistration.getString("status").equals("1")) {
                        savePreferences("user_mobile", mobileNumber);
                        savePreferences("user_password", password);
                        Intent i = new Intent(getApplicationContext(), DashBoard.class);
                        i.putExtra("jsonArray", registrationJson);
                        i.putExtra("mobileNumber", mobileNumber);
                        i.putExtra("password", password);
                        i.putExtra("type", "registration");
                        i.putExtra("StringPosition", "");
                        startActivity(i);
                        finish();
                    } else {
                        showToast(jsonObjectRegistration.getString("msg"));
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
