package com.belvolia.calendar.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * 今天的月份，1-12
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
