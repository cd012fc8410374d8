/*
 * Help screen that shows the teacher login text through HelpTextActivity.
 */
package com.gartarel.app.help;

import com.gartarel.app.R;

public class HelpLoginTeacherActivity extends HelpTextActivity {
    public HelpLoginTeacherActivity() {
        super(R.string.help_teacher_text);
    }
}
