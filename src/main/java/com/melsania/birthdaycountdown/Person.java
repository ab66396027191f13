package com.melsania.birthdaycountdown;

import android.graphics.Color;

import org.joda.time.DateTime;

/**
 * Sorted by days until the next birthday, with a birthday today placed first.
 */
public class Person implements Comparable<Person> {
    public String id;
    public String name;
    public String date;
    public String imagePath;
    public int textSize;
    public int textColor;

    /**
     * Defaults are size 45 and white text.
     */
    public Person(){
        textSize = 45;
        textColor = Color.WHITE;
    }

    public Person(String id, String name, String date, String imagePath, int textSize, int textColor){
        this.id = id;
        this.name = name;
        this.date = date;
        this.imagePath = imagePath;
        this.textSize = textSize;
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getAge(){
        //get birthday time and now time
        DateTime birthday = new DateTime(date);
        DateTime now = DateTime.now();

        // The year difference, reduced by one when this year's birthday is today or later.
        // For example, born on 10 April 1990, this gives 33 on 1 March 2024 and on 10 April,
        // and 34 from 11 April.
        int age = now.getYear() - birthday.getYear();

        if(birthday.withYear(now.getYear()).getDayOfYear() - now.getDayOfYear() >= 0){
            age--;
        }

        // A birth date later this year would give -1, so it is raised to 0.
        if(age == -1){
            age = 0;
        }

        return age;
    }

    ///returns number of days till birthday
    public int getDaysRemaining(){
        //get birthday time and now time
        DateTime birthday = new DateTime(date);
        DateTime now = DateTime.now();

        // Uses the same next-birthday rule as the countdown screen.
        DateTime birthdayThisYear = birthday.withYear(now.getYear()).withTimeAtStartOfDay();

        if(birthdayThisYear.isBeforeNow() && birthdayThisYear.getDayOfYear() != now.getDayOfYear()){
            //find next birthday
            birthdayThisYear = birthday.withYear(now.getYear() + 1).withTimeAtStartOfDay();
        }

        long timeRemaining = calculateTimeRemaining(birthdayThisYear);

        return getDays(timeRemaining);
    }

    public boolean isBirthdayToday(){
        DateTime birthday = new DateTime(date);
        DateTime now = DateTime.now();

        // The birthday is moved into this year, so leap years shift no day.
        if(birthday.withYear(now.getYear()).getDayOfYear() == now.getDayOfYear()){
            return true;
        }

        return false;
    }

    /**
     * Whole days, truncated. 47 hours gives 1. A negative span under a day, such as later today,
     * gives 0.
     */
    public int getDays(long millisUntilFinished){
        //if there is an error (ie: could not detect birthday )
        if(millisUntilFinished == -1){
            return 0;
        }
        int seconds = (int)Math.round((millisUntilFinished/1000));
        int mins = seconds / 60;
        int hours = mins / 60;
        int days = hours / 24;

        return days;
    }

    //calculates the millis remaining until toDate
    //Returns: if there is an error(if toDate is null) return -1 otherwise millis till toDate
    private long calculateTimeRemaining(DateTime toDate)
    {
        //get the current date / time
        DateTime currentTime = DateTime.now();

        //if we didn't have a birthday return -1
        if(toDate == null){
            return -1;
        }

        //the birthday, minus the current time in millis
        return (toDate.getMillis() - currentTime.getMillis());
    }

    @Override
    public int compareTo(Person another) {
        // A birthday today sorts before the other person; two birthdays today compare by days.
        if(this.isBirthdayToday() != another.isBirthdayToday()){
            return this.isBirthdayToday() ? -1 : 1;
        }

        return this.getDaysRemaining() - another.getDaysRemaining();
    }
}
