/*
 * Robolectric test that presses each button of HelpLoginActivity in turn. For each, it checks that
 * the started intent names the matching help screen and builds that screen from the intent. It
 * then checks that the screen shows its text and finishes on Back while the login help stays open.
 */
package com.gartarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartarel.app.help.DemoActivity;
import com.gartarel.app.help.HelpLoginActivity;
import com.gartarel.app.help.HelpLoginEmployeeActivity;
import com.gartarel.app.help.HelpLoginParentActivity;
import com.gartarel.app.help.HelpLoginTeacherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpLoginTest {

    @Test
    public void eachButtonOpensItsHelpScreen() {
        HelpLoginActivity activity = Robolectric.setupActivity(HelpLoginActivity.class);
        // The login help screen must be laid out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        // These arrays and the screens list are parallel: button i must open screens[i], which
        // shows texts[i].
        int[] buttons = {R.id.btnHelpParent, R.id.btnHelpTeacher, R.id.btnHelpEmployee, R.id.btnHelpDemo};
        List<Class<? extends AppCompatActivity>> screens = Arrays.asList(HelpLoginParentActivity.class,
                HelpLoginTeacherActivity.class, HelpLoginEmployeeActivity.class, DemoActivity.class);
        int[] texts = {R.string.help_parent_text, R.string.help_teacher_text, R.string.help_employee_text,
                R.string.help_demo_text};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start from its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            AppCompatActivity screen = Robolectric.buildActivity(screens.get(i), started).setup().get();
            // HelpTextActivity sets a bare TextView as its content view, so it is the only child
            // of the content frame.
            TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(activity.getString(texts[i]), text.getText().toString());
            // HelpTextActivity does not handle Back itself, so the dispatcher's default finishes
            // the screen; the login help must stay open.
            screen.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(screen.isFinishing());
            assertFalse(activity.isFinishing());
        }
    }
}
