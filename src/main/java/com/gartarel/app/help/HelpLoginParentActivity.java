/*
 * Help screen that shows the parent login text through HelpTextActivity.
 */
package com.gartarel.app.help;

import com.gartarel.app.R;

public class HelpLoginParentActivity extends HelpTextActivity {
    public HelpLoginParentActivity() {
        super(R.string.help_parent_text);
    }
}
