/*
 * Hosts one page fragment at a time in the content view. The fragment is picked at launch from the
 * CustomUrl extra, and a menu choice replaces it later. Menu item ids double as indexes into
 * PAGES, with one more id past the end for help. Results, permission answers, Back and page events
 * are all passed on to currentFragment. Both branches of onCreate call show, so that field is set
 * once creation ends.
 */
package com.gartarel.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gartarel.app.fragment.AbstractFragmentNew;
import com.gartarel.app.fragment.ClassCalendarFragment;
import com.gartarel.app.fragment.CustomFragment;
import com.gartarel.app.fragment.DisciplinaryFragment;
import com.gartarel.app.fragment.EducationalStatusFragment;
import com.gartarel.app.fragment.EducationalStatusListFragment;
import com.gartarel.app.fragment.ElearningRoomFragment;
import com.gartarel.app.fragment.EventsFragment;
import com.gartarel.app.fragment.FeedBackFragment;
import com.gartarel.app.fragment.HealthFragment;
import com.gartarel.app.fragment.HelpFragment;
import com.gartarel.app.fragment.HomeFragment;
import com.gartarel.app.fragment.HomeWorksFragment;
import com.gartarel.app.fragment.MessageFragment;
import com.gartarel.app.fragment.QuizFragment;
import com.gartarel.app.fragment.ReportFragment;
import com.gartarel.app.fragment.SchoolConnectionFragment;
import com.gartarel.app.fragment.StudentDailyActivitiesFragment;
import com.gartarel.app.fragment.SupportFragment;
import com.gartarel.app.fragment.SurveyFragment;
import com.gartarel.app.fragment.TrainingBankFragment;
import com.gartarel.app.fragment.TuitionFragment;
import com.gartarel.common.baseclasses.IActionListener;
import com.gartarel.common.baseclasses.IFileUploadListener;
import com.gartarel.common.config.PrefManager;

/**
 * The launcher: shows one page fragment at a time (HomeFragment, or CustomFragment for a
 * CustomUrl extra), opens the others from the options menu, and hands results, Back and page
 * events to the shown fragment.
 */
public class MainActivity extends AppCompatActivity implements IActionListener, IFileUploadListener {

    /** The menu's pages, in the order of the string-array "pages". */
    public static final Class<?>[] PAGES = {
            HomeFragment.class, ClassCalendarFragment.class, DisciplinaryFragment.class,
            EducationalStatusFragment.class, EducationalStatusListFragment.class, ElearningRoomFragment.class,
            EventsFragment.class, FeedBackFragment.class, HealthFragment.class, HelpFragment.class,
            HomeWorksFragment.class, MessageFragment.class, QuizFragment.class, ReportFragment.class,
            SchoolConnectionFragment.class, StudentDailyActivitiesFragment.class, SupportFragment.class,
            SurveyFragment.class, TrainingBankFragment.class, TuitionFragment.class};

    /**
     * The fragment last passed to show; every forwarding method below calls into it, so it must be
     * set before any of them runs.
     */
    public AbstractFragmentNew currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the host address getters need the application context that PrefManager keeps
        new PrefManager(this);
        // Any non-null extra, even an empty string, opens CustomFragment at that address instead
        // of the home page.
        String customUrl = getIntent().getStringExtra("CustomUrl");
        if (customUrl != null) {
            CustomFragment fragment = new CustomFragment();
            fragment.CustomUrl = customUrl;
            show(fragment);
        } else {
            show(new HomeFragment());
        }
    }

    /**
     * The field is set before the transaction, so events forwarded while the fragment attaches
     * already go to it; commitNow applies the replace at once, so the fragment is attached on
     * return.
     */
    public void show(AbstractFragmentNew fragment) {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Titles are matched to PAGES by index: item id 3 is titled titles[3] and opens
        // EducationalStatusFragment, so the array needs at least PAGES.length entries or titles[i]
        // throws.
        String[] titles = getResources().getStringArray(R.array.pages);
        for (int i = 0; i < PAGES.length; i++) {
            menu.add(Menu.NONE, i, i, titles[i]);
        }
        // Help takes the first id past the pages, 20 here, which onOptionsItemSelected tests
        // before the page range.
        menu.add(Menu.NONE, PAGES.length, PAGES.length, R.string.show_help);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == PAGES.length) {
            // Help is shown by the current page itself, not by the activity.
            currentFragment.ShowHelp();
            return true;
        }
        if (id >= 0 && id < PAGES.length) {
            try {
                // Each PAGES class needs a public no-argument constructor; choosing the page
                // already shown still builds and shows a fresh instance.
                show((AbstractFragmentNew) PAGES[id].newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        // Ids outside 0..20 are left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is never called here, so the activity does not finish on Back; that is left to the
        // fragment's BackPress.
        currentFragment.BackPress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the shown fragment gets the result, so a result reaches only the
        // page shown when it arrives.
        currentFragment.ActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        currentFragment.RequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onChange(String event) {
        // Events such as "onPageFinished" from CustomWebView reach the page through here.
        currentFragment.onChange(event);
    }

    @Override
    public void onCallFunction(String function, String... args) {
        currentFragment.onCallFunction(function, args);
    }

    @Override
    public void ReloadConversationFromThread() {
        currentFragment.ReloadConversationFromThread();
    }

    @Override
    public void onFinish() {
        // the upload was refused before it started; the page stays as it is
    }
}
