package com.gartarel.app.help;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A help screen that shows one text; each screen of HelpLoginActivity names its own.
 */
public class HelpTextActivity extends AppCompatActivity {
    private final int textId;

    public HelpTextActivity(int textId) {
        this.textId = textId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(textId);
        setContentView(text);
    }
}
