/*
 * Checks Person's date logic against a pinned Joda clock: completed age, whole days left until the
 * next birthday, whether today is the birthday, the shift of 29 Feb to 28 Feb in other years, and
 * the order compareTo gives.
 */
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
        // The Joda clock is static, so it must be reset for the other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private Person born(String now, String date) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(now).getMillis());
        // The date doubles as the id, and size and colour are arbitrary because only the date is
        // under test.
        return new Person(date, "Ada", date, null, 45, 0);
    }

    @Test
    public void ageAndDaysAroundTheBirthday() {
        Person dayBefore = born("2026-06-14T12:00", "1990-06-15");
        assertEquals(35, dayBefore.getAge());
        // Only 12 hours remain, which is less than a whole day, so the count is 0.
        assertEquals(0, dayBefore.getDaysRemaining());
        assertFalse(dayBefore.isBirthdayToday());

        Person onTheDay = born("2026-06-15T12:00", "1990-06-15");
        assertTrue(onTheDay.isBirthdayToday());
        assertEquals(0, onTheDay.getDaysRemaining());

        Person dayAfter = born("2026-06-16T12:00", "1990-06-15");
        assertEquals(36, dayAfter.getAge());
        // From noon on 16 June 2026 to 15 June 2027 is 363.5 days, which gives 363 whole days.
        assertEquals(363, dayAfter.getDaysRemaining());
        assertFalse(dayAfter.isBirthdayToday());
    }

    @Test
    public void leapYearsShiftNoBirthday() {
        Person marchFirst = born("2025-03-01T12:00", "2000-03-01");
        assertTrue(marchFirst.isBirthdayToday());
        Person dayAfter = born("2025-03-02T12:00", "2000-03-01");
        assertEquals(25, dayAfter.getAge());

        Person leapDay = born("2026-02-27T12:00", "2000-02-29");
        assertEquals(0, leapDay.getDaysRemaining());
        Person leapDayPassed = born("2028-03-01T12:00", "2000-02-29");
        // The next birthday after 1 March 2028 is 28 Feb 2029, 363.5 days away, which gives 363.
        assertEquals(363, leapDayPassed.getDaysRemaining());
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
        // Today's birthday comes first, then the nearest upcoming ones, and last week's is last
        // because it is 358 days away.
        assertEquals(Arrays.asList(today, inTwoDays, inTenDays, lastWeek), people);
        Person alsoToday = new Person("5", "E", "1995-06-15", null, 45, 0);
        assertEquals(0, today.compareTo(alsoToday));
        // Two birthdays on the same day compare as equal in both directions.
        assertEquals(0, alsoToday.compareTo(today));
    }
}
