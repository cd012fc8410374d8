/*
 * Help screen that shows the demo text through HelpTextActivity.
 */
package com.gartarel.app.help;

import com.gartarel.app.R;

public class DemoActivity extends HelpTextActivity {
    public DemoActivity() {
        super(R.string.help_demo_text);
    }
}
