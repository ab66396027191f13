package com.melsania.birthdaycountdown;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.joda.time.DateTime;

public class CountdownActivity extends AppCompatActivity {

    private BirthdaysDatabaseHandler _db;
    private TextView tvSeconds;
    private TextView tvMins;
    private TextView tvHours;
    private TextView tvDays;
    private TextView tvName;
    private MyCount counter;
    private String name;
    private String date;
    private String id;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RelativeLayout relLayout;
    private String imagePath;
    private int textSize;
    private int textColor;
    private final static int MY_PERMISSIONS_REQUEST_READ_MEDIA = 12345;
    private final static int SELECT_PICTURE = 333;
    Typeface textTypeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown);

        //load the font and initialize db
        textTypeface = Typeface.createFromAsset(getAssets(), "fonts/list.ttf");
        _db = new BirthdaysDatabaseHandler(this);

        //get references to textviews
        tvDays = findViewById(R.id.tvDays);
        tvHours = findViewById(R.id.tvHours);
        tvMins = findViewById(R.id.tvMins);
        tvSeconds = findViewById(R.id.tvSecs);
        tvName = findViewById(R.id.tvName);

        //set these to the correct font
        tvDays.setTypeface(textTypeface);
        tvHours.setTypeface(textTypeface);
        tvMins.setTypeface(textTypeface);
        tvSeconds.setTypeface(textTypeface);
        tvName.setTypeface(textTypeface);

        relLayout = findViewById(R.id.relLayout);

        // Runtime permission requests apply only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
        // This is requested on every launch at any API level, with the same request code 1.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.MANAGE_DOCUMENTS},
                1);



        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.setCurrentScreen(this, "Birthday countdown instance", null /* class override */);

        //get id from intent
        id = getIntent().getStringExtra("id");
        //get person from db
        Person person = _db.getPerson(id);

        //get information about the person
        name = person.getName();
        date = person.getDate();
        textSize = person.getTextSize();
        textColor = person.getTextColor();
        imagePath = person.getImagePath();

        //if there is a saved color use that
        setTextColor(textColor);
        setTextSize(textSize);

        //display the name and age they will be
        tvName.setText(name + " is " + (person.getAge()+1) + " in:");


        //set background image if one exists
        if(imagePath != null && !imagePath.equals("")) {
            try {
                //load image from bitmap
                Uri myURI = Uri.parse(Uri.fromFile(new File(imagePath)).toString());

                //content uris are used directly instead of as a file path
                if (imagePath.startsWith("content")) {
                    myURI = Uri.parse(imagePath);
                }
                // Any exception while opening or decoding is caught below, and the layout keeps
                // its default background.
                InputStream in = getContentResolver().openInputStream(myURI);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                BitmapDrawable background = new BitmapDrawable(bitmap);
                relLayout.setBackground(background);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //get birthday time
        DateTime birthday = new DateTime(date);

        //get current date
        DateTime now = DateTime.now();


        //find birthday this year (29 February falls on the 28th in other years). the time is set to 0 hours as these objects show day remaining by default so 0 hours will produce the correct day
        DateTime birthdayThisYear = birthday.withYear(now.getYear()).withTimeAtStartOfDay();

        //if our birthdayThisYear has already passed then will have to use next year, also don't set to next year if today is the birthday
        if(birthdayThisYear.isBeforeNow() && birthdayThisYear.getDayOfYear() != now.getDayOfYear()){
            //find next birthday
            birthdayThisYear = birthday.withYear(now.getYear() + 1).withTimeAtStartOfDay();
        }

        //find Millis from birthdayThisYear until now and store it in time
        long timeRemaining = calculateTimeRemaining(birthdayThisYear);


        //cancel the existing counter if available
        if (counter != null) {
            counter.cancel();
            counter = null;
        }

        // set and start the MyCount class to move the countdown
        counter = new MyCount(timeRemaining, 1000);
        counter.start();

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        //stop the countdown so it no longer ticks for the closed screen
        if (counter != null) {
            counter.cancel();
        }
        super.onDestroy();
    }


    //timer class to display a countdown
    public class MyCount extends CountDownTimer {
        //constructor
        public MyCount(long durationInitial, long timeInterval) {
            super(durationInitial, timeInterval);
        }


        //called after the time has completed counting down
        @Override
        public void onFinish() {
            //change the display to Happy Birthday and hide the rest of the textviews
            tvDays.setText(getResources().getString(R.string.happy_birthday) + " " +name + "!");
            tvHours.setText("");
            tvMins.setText("");
            tvSeconds.setText("");
            tvName.setText("");
        }

        //called on every tick where tick is the time interval ie here it is 1000 millis
        @Override
        public void onTick(long millisUntilFinished) {
            //get the current countdown time and display it in the textviews

            Time time = getFormattedTime(millisUntilFinished);

            //for if the time is wrong
            if(time == null){
                tvDays.setText("");
                tvHours.setText("");
                tvMins.setText("");
                tvSeconds.setText("");
            }

            tvDays.setText(time.getDays());
            tvHours.setText(time.getHours());
            tvMins.setText(time.getMins());
            tvSeconds.setText(time.getSeconds());

        }

        //gets time to the timeInterval unit (ie: it rounds it to 1000 for seconds)
        //returns: Time object containing the hours, mins, seconds and day strings
        public Time getFormattedTime(long millisUntilFinished){
            //if there is an error (ie: could not detect birthday )
            if(millisUntilFinished == -1){
                return null;
            }
            // Division happens on the long before rounding, so partial seconds are dropped. For
            // example, 90061500 ms gives 90061 s, 1501 min, 25 h and 1 day, shown as 1 day, 1
            // hour, 1 min, 1 s. About a year of seconds fits easily in an int.
            int seconds = (int)Math.round((millisUntilFinished/1000));
            int mins = seconds / 60;
            int hours = mins / 60;
            int days = hours / 24;
            String secondsString = Integer.toString(seconds - (mins*60));
            String minsString = Integer.toString(mins - (hours*60));
            String hoursString = Integer.toString(hours - (days*24));
            String daysString = Integer.toString(days);
            // Time adds the localized unit name to each number when it is read.
            return new Time(daysString, hoursString, minsString, secondsString, CountdownActivity.this);
        }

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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.countdown, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId())
        {
            case R.id.change_color:
                setTextColor();
                return true;
            case R.id.set_text_size:
                showTextSize();
                return true;
            case R.id.add_background_image:
                CountdownUtils.setBackgroundImage(this);
                return true;
            case R.id.delete_birthday:
                deleteBirthday();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void deleteBirthday()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Countdown?")
                .setMessage("Note deleting this countdown will remove it forever, are you sure you want to delete it?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the id is set on this Person. Its other fields keep the no-argument
                        // constructor defaults.
                        Person person = new Person();
                        person.setId(id);
                        _db.deletePerson(person);
                        // Closes the screen so the deleted countdown is no longer shown.
                        CountdownActivity.this.finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only SELECT_PICTURE results that carry a URI are handled.
        if (requestCode == SELECT_PICTURE && data != null && data.getData() != null) {
            try {
                Uri uri = data.getData();
                imagePath = uri.toString();

                //google photos content uris are resolved to a real file path
                if (imagePath.startsWith("content://com.google.android.apps.photos.content")) {
                    try {
                        InputStream is = getContentResolver().openInputStream(uri);
                        if (is != null) {
                            is.close();
                            String realPath = getRealPathFromURI(CountdownActivity.this, uri);
                            // providers without a file path, such as cloud photos, keep the content uri
                            if (!realPath.equals("")) {
                                imagePath = realPath;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                //store the new image path to the db
                Person person = new Person(id, name, date, imagePath, textSize, textColor);
                _db.updatePerson(person);
                // Decodes from the picked URI, not from the resolved file path.
                InputStream in = getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                BitmapDrawable background = new BitmapDrawable(bitmap);
                relLayout.setBackgroundDrawable(background);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the DATA column for the URI. Any failure, such as a null cursor, no rows or no such
     * column, is caught and gives "". The cursor is closed on every path.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            Log.e("ContentValues", "getRealPathFromURI Exception : " + e.toString());
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


     private void showTextSize() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Set Text Size");
        CharSequence [] sequence = new CharSequence[4];
        sequence[0] = "Small";
        sequence[1] = "Medium";
        sequence[2] = "Large";
        sequence[3] = "Extra Large";

        builder.setItems(sequence,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                switch(i) {
                    case 0:
                        // The choices map to 15, 30, 45 and 60 sp. The Person default of 45
                        // matches Large.
                        setTextSize(15);
                        break;
                    case 1:
                        setTextSize(30);
                        break;
                    case 2:
                        setTextSize(45);
                        break;
                    case 3:
                        setTextSize(60);
                        break;
                }
            }
        });

        builder.show();
    }

    //sets all textviews to textSize
    private void setTextSize(int textSize)
    {
        // Sizes are in sp. This also persists a full Person built from the activity fields, so
        // name, date and imagePath must already be loaded.
        tvDays.setTextSize(textSize);
        tvHours.setTextSize(textSize);
        tvMins.setTextSize(textSize);
        tvSeconds.setTextSize(textSize);
        tvName.setTextSize(textSize);
        this.textSize = textSize;
        Person person = new Person(id, name, date, imagePath, this.textSize, textColor);
        _db.updatePerson(person);
    }
    //show and send color options for setting text color
    private void setTextColor()
    {
        //create dialog and inflater
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_color);
        CharSequence [] sequence = new CharSequence[7];
        sequence[0] = getResources().getString(R.string.black);
        sequence[1] = getResources().getString(R.string.white);
        sequence[2] = getResources().getString(R.string.red);
        sequence[3] = getResources().getString(R.string.blue);
        sequence[4] = getResources().getString(R.string.yellow);
        sequence[5] = getResources().getString(R.string.green);
        sequence[6] = getResources().getString(R.string.pink);

        builder.setItems(sequence, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                dialog.dismiss();
                // Case order must match the sequence array. Pink is shown using Color.MAGENTA.
                switch(which) {
                    case 0:
                        setTextColor(Color.BLACK);
                        break;
                    case 1:

                        setTextColor(Color.WHITE);
                        break;
                    case 2:

                        setTextColor(Color.RED);
                        break;
                    case 3:

                        setTextColor(Color.BLUE);
                        break;
                    case 4:

                        setTextColor(Color.YELLOW);
                        break;
                    case 5:

                        setTextColor(Color.GREEN);
                        break;
                    case 6:

                        setTextColor(Color.MAGENTA);
                        break;
                    default:
                        setTextColor(Color.WHITE);
                        break;
                }
            }
        });
        builder.show();
    }

    //color is an argb color value
    private void setTextColor(int color)
    {

        // This also persists a full Person from the activity fields, so it must run after they are
        // loaded.
        tvHours.setTextColor(color);
        tvDays.setTextColor(color);
        tvMins.setTextColor(color);
        tvSeconds.setTextColor(color);
        tvName.setTextColor(color);
        textColor = color;
        Person person = new Person(id, name, date, imagePath, textSize, textColor);
        _db.updatePerson(person);
    }

    /**
     * Returns null when this is not a picture result with a URI, and "" when no path can be read.
     * Otherwise it returns the file path after setting it as the background.
     */
    public static String setBackgroundImageResult(int requestCode, int resultCode, Intent data, Activity activity, RelativeLayout relLayout)
    {
        if (requestCode == SELECT_PICTURE && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null,
                        null, null);

                if (cursor == null) {
                    return "";
                }
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return "";
                }
                // Index 0 is the DATA column, the only one in the projection.
                int columnIndex = 0;
                String picturePath = cursor.getString(columnIndex);
                if(picturePath == null || picturePath.equalsIgnoreCase("")) {
                    cursor.close();
                    return "";
                }

                setBackgroundImage(relLayout, picturePath);
                cursor.close();
                return picturePath;
            }
        }
        return null;
    }

    /**
     * Uses the EXIF orientation to rotate the bitmap upright. If the EXIF data cannot be read, the
     * background is left unchanged. Orientations other than the three rotations keep the identity
     * matrix.
     */
    private static void setBackgroundImage(RelativeLayout relLayout, String picturePath) {
        //rotate the image so it displays correctly
        ExifInterface ei;
        Matrix matrix = new Matrix();
        try {
            ei = new ExifInterface(picturePath);

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                matrix.postRotate(90);
            }
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                matrix.postRotate(180);
            }
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                matrix.postRotate(270);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Bitmap bm = CountdownUtils.decodeSampledBitmapFromFile(picturePath, 500,500);
        // The rotation is applied to the already decoded bitmap, with filtering on.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        BitmapDrawable background = new BitmapDrawable(rotatedBitmap);
        relLayout.setBackgroundDrawable(background);
    }
}
