package com.gartarel.common.dbModel;

import com.gartarel.common.model.MessageItem;

import java.util.Date;

/**
 * A notification as the list shows it: its type label, title, body and registration time.
 */
public class Notification extends MessageItem {
    public String Type;
    public String Title;
    public String Body;
    public Date RegTime;

    public String GetType() {
        return Type;
    }
}
