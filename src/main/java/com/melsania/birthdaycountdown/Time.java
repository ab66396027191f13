/*
 * Holds the days, hours, minutes and seconds of a countdown as number strings, and hands each back
 * joined to a unit label from the string resources of the stored context. The countdown timer
 * builds one on each tick and shows the four getters.
 */
package com.melsania.birthdaycountdown;

import android.content.Context;

public class Time{
    public String hours;
    public String days;
    public String mins;
    public String seconds;
    /**
     * Every getter looks up its label through this, so it must not be null.
     */
    private Context _context;

    public Time(String days, String hours, String mins, String seconds, Context context)
    {
        this.days = days;
        this.hours = hours;
        this.mins = mins;
        this.seconds = seconds;
        _context = context;
    }

    /**
     * Adds a space and the label on each call. Setters store only the bare number, so values
     * passed in should not already carry the label.
     */
    public String getHours() {
        return hours+ " " + _context.getResources().getString(R.string.hours);
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDays() {
        return days  + " " + _context.getResources().getString(R.string.days);
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getMins() {
        return mins + " " + _context.getResources().getString(R.string.mins);
    }

    public void setMins(String mins) {
        this.mins = mins;
    }

    public String getSeconds() {
        return seconds  + " " + _context.getResources().getString(R.string.seconds);
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }
}
