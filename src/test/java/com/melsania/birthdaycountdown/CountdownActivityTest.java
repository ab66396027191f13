/*
 * Runs CountdownActivity under Robolectric against the app's real database and a pinned Joda
 * clock. Each test inserts a row with save, starts the activity with that row's id through start,
 * and then drives the main looper to make the timer tick. Menu items and dialogs are clicked
 * through shadows. Each test checks the texts on screen and the row stored afterwards, so the
 * activity's changes are shown to reach the database through BirthdaysDatabaseHandler.
 */
package com.melsania.birthdaycountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;


import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CountdownActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * This opens the same birthdays database the activity reads, because it uses the application
     * context and the handler's fixed name.
     */
    private final BirthdaysDatabaseHandler db = new BirthdaysDatabaseHandler(RuntimeEnvironment.getApplication());
    private ActivityController<CountdownActivity> controller;

    @After
    public void resetNow() {
        // The Joda clock is static, so a time pinned in one test would otherwise carry into the
        // next.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Inserts straight into the table with size 30 and red so later asserts can tell that the
     * stored values were applied. It returns the new row id as the String the activity expects in
     * its "id" extra.
     */
    private String save(String date, String imagePath) {
        ContentValues values = new ContentValues();
        values.put("name", "Ada");
        values.put("date", date);
        values.put("imagePath", imagePath);
        values.put("textSize", 30);
        values.put("textColor", Color.RED);
        return Long.toString(db.getWritableDatabase().insert("birthdays", null, values));
    }

    private CountdownActivity start(String now, String id) {
        // The clock must be pinned before the activity is built, so the age and the countdown are
        // computed from this time.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(now).getMillis());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountdownActivity.class).putExtra("id", id);
        controller = Robolectric.buildActivity(CountdownActivity.class, intent).setup();
        // setup() runs the lifecycle up to resume. Idling then runs the posted main-looper work so
        // the first tick has filled the texts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private File image(int width, int height) throws Exception {
        File file = folder.newFile();
        // The new BufferedImage is all black. Only its size matters, for the width and height
        // checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private Bitmap background(Activity activity) {
        // The background is expected to be a BitmapDrawable. Any other drawable makes this cast
        // throw.
        return ((BitmapDrawable) activity.findViewById(R.id.relLayout).getBackground()).getBitmap();
    }

    private RoboCursor mediaCursor(String path) {
        RoboCursor cursor = new RoboCursor();
        // Mimics a media store query that returns the file path in the _data column. The activity
        // reads this column to turn a content URI into a path.
        cursor.setColumnNames(Arrays.asList("_data"));
        cursor.setResults(new Object[][]{{path}});
        return cursor;
    }

    @Test
    public void countdownShowsSavedBirthdayAndTicks() throws Exception {
        CountdownActivity activity = start("2026-06-14T12:00", save("1990-06-15", image(40, 20).getPath()));

        // The label gives the age about to be reached: 2026 - 1990 = 36.
        assertEquals("Ada is 36 in:", text(activity, R.id.tvName));
        // From 12:00 to midnight is 12 hours, and the first tick reads one second under that.
        assertEquals(Arrays.asList("0 days", "11 hours", "59 mins", "59 seconds"), Arrays.asList(text(activity, R.id.tvDays),
                text(activity, R.id.tvHours), text(activity, R.id.tvMins), text(activity, R.id.tvSecs)));
        // Advancing the looper by one second fires exactly one more tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58 seconds", text(activity, R.id.tvSecs));
        TextView name = activity.findViewById(R.id.tvName);
        assertEquals(Color.RED, name.getCurrentTextColor());
        assertEquals(30f, name.getTextSize(), 0.01);
        // The 40x20 image keeps its width of 40, so it was not sampled down.
        assertEquals(40, background(activity).getWidth());

        // 29 February counts down to the 28th in other years
        CountdownActivity leap = start("2026-02-27T12:00", save("2000-02-29", null));
        // In 2026, which is not a leap year, the birthday is 28 Feb, so 12 hours remain and the
        // age is 2026 - 2000 = 26.
        assertEquals("Ada is 26 in:", text(leap, R.id.tvName));
        assertEquals("0 days", text(leap, R.id.tvDays));
    }

    @Test
    public void birthdayReachedShowsHappyBirthday() {
        CountdownActivity ending = start("2026-06-14T23:59:58", save("1990-06-15", null));
        // Three seconds from 23:59:58 passes midnight, so the timer finishes, shows the greeting
        // and clears the name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Happy Birthday Ada!", text(ending, R.id.tvDays));
        assertEquals("", text(ending, R.id.tvName));

        CountdownActivity today = start("2026-06-15T12:00", save("1990-06-15", null));
        // When the activity starts on the birthday itself, it shows the greeting at once and
        // leaves the seconds empty.
        assertEquals("Happy Birthday Ada!", text(today, R.id.tvDays));
        assertEquals("", text(today, R.id.tvSecs));
    }

    @Test
    public void changeColourAppliesAndSaves() {
        String id = save("1990-06-15", null);
        CountdownActivity activity = start("2026-06-14T12:00", id);
        shadowOf(activity).clickMenuItem(R.id.change_color);
        // Picks index 6 of the colour list. The loop below checks that all five texts took the
        // colour and that the row stored it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);

        for (int view : new int[]{R.id.tvName, R.id.tvDays, R.id.tvHours, R.id.tvMins, R.id.tvSecs}) {
            assertEquals(Color.MAGENTA, ((TextView) activity.findViewById(view)).getCurrentTextColor());
        }
        assertEquals(Color.MAGENTA, db.getPerson(id).getTextColor());
    }

    @Test
    public void setTextSizeAppliesAndSaves() {
        String id = save("1990-06-15", null);
        CountdownActivity activity = start("2026-06-14T12:00", id);
        shadowOf(activity).clickMenuItem(R.id.set_text_size);
        // Index 3 of the size list gives 60. The colour staying red shows that saving the size did
        // not reset the other fields.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        assertEquals(60f, ((TextView) activity.findViewById(R.id.tvSecs)).getTextSize(), 0.01);
        assertEquals(60, db.getPerson(id).getTextSize());
        assertEquals(Color.RED, db.getPerson(id).getTextColor());
    }

    @Test
    public void addBackgroundImageSavesPickedImage() throws Exception {
        String id = save("1990-06-15", null);
        CountdownActivity activity = start("2026-06-14T12:00", id);
        shadowOf(activity).clickMenuItem(R.id.add_background_image);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 333 is SELECT_PICTURE in CountdownUtils.
        assertEquals(333, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        Uri picked = Uri.fromFile(image(40, 20));
        // A file URI is stored as its full URI string, and the image is still loaded at 40 wide.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked.toString(), db.getPerson(id).getImagePath());
        assertEquals(40, background(activity).getWidth());

        // a Google Photos URI is saved as the file path that the media store gives for it
        File file = image(40, 20);
        Uri photos = Uri.parse("content://com.google.android.apps.photos.content/1");
        Supplier<InputStream> stream = () -> {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photos, stream);
        shadowOf(activity.getContentResolver()).setCursor(photos, mediaCursor(file.getPath()));
        // This URI has both a stream and a media cursor, so the path from the cursor's _data
        // column is stored instead of the URI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photos));
        assertEquals(file.getPath(), db.getPerson(id).getImagePath());

        // a cloud photo with no file path keeps its content URI
        Uri cloud = Uri.parse("content://com.google.android.apps.photos.content/2");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(cloud, stream);
        // No cursor is registered for this URI, so no path is found and the URI string itself is
        // saved.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals(cloud.toString(), db.getPerson(id).getImagePath());
    }

    @Test
    public void deleteAsksThenRemovesOnlyOnDelete() {
        String id = save("1990-06-15", null);
        String other = save("1991-01-01", null);
        CountdownActivity activity = start("2026-06-14T12:00", id);

        shadowOf(activity).clickMenuItem(R.id.delete_birthday);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling leaves the activity running and both rows in place.
        assertFalse(activity.isFinishing());
        assertEquals(2, db.getReadableDatabase().query("birthdays", null, null, null, null, null, null).getCount());

        shadowOf(activity).clickMenuItem(R.id.delete_birthday);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Destroying the activity must stop the timer, so the seconds text must not change over
        // the next two seconds.
        controller.pause().stop().destroy();
        String seconds = text(activity, R.id.tvSecs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(seconds, text(activity, R.id.tvSecs));
        // Only the chosen id is deleted, and the other birthday survives.
        assertEquals("Ada", db.getPerson(other).getName());
        assertEquals(0, db.getReadableDatabase().query("birthdays", null, "id = ?", new String[]{id}, null, null, null).getCount());
    }

    @Test
    public void setBackgroundImageResultSetsUprightImageAndReturnsPath() throws Exception {
        CountdownActivity activity = start("2026-06-14T12:00", save("1990-06-15", null));
        RelativeLayout layout = activity.findViewById(R.id.relLayout);
        File file = image(2000, 1000);
        ExifInterface exif = new ExifInterface(file.getPath());
        // The 90 degree EXIF turn swaps the sampled 1000x500 bitmap to 500 wide and 1000 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
        shadowOf(activity.getContentResolver()).setCursor(uri, mediaCursor(file.getPath()));

        assertEquals(file.getPath(), CountdownActivity.setBackgroundImageResult(333, Activity.RESULT_OK, new Intent().setData(uri), activity, layout));
        // sampled by 2 for 500 x 500, then turned upright
        assertEquals(500, background(activity).getWidth());
        assertEquals(1000, background(activity).getHeight());

        // A foreign request code gives null, and so does a result Intent that has no data URI.
        assertNull(CountdownActivity.setBackgroundImageResult(1, Activity.RESULT_OK, new Intent().setData(uri), activity, layout));
        assertNull(CountdownActivity.setBackgroundImageResult(333, Activity.RESULT_OK, new Intent(), activity, layout));
        Uri noPath = Uri.parse("content://com.android.providers.media.documents/document/image%3A2");
        shadowOf(activity.getContentResolver()).setCursor(noPath, mediaCursor(null));
        // A media row whose path is null gives an empty String rather than null.
        assertEquals("", CountdownActivity.setBackgroundImageResult(333, Activity.RESULT_OK, new Intent().setData(noPath), activity, layout));
    }

    @Test
    public void formattedTimeSplitsMillisWithUnitNames() {
        CountdownActivity activity = start("2026-06-14T12:00", save("1990-06-15", null));
        // 90061500 ms is 86400000 + 3600000 + 60000 + 1000 + 500, so each unit is 1 and the last
        // 500 ms are dropped.
        Time time = activity.new MyCount(0, 1000).getFormattedTime(90061500L);
        assertEquals(Arrays.asList("1 days", "1 hours", "1 mins", "1 seconds"),
                Arrays.asList(time.getDays(), time.getHours(), time.getMins(), time.getSeconds()));
        // Negative millis give no Time at all.
        assertNull(activity.new MyCount(0, 1000).getFormattedTime(-1));
    }
}
