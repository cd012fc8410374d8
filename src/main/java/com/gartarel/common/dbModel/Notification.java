package com.gartarel.common.dbModel;

import java.util.Date;

/**
 * A notification as the list shows it: its type label, title, body and registration time.
 */
public class Notification {
    public String Type;
    public String Title;
    public String Body;
    public Date RegTime;

    public String GetType() {
        return Type;
    }
}
