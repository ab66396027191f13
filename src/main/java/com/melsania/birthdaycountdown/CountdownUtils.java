/*
 * Helpers for a custom background. One opens the gallery picker under a fixed request code, and
 * the other decodes a chosen file at a reduced size. It first reads only the image bounds, then
 * picks a power-of-two sample size, then decodes the pixels.
 */
package com.melsania.birthdaycountdown;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class CountdownUtils {
    /**
     * CountdownActivity.setBackgroundImageResult returns null for any other request code, as the
     * tests show.
     */
    private final static int SELECT_PICTURE = 333;

    //opens the image picker, whose result comes back to the activity's onActivityResult
    public static void setBackgroundImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, SELECT_PICTURE);
    }

    //decodes the image at path, sampled down by a power of two while it stays at least reqWidth x reqHeight
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // For example, a 2000x1000 file with 500x500 requested: 1000 and 500 both pass, so the
        // size becomes 2. Then 500 passes but 250 fails, so 2 stays and the bitmap is 1000x500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
