/*
 * Walks the screens that come before the dashboard: the intro slides and options page,
 * registration, login, forgotten password, the back paths between them, and sign-out from the
 * dashboard. Tests open a screen, type into and click its views, then check the validation toasts,
 * the next started activity and its extras. Steps that go through the server finish
 * asynchronously, so those tests wait for the next activity or toast instead of asserting at once.
 * Credentials saved in the default shared preferences decide whether the start screens forward
 * straight to login, and sign-out must clear them.
 */
package com.synovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartScreensTest extends AppTestBase {

    /** The page of the pager whose view with that id shows the text, or the options page when text is null. */
    static View page(FrontPage front, int id, String text) {
        ViewPager pager = front.findViewById(R.id.pager);
        // The pager keeps only pages near the current one as children. The search looks only at
        // those and fails if the wanted page is not among them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // With null text, id goes unused and the options page is the child whose
            // login_relative view is visible. Each child checked must contain that view, since its
            // visibility is read directly.
            if (text == null ? child.findViewById(R.id.login_relative).getVisibility() == View.VISIBLE
                    : text.equals(((TextView) child.findViewById(id)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no page shows " + text);
    }

    /**
     * The arrow moves one slide, and skip jumps to the options page at index 3 and hides itself.
     * The options page's two buttons open registration and a login marked with back_to "main".
     */
    @Test
    public void slidesLeadToTheOptionsPage() {
        FrontPage front = open(FrontPage.class);
        page(front, R.id.tv, front.getString(R.string.slide_text_one));

        click(front, R.id.arrow);
        ViewPager pager = front.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        page(front, R.id.tv1, front.getString(R.string.slide_text_tv2));

        click(front, R.id.skip);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, front.findViewById(R.id.skip).getVisibility());
        View options = page(front, 0, null);
        assertEquals("Welcome to Synovio\nPlease select your option", ((TextView) options.findViewById(R.id.textView)).getText().toString());

        assertTrue(options.findViewById(R.id.track).performClick());
        assertEquals(Registration.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
        assertTrue(options.findViewById(R.id.invite).performClick());
        Intent login = shadowOf(front).getNextStartedActivity();
        assertEquals(Login_Page.class.getName(), login.getComponent().getClassName());
        assertEquals("main", login.getStringExtra("back_to"));
    }

    /**
     * Registration checks name, email, mobile and password in that order, each failure with its
     * own toast. An address without @ fails the email check, and the five-digit "98765" fails the
     * mobile check. Success opens the dashboard as a registration and saves the mobile and
     * password; a second registration with the same mobile is refused.
     */
    @Test
    public void registrationChecksEachFieldAndOpensTheDashboard() throws Exception {
        Registration registration = open(Registration.class);
        click(registration, R.id.register);
        assertEquals("Please enter your name", latestToast());
        type(registration, R.id.name, "Asha");
        type(registration, R.id.email, "asha-at-mail");
        click(registration, R.id.register);
        assertEquals("Please enter valid email id", latestToast());
        type(registration, R.id.email, "asha@mail.example");
        type(registration, R.id.mobile, "98765");
        click(registration, R.id.register);
        assertEquals("Please enter valid mobile number", latestToast());
        type(registration, R.id.mobile, MOBILE);
        click(registration, R.id.register);
        assertEquals("Please enter your password", latestToast());
        type(registration, R.id.password, PASSWORD);
        click(registration, R.id.register);

        waitForStart(registration, DashBoard.class);
        Intent dashboard = shadowOf(registration).getNextStartedActivity();
        assertEquals("registration", dashboard.getStringExtra("type"));
        assertEquals("Asha", new JSONArray(dashboard.getStringExtra("jsonArray")).getJSONObject(0).getString("name"));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(MOBILE, preferences.getString("user_mobile", null));
        assertEquals(PASSWORD, preferences.getString("user_password", null));

        Registration again = open(Registration.class);
        type(again, R.id.name, "Other");
        type(again, R.id.email, "other@mail.example");
        type(again, R.id.mobile, MOBILE);
        type(again, R.id.password, "other");
        click(again, R.id.register);
        waitForToast("Mobile number already registered");
    }

    /**
     * Login checks for a mobile, then its validity ("123" fails), then for a password. Success
     * passes type Login, the mobile, the password, an empty StringPosition and the server's JSON
     * to the dashboard, saves the mobile and finishes the login screen.
     */
    @Test
    public void loginOpensTheDashboardWithItsExtras() throws Exception {
        register("Asha", MOBILE);
        Login_Page login = open(Login_Page.class);
        click(login, R.id.login);
        assertEquals("Please enter your mobile number", latestToast());
        type(login, R.id.mobile, "123");
        click(login, R.id.login);
        assertEquals("Please enter valid mobile number", latestToast());
        type(login, R.id.mobile, MOBILE);
        click(login, R.id.login);
        assertEquals("Please enter your password", latestToast());
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);

        waitForStart(login, DashBoard.class);
        Intent dashboard = shadowOf(login).getNextStartedActivity();
        assertEquals("Login", dashboard.getStringExtra("type"));
        assertEquals(MOBILE, dashboard.getStringExtra("mobileNumber"));
        assertEquals(PASSWORD, dashboard.getStringExtra("password"));
        assertEquals("", dashboard.getStringExtra("StringPosition"));
        assertEquals("Asha", new JSONArray(dashboard.getStringExtra("jsonArray")).getJSONObject(0).getString("name"));
        assertEquals(MOBILE, PreferenceManager.getDefaultSharedPreferences(app).getString("user_mobile", null));
        assertTrue(login.isFinishing());
        assertSentSafely();
    }

    /**
     * A wrong password shows the server's message, opens no screen and saves no credentials.
     */
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        register("Asha", MOBILE);
        Login_Page login = open(Login_Page.class);
        type(login, R.id.mobile, MOBILE);
        type(login, R.id.password, "wrong");
        click(login, R.id.login);
        waitForToast("Invalid mobile number or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("user_mobile", null));
    }

    /**
     * With no active network, login reports the missing connection and stays on its screen.
     */
    @Test
    public void loginWithoutAConnectionSaysSo() throws Exception {
        register("Asha", MOBILE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Login_Page login = open(Login_Page.class);
        type(login, R.id.mobile, MOBILE);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        waitForToast("No Internet Connection");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Saved credentials make the intro screen finish and hand over to login, which goes on to the
     * dashboard without any typing. The main start screen also forwards to login.
     */
    @Test
    public void savedCredentialsLogInAtOnce() throws Exception {
        register("Asha", MOBILE);
        saveCredentials(MOBILE, PASSWORD);
        FrontPage front = open(FrontPage.class);
        assertTrue(front.isFinishing());
        Login_Page login = follow(front, Login_Page.class);
        waitForStart(login, DashBoard.class);
        assertEquals(MOBILE, shadowOf(login).getNextStartedActivity().getStringExtra("mobileNumber"));

        MainFrontPage main = open(MainFrontPage.class);
        assertEquals(Login_Page.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Forgot password rejects the five-digit "98765" on the screen itself and an unregistered
     * number through the server's toast. For the registered number it records a mail with the
     * password, returns to login with a toast, and keeps back_to "main".
     */
    @Test
    public void forgotPasswordMailsThePasswordAndReturnsToLogin() throws Exception {
        register("Asha", MOBILE);
        Intent start = new Intent(app, Login_Page.class).putExtra("back_to", "main");
        Login_Page login = open(Login_Page.class, start);
        click(login, R.id.forgot);
        ForgotPassword forgot = follow(login, ForgotPassword.class);
        type(forgot, R.id.track, "98765");
        click(forgot, R.id.continu);
        assertEquals("Please enter valid mobile no", latestToast());
        type(forgot, R.id.track, "9000000000");
        click(forgot, R.id.continu);
        waitForToast("Mobile number not registered");
        type(forgot, R.id.track, MOBILE);
        click(forgot, R.id.continu);
        waitForStart(forgot, Login_Page.class);
        assertEquals("Password has sent to your email id", latestToast());
        assertEquals("To: Asha@mail.example - your password is " + PASSWORD, server.mails.get(0));
        assertEquals("main", shadowOf(forgot).getNextStartedActivity().getStringExtra("back_to"));
        assertSentSafely();
    }

    /**
     * Login's back goes to the main screen when back_to is "main", and otherwise to the intro
     * screen's options page at index 3. Registration's back also leads there.
     */
    @Test
    public void backPathsLeadToTheStartScreens() {
        Login_Page fromMain = open(Login_Page.class, new Intent(app, Login_Page.class).putExtra("back_to", "main"));
        click(fromMain, R.id.back);
        MainFrontPage main = follow(fromMain, MainFrontPage.class);
        click(main, R.id.signup);
        assertEquals(Registration.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.login);
        assertEquals("main", shadowOf(main).getNextStartedActivity().getStringExtra("back_to"));

        Login_Page login = open(Login_Page.class);
        login.onBackPressed();
        FrontPage front = follow(login, FrontPage.class);
        assertEquals(3, ((ViewPager) front.findViewById(R.id.pager)).getCurrentItem());

        Registration registration = open(Registration.class);
        click(registration, R.id.back);
        front = follow(registration, FrontPage.class);
        assertEquals(3, ((ViewPager) front.findViewById(R.id.pager)).getCurrentItem());
        // the preference is read once: the next start shows the first slide again
        assertEquals(0, ((ViewPager) open(FrontPage.class).findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * Sign-out from the dashboard menu asks first. Confirming opens login with the saved mobile
     * cleared, so login does not forward to the dashboard again.
     */
    @Test
    public void logOutClearsTheCredentialsAfterConfirming() throws Exception {
        String answer = register("Asha", MOBILE);
        saveCredentials(MOBILE, PASSWORD);
        Intent start = new Intent(app, DashBoard.class).putExtra("jsonArray", answer).putExtra("mobileNumber", MOBILE)
                .putExtra("password", PASSWORD).putExtra("type", "registration").putExtra("StringPosition", "");
        DashBoard dashboard = open(DashBoard.class, start);
        shadowOf(dashboard).clickMenuItem(R.id.logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Sign Out !", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Login_Page login = follow(dashboard, Login_Page.class);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("user_mobile", null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
