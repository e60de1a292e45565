/*
 * Drives the dashboard screen end to end against the test server. It covers location fixes flowing
 * from the started location service into the stored preference, the address text and the server,
 * plus the member grid's taps, refreshes and additions. Each test registers accounts, opens the
 * dashboard with the extras that login and registration pass, then waits for the asynchronous
 * address and server work before asserting. Simulated fixes reach listeners only when the main
 * looper runs, so every simulated fix here is followed by an idle call. The helpers build those
 * extras, fetch a login answer, start the service the dashboard asked for and read the address
 * text.
 */
package com.synovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LocationTest extends AppTestBase {

    /**
     * Supplies the extras the dashboard reads on start: answer becomes the jsonArray extra, and
     * type is "registration" or "Login". These match what the registration and login screens send,
     * including an empty StringPosition.
     */
    Intent dashboardIntent(String answer, String type) {
        return new Intent(app, DashBoard.class).putExtra("jsonArray", answer).putExtra("mobileNumber", MOBILE)
                .putExtra("password", PASSWORD).putExtra("type", type).putExtra("StringPosition", "");
    }

    /**
     * Asks the server for the test account's login answer, the JSON text a successful login hands
     * to the dashboard as jsonArray.
     */
    String login() throws Exception {
        return server.handle("http://www.trackservice.example/loc/user-login.php?mob=" + MOBILE + "&pass=" + PASSWORD, "");
    }

    /** Builds the location service that the activity started last, as the system would. */
    ServiceController<? extends ContinuousSendLangLat> startedService(Class<? extends ContinuousSendLangLat> expected) {
        // getNextStartedService takes the intent off the shadow's queue, so each call sees the
        // next start. The class check fails the test if the dashboard picked the other location
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself. The service is therefore built from
        // the very intent the activity sent and taken through onCreate and onStartCommand, with
        // flags 0 and start id 1.
        return Robolectric.buildService(expected, started).create().startCommand(0, 1);
    }

    static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamps the fix with the current wall-clock time rather than leaving it at zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Reads the dashboard's address view, where these tests expect the own address, a member's
     * address, the invite text or the no-information text.
     */
    static String text(DashBoard dashboard) {
        return ((TextView) dashboard.findViewById(R.id.address)).getText().toString();
    }

    /**
     * A GPS fix at latitude 22.5, longitude 88.25 must be stored, shown and uploaded. Once the
     * service is destroyed, a later fix must leave the stored value unchanged.
     */
    @Test
    public void phoneReportsItsLocationAndMyAddressShows() throws Exception {
        String answer = register("Asha", MOBILE);
        saveCredentials(MOBILE, PASSWORD);
        DashBoard dashboard = open(DashBoard.class, dashboardIntent(answer, "registration"));
        // No Play services package is installed in this test, so the dashboard starts the plain
        // location service.
        ServiceController<? extends ContinuousSendLangLat> service = startedService(ContinuousSendLangLat.class);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location(LocationManager.GPS_PROVIDER, 22.5, 88.25));
        shadowOf(Looper.getMainLooper()).idle();

        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("userLangLat", "");
        // The stored value holds longitude first, then latitude, then a dash-separated date with a
        // four-digit year and an hour:minute time with AM or PM. The string itself serves as the
        // failure message.
        assertTrue(stored, stored.matches("88\\.25 22\\.5 \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M"));
        // The address text is filled in asynchronously, so the test waits for the Address: prefix
        // instead of asserting at once.
        waitFor(() -> text(dashboard).startsWith("Address:"));
        // Dropping the 11 characters of "88.25 22.5 " leaves the date and time. The address text
        // repeats these on its third line, after a place line that puts latitude first.
        assertEquals("Address:\nNear latitude 22.5, longitude 88.25\n" + stored.substring("88.25 22.5 ".length()), text(dashboard));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.address).getVisibility());
        // Waits until the server's lookup for the account contains the stored string, which shows
        // the same value was uploaded. The checked exception is rewrapped because the lambda
        // cannot throw it.
        waitFor(() -> {
            try {
                return server.handle("http://x/loc/get-id-lan.php?id=" + MOBILE, "").contains(stored);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // After destroy, the service must no longer be listening: a network fix at 10, 20 is
        // delivered, but the stored value stays the one from the GPS fix.
        service.destroy();
        shadowOf(locationManager).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 10, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(app).getString("userLangLat", ""));
    }

    /**
     * Installing the Play services package makes the dashboard start FusedLocation. That service
     * ignores the GPS fix, leaving the preference empty, and stores the fused fix at 3, 4 as "4.0
     * 3.0 ": longitude first, in the doubles' default formatting.
     */
    @Test
    public void phonesWithPlayServicesUseTheFusedProvider() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        String answer = register("Asha", MOBILE);
        saveCredentials(MOBILE, PASSWORD);
        open(DashBoard.class, dashboardIntent(answer, "registration"));
        startedService(FusedLocation.class);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location(LocationManager.GPS_PROVIDER, 1, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("userLangLat", ""));
        shadowOf(locationManager).simulateLocation(location(LocationManager.FUSED_PROVIDER, 3, 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("userLangLat", "").startsWith("4.0 3.0 "));
    }

    /**
     * Two members are added: one registered with a stored position, one never registered. That
     * gives three cells: the account's own at position 0, then the members in the order they were
     * added.
     */
    @Test
    public void memberCellsShowTheMembersAddressOrTheInviteText() throws Exception {
        register("Asha", MOBILE);
        register("Ravi", MEMBER);
        // Gives the member a stored position in the same longitude-first layout, with '+' in place
        // of each space in the query.
        server.handle("http://x/loc/update-lan.php?mob=" + MEMBER + "&lan=77.5+12.75+01-02-2026+10:30+AM", "");
        server.handle("http://x/loc/add-mob.php?mob1=" + MOBILE + "&mob2=" + MEMBER + "&name=Ravi", "");
        server.handle("http://x/loc/add-mob.php?mob1=" + MOBILE + "&mob2=9000000001&name=Mina", "");
        // Seeds the own position so the own cell has an address without any simulated location
        // fix.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userLangLat", "88.25 22.5 01-02-2026 09:00 AM").commit();
        DashBoard dashboard = open(DashBoard.class, dashboardIntent(login(), "Login"));
        GridView grid = dashboard.findViewById(R.id.gridView);
        assertEquals(3, grid.getCount());
        assertEquals(View.GONE, dashboard.findViewById(R.id.nouser).getVisibility());
        waitFor(() -> text(dashboard).equals("Address:\nNear latitude 22.5, longitude 88.25\n01-02-2026 09:00 AM"));

        // Tapping the registered member shows its position with latitude 12.75 first and longitude
        // 77.5 second. Tapping the unregistered member shows the invite text naming it.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitFor(() -> text(dashboard).equals("Address:\nNear latitude 12.75, longitude 77.5\n01-02-2026 10:30 AM"));
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        waitFor(() -> text(dashboard).startsWith("Please ask Mina to download"));
        assertSentSafely();
    }

    /**
     * Forty members, with numbers ending 10 to 49, make 41 cells, more than the grid lays out as
     * children. The tap and the colour checks therefore use children near the top of the grid.
     */
    @Test
    public void tappingACellOfALongGridMarksIt() throws Exception {
        register("Asha", MOBILE);
        for (int i = 10; i < 50; i++) {
            server.handle("http://x/loc/add-mob.php?mob1=" + MOBILE + "&mob2=90000000" + i + "&name=Member" + i, "");
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userLangLat", "88.25 22.5 01-02-2026 09:00 AM").commit();
        DashBoard dashboard = open(DashBoard.class, dashboardIntent(login(), "Login"));
        GridView grid = dashboard.findViewById(R.id.gridView);
        waitFor(() -> text(dashboard).startsWith("Address:"));
        assertTrue(grid.getChildCount() < grid.getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitFor(() -> text(dashboard).startsWith("Please ask Member10 to download"));
        // The tapped cell takes the marking colour, while the own cell at child 0 keeps the other
        // colour.
        assertEquals(Color.parseColor("#4ab04d"), ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
        assertEquals(Color.parseColor("#067EF2"), ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
    }

    /**
     * With the server stopped, a refresh must still close the progress dialog and keep the two
     * cells it already had. A member tap must then fall back to the no-information text, with the
     * dialog closed.
     */
    @Test
    public void failedRequestsCloseTheDialog() throws Exception {
        register("Asha", MOBILE);
        server.handle("http://x/loc/add-mob.php?mob1=" + MOBILE + "&mob2=" + MEMBER + "&name=Ravi", "");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userLangLat", "88.25 22.5 01-02-2026 09:00 AM").commit();
        DashBoard dashboard = open(DashBoard.class, dashboardIntent(login(), "Login"));
        GridView grid = dashboard.findViewById(R.id.gridView);
        waitFor(() -> text(dashboard).startsWith("Address:"));
        server.stop();

        click(dashboard, R.id.refresh);
        waitFor(() -> !dashboard.progressDialog.isShowing());
        assertEquals(2, grid.getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitFor(() -> text(dashboard).equals("No Information found\n for this user"));
        assertFalse(dashboard.progressDialog.isShowing());
    }

    /**
     * The own cell is tapped before any position is stored, in addition to the wait that opening
     * the dashboard starts. After the position is seeded, the server must see exactly one geocode
     * request.
     */
    @Test
    public void waitingTwiceForMyLocationLeavesOneWait() throws Exception {
        DashBoard dashboard = open(DashBoard.class, dashboardIntent(register("Asha", MOBILE), "registration"));
        GridView grid = dashboard.findViewById(R.id.gridView);
        waitFor(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userLangLat", "88.25 22.5 01-02-2026 09:00 AM").commit();
        waitFor(() -> text(dashboard).startsWith("Address:"));
        // Runs for about 1.5 seconds of real time, idling the main looper 20 ms at a time, so any
        // second wait has the chance to post its own geocode request before the count.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1, server.requests.stream().filter(url -> url.contains("/geocode/")).count());
    }

    @Test
    public void refreshLogsInAgainAndRedrawsTheGrid() throws Exception {
        register("Asha", MOBILE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userLangLat", "88.25 22.5 01-02-2026 09:00 AM").commit();
        DashBoard dashboard = open(DashBoard.class, dashboardIntent(login(), "Login"));
        GridView grid = dashboard.findViewById(R.id.gridView);
        assertEquals(1, grid.getCount());
        server.handle("http://x/loc/add-mob.php?mob1=" + MOBILE + "&mob2=" + MEMBER + "&name=Ravi", "");
        click(dashboard, R.id.refresh);
        waitFor(() -> grid.getCount() == 2);
        assertEquals("Ravi", grid.getItemAtPosition(1));
        waitFor(() -> text(dashboard).startsWith("Address:"));
        assertSentSafely();
    }

    /**
     * With location off, the dashboard builds no grid adapter, disables refresh and offers a
     * dialog whose positive button opens the location settings. Once location is back on, the
     * adapter, refresh and the plain location service follow without further input.
     */
    @Test
    public void withLocationOffTheDashboardWaitsForIt() throws Exception {
        String answer = register("Asha", MOBILE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        DashBoard dashboard = open(DashBoard.class, dashboardIntent(answer, "registration"));
        GridView grid = dashboard.findViewById(R.id.gridView);
        assertEquals(null, grid.getAdapter());
        assertFalse(dashboard.findViewById(R.id.refresh).isEnabled());
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dashboard).getNextStartedActivity().getAction());

        shadowOf(locationManager).setLocationEnabled(true);
        waitFor(() -> grid.getAdapter() != null);
        assertTrue(dashboard.findViewById(R.id.refresh).isEnabled());
        assertEquals(ContinuousSendLangLat.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The exit dialog's negative button keeps the dashboard open; a second back press followed by
     * the positive button finishes it.
     */
    @Test
    public void backAsksBeforeExiting() throws Exception {
        DashBoard dashboard = open(DashBoard.class, dashboardIntent(register("Asha", MOBILE), "registration"));
        dashboard.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit the application !", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.isFinishing());
    }

    /**
     * The add screen checks for a name, then for a mobile, then that the mobile is valid; the five
     * digits "91234" fail that last check. A good entry reopens the dashboard as a login, with the
     * new member as the first addmobile entry of the second JSON object.
     */
    @Test
    public void addingAMemberShowsItsCell() throws Exception {
        register("Asha", MOBILE);
        register("Ravi", MEMBER);
        server.handle("http://x/loc/update-lan.php?mob=" + MEMBER + "&lan=77.5+12.75+01-02-2026+10:30+AM", "");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userLangLat", "88.25 22.5 01-02-2026 09:00 AM").commit();
        DashBoard dashboard = open(DashBoard.class, dashboardIntent(login(), "Login"));
        click(dashboard, R.id.addMobile);
        AddMobileToLocate add = follow(dashboard, AddMobileToLocate.class);
        click(add, R.id.submit);
        assertEquals("Please enter the name", latestToast());
        type(add, R.id.memberName, "Ravi");
        click(add, R.id.submit);
        assertEquals("Please enter the mobile number", latestToast());
        type(add, R.id.memberMobile, "91234");
        click(add, R.id.submit);
        assertEquals("Please enter valid mobile number", latestToast());
        type(add, R.id.memberMobile, MEMBER);
        click(add, R.id.submit);
        waitForStart(add, DashBoard.class);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals("Login", next.getStringExtra("type"));
        assertEquals("Ravi", new JSONArray(next.getStringExtra("jsonArray")).getJSONObject(1).getJSONArray("addmobile").getJSONObject(0).getString("name"));
        DashBoard updated = open(DashBoard.class, next);
        GridView grid = updated.findViewById(R.id.gridView);
        assertEquals("Ravi", grid.getItemAtPosition(1));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitFor(() -> text(updated).equals("Address:\nNear latitude 12.75, longitude 77.5\n01-02-2026 10:30 AM"));

        // Adding the same number again is refused with a toast. Back then returns to the dashboard
        // with the jsonArray extra it was given, unchanged.
        AddMobileToLocate again = open(AddMobileToLocate.class, next);
        type(again, R.id.memberName, "Ravi");
        type(again, R.id.memberMobile, MEMBER);
        click(again, R.id.submit);
        waitForToast("This mobile number is already in your list");
        click(again, R.id.back);
        assertEquals(next.getStringExtra("jsonArray"), follow(again, DashBoard.class).jsonArray);
    }
}
