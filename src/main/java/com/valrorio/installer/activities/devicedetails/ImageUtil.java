/*
 * Converts images between Bitmap and Base64 text for storage and upload, and wraps bitmaps as
 * circular drawables. encodeImage first scales the longer side to 500 px with getResizedBitmap,
 * then writes PNG and Base64-encodes it; decodeImage reverses the encoding.
 */
package com.valrorio.installer.activities.devicedetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
    static String encodeImage(Bitmap bitmapImage) {
        bitmapImage = getResizedBitmap(bitmapImage, 500);
        ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, bAOS);
        byte[] imgEncode = bAOS.toByteArray();
        return Base64.encodeToString(imgEncode, Base64.DEFAULT);
    }

    public static Bitmap decodeImage(String encodedImage) {
        Bitmap decodedBitmap = null;
        byte[] decodedByteArray;

        try {
            decodedByteArray = android.util.Base64.decode(encodedImage, android.util.Base64.DEFAULT);
            decodedBitmap = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedBitmap;
    }

    static RoundedBitmapDrawable circleImage(Context context, Bitmap bitmap) {
        RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // setCircular crops the drawable to a circle.
        roundedDrawable.setCircular(true);
        return roundedDrawable;
    }

    // Scales the image so that its longer side equals maxSize, keeping the aspect ratio
    static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Example: 2000x1000 gives ratio 2.0 and 500x250; 1000x2000 gives 250x500; a square falls
        // to the else branch and becomes 500x500. Smaller images are enlarged, so 100x50 also
        // becomes 500x250.
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

}
