package com.priterex.sotd.model;

import java.util.Calendar;

public class DateHelper {

    /**
     * True when the year's actual maximum day of year exceeds 365.
     */
    public static boolean isLeapYear(int year){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        int daysInYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
        return (daysInYear > 365); //if days in year is greater than 365, this is a leap year
    }
}
