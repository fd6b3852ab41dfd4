/*
 * Checks BackActivity's more-apps grid and exit dialog against a local MoreAppsServer, with
 * AppConfig.apiBaseUrl pointed at its port. The screen stores the fetched JSON and a fetch time in
 * PrefStore under "exit_json" and "time_of_get_app_EXIT". cache() writes both to fake a fetch of
 * any age, so the server's request count can tell a cache hit from a refetch. BackActivity's
 * static name, link and icon lists outlive an activity and are cleared before each test. Results
 * arrive in real time, so grid() sleeps and idles the looper in turns.
 */
package com.jalnonia.autocutout.backgroundchanger.SplashExit.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;
import moreapps.MoreAppsServer;
import storage.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {

    /**
     * This file is served by default and also compared byte for byte with the stored JSON. It
     * holds the four apps the tests expect.
     */
    private static final File DATA = new File("stubs/moreapps/apps.json");
    private static final long HOUR = 3600 * 1000L;
    /**
     * A minimal cached body with one entry in a "data" array, the shape the screen reads.
     */
    private static final String ONE_APP =
            "{\"data\":[{\"application_name\":\"Old App\",\"application_link\":\"market://details?id=old\",\"icon\":\"o.png\"}]}";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefStore prefs = PrefStore.from(app);
    /**
     * Replaced by tests that serve a different body; tearDown stops whichever instance is current.
     */
    private MoreAppsServer server;

    @Before
    public void setUp() throws Exception {
        BackActivity.iconUrls.clear();
        BackActivity.appNames.clear();
        BackActivity.appLinks.clear();
        server = serve(DATA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MoreAppsServer serve(File data) throws Exception {
        // Port 0 lets the server pick a free port. The base URL is repointed on every start, so
        // the latest server is the one used.
        MoreAppsServer s = MoreAppsServer.start(0, data);
        AppConfig.apiBaseUrl = "http://localhost:" + s.port() + "/";
        return s;
    }

    /**
     * The age is faked by stamping a fetch time ageMs before now, in the format the screen stores.
     * Seconds are the finest unit, so an age of 0 still reads as a fresh cache.
     */
    private void cache(String json, long ageMs) {
        prefs.putString("exit_json", json);
        prefs.putString("time_of_get_app_EXIT",
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - ageMs)));
    }

    /** Opens the screen as StartActivity's back does. */
    private BackActivity open() {
        return Robolectric.buildActivity(BackActivity.class, new Intent(app, BackActivity.class)).setup().get();
    }

    /** Runs main-thread work until the grid has an adapter or ms have passed, then lays it out. */
    private static GridView grid(BackActivity a, long ms) throws InterruptedException {
        GridView g = a.findViewById(R.id.gvAppList);
        // The loop stops once an adapter is set or ms has passed. With ms 0 it never runs and only
        // the final idle happens, which is enough when the JSON is already cached.
        for (long end = System.currentTimeMillis() + ms; g.getAdapter() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // This final idle also lays out the grid, so getChildAt returns cells.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return g;
    }

    /**
     * Reads a laid-out child, so i must be within the visible cells.
     */
    private static String name(GridView g, int i) {
        return ((TextView) g.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString();
    }

    @Test
    public void noCache_fetchesStoresAndShowsTheApps() throws Exception {
        GridView g = grid(open(), 5000);

        assertEquals(1, server.requestCount());
        assertEquals(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8), prefs.getString("exit_json"));
        // The stored fetch time must parse in the same format and be less than a minute old.
        long age = System.currentTimeMillis()
                - new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(prefs.getString("time_of_get_app_EXIT")).getTime();
        assertTrue(age < 60000);
        assertEquals(4, g.getAdapter().getCount());
        assertEquals("Photo Frames", name(g, 0));
        assertEquals("Sticker Camera", name(g, 3));
        // The icon URL can't be loaded here: the placeholder stays.
        assertNotNull(((ImageView) g.getChildAt(0).findViewById(R.id.imgAppIcon)).getDrawable());
    }

    @Test
    public void freshCacheIsShownWithoutRequest_sixHourOldCacheIsFetchedAgain() throws Exception {
        // A one-hour-old cache is shown with no request. A six-hour-old one is refetched, and the
        // four served apps replace the single cached one.
        cache(ONE_APP, HOUR);
        GridView g = grid(open(), 0);
        assertEquals(0, server.requestCount());
        assertEquals("Old App", name(g, 0));

        cache(ONE_APP, 6 * HOUR);
        g = grid(open(), 5000);
        assertEquals(1, server.requestCount());
        assertEquals(4, g.getAdapter().getCount());
        assertEquals("Photo Frames", name(g, 0));
    }

    @Test
    public void tapOnApp_opensItsLink_orToastsWhenNothingHandlesIt() throws Exception {
        // An age of 0 makes the full served data a fresh cache, so no wait for the network is
        // needed.
        cache(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8), 0);
        BackActivity a = open();
        GridView g = grid(a, 0);

        g.performItemClick(g.getChildAt(1), 1, 1);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.sketchmaker", opened.getDataString());

        // With checkActivities on, starting an intent that nothing handles throws, so this second
        // tap takes the toast path.
        shadowOf(app).checkActivities(true);
        g.performItemClick(g.getChildAt(1), 1, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    private static void assertStars(Dialog d, int filled) {
        // Each of the five views must show its own fill drawable when its index is below filled,
        // and star_1 otherwise. The drawable is checked by the resource id it was created from.
        int[] ids = {R.id.smile_1, R.id.smile_2, R.id.smile_3, R.id.smile_4, R.id.smile_5};
        int[] fills = {R.drawable.fill_1, R.drawable.fill_2, R.drawable.fill_3, R.drawable.fill_4, R.drawable.fill_5};
        for (int i = 0; i < 5; i++) {
            ImageView star = d.findViewById(ids[i]);
            assertEquals("star " + (i + 1), i < filled ? fills[i] : R.drawable.star_1,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void back_ratesAndOffersExit() throws Exception {
        cache(ONE_APP, 0);
        BackActivity a = open();

        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Four stars opens this package's own store page. Three stars only shows a thank-you toast
        // and starts nothing.
        d.findViewById(R.id.smile_4).performClick();
        assertStars(d, 4);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(a).getNextStartedActivity().getDataString());
        d.findViewById(R.id.smile_3).performClick();
        assertStars(d, 3);
        assertEquals("Thank You For given Review..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // No goes back to StartActivity and finishes. Yes, on a fresh screen, opens
        // ThankYouActivity, which must finish itself within three seconds of looper time.
        d.findViewById(R.id.img_exit_no).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        a = open();
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_exit_yes).performClick();
        Intent thanks = shadowOf(a).getNextStartedActivity();
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());
        ThankYouActivity t = Robolectric.buildActivity(ThankYouActivity.class, thanks).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(t.isFinishing());
    }

    @Test
    public void serverDown_screenStaysUsable() throws Exception {
        // With the server stopped before opening, the grid gets no adapter, both prefs stay empty,
        // and the exit dialog still opens.
        server.stop();
        BackActivity a = open();
        GridView g = grid(a, 500);

        assertNull(g.getAdapter());
        assertEquals("", prefs.getString("exit_json"));
        assertEquals("", prefs.getString("time_of_get_app_EXIT"));
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cacheAge_countsWholeHours_andAnyAgeServesWithoutNetwork() throws Exception {
        // Just under six hours counts as five whole hours and is still served from cache. A
        // 30-hour-old cache is shown anyway when there is no active network, and no request is
        // made.
        cache(ONE_APP, 6 * HOUR - 60000);
        assertEquals(1, grid(open(), 0).getAdapter().getCount());

        cache(ONE_APP, 30 * HOUR);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(1, grid(open(), 0).getAdapter().getCount());
        assertEquals(0, server.requestCount());
    }

    @Test
    public void emptyDataList_keepsOldEntries_fetchesOnceOnly() throws Exception {
        // An empty data list must set no adapter and must leave entries already in the static
        // lists untouched.
        BackActivity.appNames.add("Old App");
        server.stop();
        File empty = tmp.newFile("empty.json");
        Files.write(empty.toPath(), "{\"data\":[]}".getBytes(StandardCharsets.UTF_8));
        server = serve(empty);

        GridView g = grid(open(), 1500);
        assertEquals(1, server.requestCount());
        assertNull(g.getAdapter());
        assertEquals(Arrays.asList("Old App"), BackActivity.appNames);

        // A cached empty list is fetched again even when fresh.
        cache("{\"data\":[]}", 0);
        grid(open(), 1500);
        // The same server counts both opens, so the refetch of the cached empty list makes two
        // requests.
        assertEquals(2, server.requestCount());

        // An empty body is stored and not asked for again.
        server.stop();
        Files.write(empty.toPath(), new byte[0]);
        server = serve(empty);
        // The new server has its own counter, so 1 here means a single request for this open.
        prefs.putString("exit_json", "");
        grid(open(), 1500);
        assertEquals(1, server.requestCount());
    }

    @Test
    public void positionPastTheEnd_wrapsIntoTheList() throws Exception {
        cache(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8), 0);
        BackActivity a = open();
        GridView g = grid(a, 0);

        // With four apps, position 6 wraps to 6 - 4 = 2, the third app, whose link is expected.
        g.performItemClick(null, 6, 6);
        assertEquals("market://details?id=com.example.collagestudio",
                shadowOf(a).getNextStartedActivity().getDataString());
    }
}
