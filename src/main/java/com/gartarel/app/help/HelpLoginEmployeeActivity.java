/*
 * Help screen that shows the employee login text through HelpTextActivity.
 */
package com.gartarel.app.help;

import com.gartarel.app.R;

public class HelpLoginEmployeeActivity extends HelpTextActivity {
    public HelpLoginEmployeeActivity() {
        super(R.string.help_employee_text);
    }
}
