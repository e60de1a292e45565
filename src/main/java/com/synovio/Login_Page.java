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

public class Login_Page extends AppCompatActivity {
    EditText Edit_mobile, Edit_password;
    String mobileNumber = "", password = "", loginJson = "", back_to = "";
    private static final String TAG = "TrackApplication.java";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        Edit_mobile = (EditText) findViewById(R.id.mobile);
        Edit_password = (EditText) findViewById(R.id.password);
        back_to = getIntent().getStringExtra("back_to");
        loadSavedPreferences();
    }

    private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String user_mobile = sharedPreferences.getString("user_mobile", "user_mobile");
        String user_password = sharedPreferences.getString("user_password", "user_password");
        if (!user_mobile.equals("user_mobile") && !user_password.equals("user_password")) {
            mobileNumber = user_mobile;
            password = user_password;
            new LoginAsynTask().execute();
        }
    }

    public void login(View v) {
        if (Edit_mobile.length() == 0) {
            showToast("Please enter your mobile number");
        } else if (Edit_mobile.length() != 10) {
            showToast("Please enter valid mobile number");
        } else if (Edit_password.length() == 0) {
            showToast("Please enter your password");
        } else {
            mobileNumber = Edit_mobile.getText().toString();
            password = Edit_password.getText().toString();
            new LoginAsynTask().execute();
        }
    }

    public void forgotPassword(View v) {
        Intent i = new Intent(getApplicationContext(), ForgotPassword.class);
        i.putExtra("back_to", back_to);
        startActivity(i);
        finish();
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent i;
        if ("main".equals(back_to)) {
            i = new Intent(getApplicationContext(), MainFrontPage.class);
        } else {
            savePreferences("back_to_FrontPage", "back_to_FrontPage");
            i = new Intent(getApplicationContext(), FrontPage.class);
        }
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

    private class LoginAsynTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog = new ProgressDialog(Login_Page.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loginJson = "";
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            BufferedReader reader = null;
            try {
                String UTFmobile = URLEncoder.encode(mobileNumber, "utf-8");
                String UTFpassword = URLEncoder.encode(password, "utf-8");
                URL url = new URL("http://www.trackservice.example/loc/user-login.php?mob=" + UTFmobile + "&pass=" + UTFpassword);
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
                loginJson = sb.toString();
                // the query holds the password, so only the address part is logged
                String urlShow = url.getProtocol() + "://" + url.getHost() + url.getPath();
                Log.v(TAG, "Url: " + urlShow);
                Log.v(TAG, "Response: " + loginJson);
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
            } else if (loginJson.length() != 0) {
                try {
                    JSONArray jsonArrayLogin = new JSONArray(loginJson);
                    JSONObject jsonObjectLogin = jsonArrayLogin.getJSONObject(0);
                    if (jsonObjectLogin.getString("status").equals("1")) {
                        savePreferences("user_mobile", mobileNumber);
                        savePreferences("user_password", password);
                        Intent i = new Intent(getApplicationContext(), DashBoard.class);
                        i.putExtra("jsonArray", loginJson);
                        i.putExtra("mobileNumber", mobileNumber);
                        i.putExtra("password", password);
                        i.putExtra("type", "Login");
                        i.putExtra("StringPosition", "");
                        startActivity(i);
                        finish();
                    } else {
                        showToast(jsonObjectLogin.getString("msg"));
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
