/*
 * Stores birthdays in a single SQLite table through SQLiteOpenHelper, which creates the table the
 * first time the database is opened. getPerson turns one row into a Person, and updatePerson and
 * deletePerson find their row by the Person's String id. Rows are inserted elsewhere, for example
 * by the tests, which write to the table directly.
 */
package com.melsania.birthdaycountdown;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved birthdays, one row each in the birthdays table.
 */
public class BirthdaysDatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "birthdays.db";
    /**
     * Raising this version runs onUpgrade, which drops the table and every saved birthday with it
     * instead of migrating the rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BIRTHDAYS = "birthdays";

    public BirthdaysDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns id on insert, and no column is NOT NULL, so name, date and imagePath may
        // be stored as null.
        db.execSQL("CREATE TABLE " + TABLE_BIRTHDAYS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "date TEXT, imagePath TEXT, textSize INTEGER, textColor INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BIRTHDAYS);
        onCreate(db);
    }

    //returns the person saved under id
    public Person getPerson(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_BIRTHDAYS, new String[]{"id", "name", "date", "imagePath", "textSize", "textColor"},
                "id = ?", new String[]{id}, null, null, null);
        // A row with this id must exist, because the reads below assume the cursor is on a row.
        cursor.moveToFirst();
        // Indices 0 to 5 follow the order of the projection above, so the two lists must change
        // together.
        Person person = new Person(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getInt(4), cursor.getInt(5));
        cursor.close();
        return person;
    }

    //writes all of the person's fields under its id
    public void updatePerson(Person person) {
        ContentValues values = new ContentValues();
        values.put("name", person.getName());
        values.put("date", person.getDate());
        values.put("imagePath", person.getImagePath());
        values.put("textSize", person.getTextSize());
        values.put("textColor", person.getTextColor());
        // Every column is rewritten, so the Person passed in must hold all current values. An id
        // that matches no row updates nothing.
        getWritableDatabase().update(TABLE_BIRTHDAYS, values, "id = ?", new String[]{person.getId()});
    }

    public void deletePerson(Person person) {
        // Only the row with this id is removed. Other rows stay, and an unknown id deletes
        // nothing.
        getWritableDatabase().delete(TABLE_BIRTHDAYS, "id = ?", new String[]{person.getId()});
    }
}
