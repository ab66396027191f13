package com.melsania.birthdaycountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;

public class PersonTest {
    @After
    public void resetNow() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private Person born(String now, String date) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(now).getMillis());
        return new Person(date, "Ada", date, null, 45, 0);
    }

    @Test
    public void ageAndDaysAroundTheBirthday() {
        Person dayBefore = born("2026-06-14T12:00", "1990-06-15");
        assertEquals(35, dayBefore.getAge());
        assertEquals(0, dayBefore.getDaysRemaining());
        assertFalse(dayBefore.isBirthdayToday());

        Person onTheDay = born("2026-06-15T12:00", "1990-06-15");
        assertTrue(onTheDay.isBirthdayToday());
        assertEquals(0, onTheDay.getDaysRemaining());

        Person dayAfter = born("2026-06-16T12:00", "1990-06-15");
        assertEquals(36, dayAfter.getAge());
        assertEquals(363, dayAfter.getDaysRemaining());
        assertFalse(dayAfter.isBirthdayToday());
    }

    @Test
    public void sortsByNextBirthdayWithTodayFirst() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime("2026-06-15T12:00").getMillis());
        Person inTenDays = new Person("1", "A", "1980-06-25", null, 45, 0);
        Person today = new Person("2", "B", "1985-06-15", null, 45, 0);
        Person lastWeek = new Person("3", "C", "1990-06-08", null, 45, 0);
        Person inTwoDays = new Person("4", "D", "2000-06-17", null, 45, 0);
        List<Person> people = new ArrayList<>(Arrays.asList(inTenDays, lastWeek, inTwoDays, today));
        Collections.sort(people);
        assertEquals(Arrays.asList(today, inTwoDays, inTenDays, lastWeek), people);
    }
}
