package com.gartarel.common.utility;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * The date, in this device's time zone, as a Jalali "yyyy/MM/dd": 2024-03-20 gives
     * 1403/01/01. It counts the days since a fixed start and steps through the 33-year cycles,
     * the 4-year cycles and the years; the first six months have 31 days, the next five 30.
     */
    public static String ToJalaliStr(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);

        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format(Locale.US, "%04d/%02d/%02d", jy, jm, jd);
    }
}
