/*
 * Shows the login help screen and opens a separate help activity for each of its buttons; each
 * handler takes a View, the signature Android requires for a click handler named in a layout.
 */
package com.gartarel.app.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gartarel.app.R;

public class HelpLoginActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_login);

        // Switches a left-to-right window to right-to-left, so this screen reads right-to-left
        // whatever the device locale.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void OnBtnHelpParent(View v) {
        startActivity(new Intent(this, HelpLoginParentActivity.class));
    }

    public void OnBtnHelpTeacher(View v) {
        startActivity(new Intent(this, HelpLoginTeacherActivity.class));
    }

    public void OnBtnHelpEmployee(View v) {
        startActivity(new Intent(this, HelpLoginEmployeeActivity.class));
    }

    public void OnbtnHelpDemo(View v) {
        startActivity(new Intent(this, DemoActivity.class));
    }
}
