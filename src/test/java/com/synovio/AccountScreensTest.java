/*
 * Robolectric tests of the screens reached from DashBoard's menu: profile, email, name, mobile,
 * password, deleting tracked members, help, terms and sharing. Each test first registers users
 * directly on the server object. It then builds DashBoard from a real login answer and opens the
 * activity that the menu item starts, typing into fields and clicking views as a user would.
 * Requests run on real background threads, so results are awaited through the waitFor helpers.
 * Several tests end with assertSentSafely.
 */
package com.synovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends AppTestBase {

    /** Logs in on the server and opens DashBoard with the answer, as Login_Page does. */
    DashBoard dashboard() throws Exception {
        // Writes by hand the saved credentials and last fix that Login_Page and
        // ContinuousSendLangLat would leave behind before DashBoard opens.
        saveCredentials(MOBILE, PASSWORD);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userLangLat", "88.25 22.5 01-02-2026 09:00 AM").commit();
        // Asks the server object directly instead of going through Login_Page, which yields the
        // same answer a real login would hand DashBoard.
        String answer = server.handle("http://x/loc/user-login.php?mob=" + MOBILE + "&pass=" + PASSWORD, "");
        return open(DashBoard.class, new Intent(app, DashBoard.class).putExtra("jsonArray", answer)
                .putExtra("mobileNumber", MOBILE).putExtra("password", PASSWORD).putExtra("type", "Login").putExtra("StringPosition", ""));
    }

    <T extends Activity> T fromMenu(int item, Class<T> expected) throws Exception {
        DashBoard dashboard = dashboard();
        // clickMenuItem runs DashBoard's menu handling, and follow then opens whatever activity it
        // started, with the same extras.
        shadowOf(dashboard).clickMenuItem(item);
        return follow(dashboard, expected);
    }

    static JSONObject profileIn(Intent dashboard) throws Exception {
        // The account's own details sit in the first object of the login answer. The tracked
        // members are read from the second object in deleteRemovesAMemberAndRefreshesTheList.
        return new JSONArray(dashboard.getStringExtra("jsonArray")).getJSONObject(0);
    }

    @Test
    public void profileShowsTheUsersDetails() throws Exception {
        register("Asha", MOBILE);
        ProfileDetails profile = fromMenu(R.id.profile, ProfileDetails.class);
        assertEquals("Name: Asha", ((TextView) profile.findViewById(R.id.profileName)).getText().toString());
        assertEquals("Mobile: " + MOBILE, ((TextView) profile.findViewById(R.id.profileMobile)).getText().toString());
        assertEquals("Email: Asha@mail.example", ((TextView) profile.findViewById(R.id.profileEmail)).getText().toString());
        click(profile, R.id.back);
        // Back must hand on the unchanged login answer, so the reopened DashBoard still carries
        // the registered name.
        assertEquals("Asha", profileIn(follow(profile, DashBoard.class).getIntent()).getString("name"));
    }

    @Test
    public void changeEmailSavesItAndReturnsToTheDashboard() throws Exception {
        register("Asha", MOBILE);
        ChangeEmail change = fromMenu(R.id.email, ChangeEmail.class);
        // An empty submit only toasts and sends nothing, so the toast can be read at once without
        // waiting.
        click(change, R.id.submit);
        assertEquals("Please enter new email id", latestToast());
        type(change, R.id.newEmail, "asha@new.example");
        click(change, R.id.submit);
        // The new email is checked in the answer given to DashBoard, which comes from the re-login
        // after the change.
        waitForStart(change, DashBoard.class);
        assertEquals("asha@new.example", profileIn(shadowOf(change).getNextStartedActivity()).getString("email"));
    }

    @Test
    public void changeNameSavesItAndReturnsToTheDashboard() throws Exception {
        register("Asha", MOBILE);
        ChangeName change = fromMenu(R.id.name, ChangeName.class);
        click(change, R.id.submit);
        assertEquals("Please enter new name", latestToast());
        type(change, R.id.newName, "Asha Rao");
        click(change, R.id.submit);
        waitForStart(change, DashBoard.class);
        assertEquals("Asha Rao", profileIn(shadowOf(change).getNextStartedActivity()).getString("name"));
        assertSentSafely();
    }

    @Test
    public void changeMobileChecksItAndSavesIt() throws Exception {
        register("Asha", MOBILE);
        // A second account makes MEMBER a taken number, so the server-side duplicate check can
        // fail.
        register("Ravi", MEMBER);
        ChangeMobile change = fromMenu(R.id.mobile, ChangeMobile.class);
        // Five digits fail the local ten-digit check before any request is made.
        type(change, R.id.newMobile, "91234");
        click(change, R.id.submit);
        assertEquals("Please enter valid mobile number", latestToast());
        type(change, R.id.newMobile, MEMBER);
        click(change, R.id.submit);
        // This text is the server's msg, so the test must wait for the background request to
        // finish.
        waitForToast("Mobile number already registered");
        type(change, R.id.newMobile, "9000000002");
        click(change, R.id.submit);
        waitForStart(change, DashBoard.class);
        assertEquals("9000000002", shadowOf(change).getNextStartedActivity().getStringExtra("mobileNumber"));
        assertEquals("9000000002", PreferenceManager.getDefaultSharedPreferences(app).getString("user_mobile", null));
        // Logging in with the new number shows the server holds the change, not only the screen
        // and preferences.
        assertTrue(server.handle("http://x/loc/user-login.php?mob=9000000002&pass=" + PASSWORD, "").contains("\"status\":\"1\""));
        assertSentSafely();
    }

    @Test
    public void changePasswordNeedsMatchingFieldsAndSavesIt() throws Exception {
        register("Asha", MOBILE);
        ChangePassword change = fromMenu(R.id.password, ChangePassword.class);
        // Only the new password is filled, so the missing confirm field is reported first.
        type(change, R.id.newPassword, "fresh");
        click(change, R.id.submit);
        assertEquals("Please enter confirm password", latestToast());
        type(change, R.id.confirmPassword, "other");
        click(change, R.id.submit);
        assertEquals("New Password and Confirm Password should be same", latestToast());
        type(change, R.id.newPassword, "fresh");
        type(change, R.id.confirmPassword, "fresh");
        click(change, R.id.submit);
        waitForStart(change, DashBoard.class);
        assertEquals("fresh", shadowOf(change).getNextStartedActivity().getStringExtra("password"));
        assertEquals("fresh", PreferenceManager.getDefaultSharedPreferences(app).getString("user_password", null));
        assertTrue(server.handle("http://x/loc/user-login.php?mob=" + MOBILE + "&pass=fresh", "").contains("\"status\":\"1\""));
        assertSentSafely();
    }

    @Test
    public void deleteRemovesAMemberAndRefreshesTheList() throws Exception {
        register("Asha", MOBILE);
        // Members are added straight on the server in this order, so Ravi is the first row.
        server.handle("http://x/loc/add-mob.php?mob1=" + MOBILE + "&mob2=" + MEMBER + "&name=Ravi", "");
        server.handle("http://x/loc/add-mob.php?mob1=" + MOBILE + "&mob2=9000000001&name=Mina", "");
        Delete_UserList delete = fromMenu(R.id.delete_user, Delete_UserList.class);
        ListView list = delete.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        // getCount reflects the adapter at once, but rows exist only after layout, which the clock
        // advance in waitFor allows.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Ravi", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.delete_button).performClick());
        waitFor(() -> list.getCount() == 1);
        assertEquals("Mina", list.getItemAtPosition(0));
        assertFalse(server.handle("http://x/loc/user-login.php?mob=" + MOBILE + "&pass=" + PASSWORD, "").contains("Ravi"));
        click(delete, R.id.backArrow);
        // The back arrow must hand DashBoard a refreshed answer whose second object lists only the
        // remaining member.
        assertEquals(1, new JSONArray(shadowOf(delete).getNextStartedActivity().getStringExtra("jsonArray")).getJSONObject(1).getJSONArray("addmobile").length());
        assertSentSafely();
    }

    @Test
    public void failedRequestsWarnAndCloseTheDialog() throws Exception {
        register("Asha", MOBILE);
        server.handle("http://x/loc/add-mob.php?mob1=" + MOBILE + "&mob2=" + MEMBER + "&name=Ravi", "");
        ChangeName change = fromMenu(R.id.name, ChangeName.class);
        // Both screens are opened, and the member row is laid out, before the server stops, so
        // only the requests that follow fail.
        Delete_UserList delete = fromMenu(R.id.delete_user, Delete_UserList.class);
        ListView list = delete.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 1);
        server.stop();

        type(change, R.id.newName, "Asha Rao");
        click(change, R.id.submit);
        waitForToast("Something went wrong, please try again");
        // ServerTask dismisses its dialog before reporting, so a failure must leave the dialog
        // hidden and start no DashBoard.
        assertFalse(change.progressDialog.isShowing());
        assertNull(shadowOf(change).getNextStartedActivity());

        // Clearing the toasts keeps the first failure's identical text from satisfying the next
        // wait.
        ShadowToast.reset();
        assertTrue(list.getChildAt(0).findViewById(R.id.delete_button).performClick());
        waitForToast("Something went wrong, please try again");
        assertFalse(delete.progressDialog.isShowing());
        // The failed delete must leave the single row in place.
        assertEquals(1, list.getCount());
    }

    @Test
    public void helpSendsTheQueryOverHttps() throws Exception {
        register("Asha", MOBILE);
        Help help = fromMenu(R.id.help, Help.class);
        click(help, R.id.submit);
        assertEquals("Please enter your query", latestToast());
        type(help, R.id.queryEdit, "How do I add my son?");
        click(help, R.id.submit);
        waitForStart(help, DashBoard.class);
        assertEquals("Thank you for your query, we will get back to you soon", latestToast());
        // The server records the query prefixed by the account's email and mobile, as taken from
        // the registration.
        assertEquals("Asha@mail.example " + MOBILE + ": How do I add my son?", server.queries.get(0));
    }

    @Test
    public void termsShowTheTermsText() throws Exception {
        register("Asha", MOBILE);
        Terms_Condition terms = fromMenu(R.id.terms_condotion, Terms_Condition.class);
        String text = ((TextView) terms.findViewById(R.id.textView1)).getText().toString();
        // Only the two ends of the text are compared: the string resources around the app name at
        // the start, and the contact line at the end.
        assertTrue(text, text.startsWith(terms.getString(R.string.terms_one) + " TrackApplication " + terms.getString(R.string.terms_two)));
        assertTrue(text, text.endsWith(terms.getString(R.string.terms_six) + " : info@app-support.example\n"));
        click(terms, R.id.back);
        follow(terms, DashBoard.class);
    }

    @Test
    public void shareOffersTheAppsText() throws Exception {
        register("Asha", MOBILE);
        DashBoard dashboard = dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.share);
        // Sharing starts a chooser that wraps the send intent, so the subject and text are read
        // from its EXTRA_INTENT.
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download Synovio From Play Store", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Register on Synovio."));
    }
}
