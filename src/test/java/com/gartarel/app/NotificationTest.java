/*
 * Checks the notification list and the Gregorian to Jalali date strings it shows. The card test
 * starts MainActivity for an activity context, binds three notifications through
 * NotificationRecyclerViewAdapter in a RecyclerView that is measured and laid out by hand so its
 * cards exist without a window, then reads each card's text views and clicks one to see which item
 * reaches the tap callback. The second test calls DateHelper.ToJalaliStr directly on dates around
 * year starts and month-length changes.
 */
package com.gartarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartarel.app.adapter.NotificationRecyclerViewAdapter;
import com.gartarel.common.dbModel.Notification;
import com.gartarel.common.utility.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * month is 1-based here while Calendar's is 0-based, hence month - 1; a noon time keeps the
     * date away from midnight, and the milliseconds are left from the current time.
     */
    static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTime();
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachNotificationAsACard() {
        MainActivity activity = MainActivityTest.start("", null);
        List<Notification> notifications = new ArrayList<>();
        // The first two dates fall on Jalali New Year's Day, so the cards should read 1403/01/01
        // and 1404/01/01, and the third 1405/09/25.
        int[][] dates = {{2024, 3, 20}, {2025, 3, 21}, {2026, 12, 16}};
        for (int i = 0; i < 3; i++) {
            Notification notification = new Notification();
            notification.Type = "پیام " + i;
            notification.Title = "عنوان " + i;
            notification.Body = "متن " + i;
            notification.RegTime = date(dates[i][0], dates[i][1], dates[i][2]);
            notifications.add(notification);
        }
        // A one-element array lets the lambda record the tapped item, since a captured local must
        // be effectively final.
        Object[] tapped = {null};
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new NotificationRecyclerViewAdapter(activity, notifications, item -> tapped[0] = item));
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind its
        // children; all three cards must fit for the child count to be 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(3, list.getChildCount());
        String[] jalali = {"1403/01/01", "1404/01/01", "1405/09/25"};
        for (int i = 0; i < 3; i++) {
            View card = list.getChildAt(i);
            // The adapter is expected to wrap the type in square brackets.
            assertEquals("[پیام " + i + "]", text(card, R.id.notification_type));
            assertEquals("عنوان " + i, text(card, R.id.title_view));
            assertEquals("متن " + i, text(card, R.id.content_view));
            assertEquals(jalali[i], text(card, R.id.register_time));
            // None of these notifications is expected to show a thumbnail.
            assertEquals(View.GONE, card.findViewById(R.id.thumbnail).getVisibility());
        }
        // Clicking the second card must hand that same Notification object to the listener, as
        // assertSame checks identity.
        list.getChildAt(1).performClick();
        assertSame(notifications.get(1), tapped[0]);
    }

    @Test
    public void jalaliDatesAcrossYearStartsAndLeapYears() {
        // Jalali months 1 to 6 have 31 days, 7 to 11 have 30, and the last has 29, or 30 in a leap
        // year. So 2024-03-19 is 1402/12/29, the last day before New Year, and 2025-03-20 is
        // 1403/12/30, because 1403 is a leap year. 2024-02-29 checks the Gregorian leap day, and
        // the September pair crosses from the 31st of month 6 to month 7.
        assertEquals("1402/12/29", DateHelper.ToJalaliStr(date(2024, 3, 19)));
        assertEquals("1403/01/01", DateHelper.ToJalaliStr(date(2024, 3, 20)));
        assertEquals("1402/12/10", DateHelper.ToJalaliStr(date(2024, 2, 29)));
        assertEquals("1403/12/30", DateHelper.ToJalaliStr(date(2025, 3, 20)));
        assertEquals("1404/01/01", DateHelper.ToJalaliStr(date(2025, 3, 21)));
        assertEquals("1403/06/31", DateHelper.ToJalaliStr(date(2024, 9, 21)));
        assertEquals("1403/07/01", DateHelper.ToJalaliStr(date(2024, 9, 22)));
    }
}
