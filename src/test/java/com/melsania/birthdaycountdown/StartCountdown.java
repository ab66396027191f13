/*
 * Inserts one row with no image, size 45 and white, so the activity shows its default background.
 * It starts CountdownActivity with that row's id, then advances the main looper one second at a
 * time three times and prints the five texts joined by two spaces after each step. Name and date
 * come from system properties and fall back to Ada and 1990-06-15.
 */
package com.melsania.birthdaycountdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app here, where Robolectric is the host: saves a birthday in the app's own database, starts
 * CountdownActivity with its id and prints the screen's texts for a few seconds of the countdown.
 * Run it with: mvn -q test -Dtest=StartCountdown -Dname=Ada -Ddate=1990-06-15
 */
@RunWith(RobolectricTestRunner.class)
public class StartCountdown {
    @Test
    public void start() {
        ContentValues values = new ContentValues();
        values.put("name", System.getProperty("name", "Ada"));
        values.put("date", System.getProperty("date", "1990-06-15"));
        values.put("textSize", 45);
        values.put("textColor", Color.WHITE);
        // insert returns the new row id, which is passed on as a String because the activity reads
        // a String extra.
        long id = new BirthdaysDatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("birthdays", null, values);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountdownActivity.class).putExtra("id", Long.toString(id));
        // The clock is not pinned here, so the printed countdown depends on the real current time.
        Activity activity = Robolectric.buildActivity(CountdownActivity.class, intent).setup().get();
        for (int second = 0; second < 3; second++) {
            // Each one-second idle fires one tick before the texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StringBuilder screen = new StringBuilder();
            for (int view : new int[]{R.id.tvName, R.id.tvDays, R.id.tvHours, R.id.tvMins, R.id.tvSecs}) {
                screen.append(((TextView) activity.findViewById(view)).getText()).append("  ");
            }
            System.out.println(screen);
        }
    }
}
