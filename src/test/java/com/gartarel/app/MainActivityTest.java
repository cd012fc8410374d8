/*
 * Drives MainActivity under Robolectric after seeding the stored login preferences, then checks
 * which URL or javascript: call the current fragment's WebView received last. start builds and
 * sets up the activity and keeps its controller in a shared static field, which other test classes
 * use to reach or recreate the same activity. lastUrl first drains the main looper, because page
 * calls are posted rather than loaded at once. script builds the exact try/catch wrapper the app
 * is expected to send into the page.
 */
package com.gartarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartarel.app.fragment.AbstractFragmentNew;
import com.gartarel.app.fragment.CustomFragment;
import com.gartarel.app.fragment.HomeWorksFragment;
import com.gartarel.common.config.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each start call overwrites this, so it refers to the activity built most recently;
     * UploadTest recreates through it to imitate a rotation.
     */
    static ActivityController<MainActivity> controller;

    /**
     * Writes token "tok", role "3" and the given year before building, because setup already forms
     * the first page URL from them; a null intent builds with the default launch intent.
     */
    static MainActivity start(String educationYear, Intent intent) {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.SetStringValue("UserToken", "tok");
        prefs.SetStringValue("RoleType", "3");
        prefs.SetStringValue("UserEducationYear", educationYear);
        controller = intent == null
                ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent);
        // setup runs the activity through create, start and resume, so the first fragment and its
        // WebView exist when this returns.
        return controller.setup().get();
    }

    static String lastUrl(MainActivity activity) {
        // Runs what is queued on the main looper, so posted loadUrl calls land before the last URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.currentFragment.webView).getLastLoadedUrl();
    }

    /**
     * The assertions compare whole strings, so any change to this wrapper in the app must be
     * mirrored here.
     */
    static String script(String call) {
        return "javascript:try{" + call + "}catch(error){console.error(error.message);}";
    }

    @Test
    public void startsOnTheDashboardAndOpensMenuPages() {
        // The year is stored in Persian digits, but the expected URL carries EducationYearId=1403
        // in ASCII digits.
        MainActivity activity = start("۱۴۰۳", null);
        AbstractFragmentNew home = activity.currentFragment;
        WebView webView = home.webView;
        assertEquals("http://localhost:8080/MobileVersion/dashboard/index?RoleType=3&v=1&token=tok&EducationYearId=1403",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.progressBar.getVisibility());

        // No real page loads under Robolectric, so the WebViewClient's onPageFinished is called by
        // hand to hide the progress bar.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, home.progressBar.getVisibility());
        assertEquals(script("PageLoaded()"), lastUrl(activity));

        // An item id equal to PAGES.length leads to a ShowHelpWindow call in the page.
        activity.onOptionsItemSelected(new RoboMenuItem(MainActivity.PAGES.length));
        assertEquals(script("ShowHelpWindow('AndroidVersion')"), lastUrl(activity));
        // Back is passed to the page as a HandleBack call.
        activity.onBackPressed();
        assertEquals(script("HandleBack('AndroidVersion')"), lastUrl(activity));
        activity.currentFragment.ReceiveMessageFromThread();
        assertEquals(script("ReciveMessage('AndroidVersion')"), lastUrl(activity));

        // Menu item 10 is expected to make the homework page the current fragment.
        shadowOf(activity).clickMenuItem(10);
        assertTrue(activity.currentFragment instanceof HomeWorksFragment);
        assertTrue(lastUrl(activity).startsWith("http://localhost:8080/MobileVersion/homework/index?RoleType=3"));
    }

    @Test
    public void pageUrlRules() {
        // An empty year leaves the EducationYearId parameter out of the URL entirely.
        MainActivity withoutYear = start("", null);
        assertEquals("http://localhost:8080/MobileVersion/dashboard/index?RoleType=3&v=1&token=tok",
                lastUrl(withoutYear));

        // A CustomUrl extra is put after the same host, gets the same query and opens a
        // CustomFragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("CustomUrl", "Home/Custom");
        MainActivity custom = start("1403", intent);
        assertTrue(custom.currentFragment instanceof CustomFragment);
        assertEquals("http://localhost:8080/Home/Custom?RoleType=3&v=1&token=tok&EducationYearId=1403", lastUrl(custom));
        SwipeRefreshLayout swipe = custom.currentFragment.rootView.findViewById(R.id.swipeRefreshLayout);
        assertTrue(swipe.isEnabled());
    }
}
