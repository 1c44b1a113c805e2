/*
 * Builds a chooser that offers every gallery and camera app able to return a picture, then turns
 * the activity result into a downscaled, upright Bitmap. Camera apps write into one temp file in
 * the external cache, which getPickImageIntent names in the capture intent and getImageFromResult
 * reads back, so the two calls work as a pair on the same Context's cache directory. The result
 * path decodes with shrinking sample sizes until the width reaches minWidthQuality, then reads
 * rotation from EXIF for a photo or from MediaStore for a gallery pick and rotates to match.
 * Circle cropping and box fitting are separate helpers that take any Bitmap.
 */
package com.solrelix.admin.iscout.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final String TAG = "ImagePicker";
    private static final String TEMP_IMAGE_NAME = "tempImage";
    private static final int DEFAULT_MIN_WIDTH_QUALITY = 400;        // min pixels
    /**
     * Shared by every caller for the whole process; getImageResized stops shrinking once a decoded
     * width reaches it, so raising it gives larger bitmaps and can take more decodes.
     */
    public static int minWidthQuality = DEFAULT_MIN_WIDTH_QUALITY;

    /**
     * Returns null when no installed activity handles either the pick or the capture intent, so
     * callers must check before starting it.
     */
    public static Intent getPickImageIntent(Context context, String intentTitle) {
        ArrayList<Intent> allIntents = new ArrayList();

        Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Versions below 24 pass a file URI. Later ones need a FileProvider URI, whose authority
        // must match the provider declared for the app. The same authority string appears again in
        // getImageFromResult; both must stay identical.
        captureIntent.putExtra("return-data", true);

        if (Build.VERSION.SDK_INT < 24) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context)));
        } else {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    context, "com.solrelix.admin.iscout.provider",
                    getTempFile(context)));
        }

        // addIntentsToList adds to and returns the list it was given, so both casts give back
        // allIntents itself; gallery targets come first and camera targets last.
        ArrayList<Intent> intents = (ArrayList<Intent>) addIntentsToList(context, allIntents, galleryIntent);
        intents = (ArrayList<Intent>) addIntentsToList(context, intents, captureIntent);

        Intent chooserIntent = null;
        if (intents.size() > 0) {
            // The last targeted intent, a camera app whenever one resolved, becomes the chooser's
            // main target and is removed so it is not listed twice; the rest go in as initial
            // intents, an empty array when only one app matched.
            chooserIntent = Intent.createChooser(intents.remove(intents.size() - 1), intentTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    /**
     * Adds one copy of intent per resolving activity, each pinned to that activity's package with
     * setPackage, so the chooser lists one entry per target; two activities in one package give
     * two entries.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    public static Bitmap getImageFromResult(Context context, int resultCode,
                                            Intent imageReturnedIntent, String intentTitle) {
        Log.d(TAG, "getImageFromResult, resultCode: " + resultCode);

        // Same path as the one handed to the camera, because getTempFile builds it from the cache
        // directory and a fixed name each time.
        File imageFile = getTempFile(context);

        Uri selectedImage;
        boolean isCamera = true;

        if (resultCode == Activity.RESULT_OK) {

            // A camera app may return no intent, an intent without data, or a data URI holding the
            // temp file's path; all three mean the temp file holds the photo, and any other data
            // URI is a gallery pick. A result code other than RESULT_OK skips all this and returns
            // null.
            if ((imageReturnedIntent == null || imageReturnedIntent.getData() == null) || imageReturnedIntent.getData().toString().contains(imageFile.toString())) {
                isCamera = true;
            } else {
                isCamera = false;
            }

            // Rebuilds the temp file's URI in the same per-version form that getPickImageIntent
            // used, so decodeBitmap opens it through the content resolver either way.
            if (isCamera)
                if (Build.VERSION.SDK_INT < 24) {
                    selectedImage = Uri.fromFile(imageFile);
                } else {
                    selectedImage = FileProvider.getUriForFile(
                            context, "com.solrelix.admin.iscout.provider",
                            imageFile);
                }
            else {
                selectedImage = imageReturnedIntent.getData();
            }

            Log.d(TAG, "selectedImage: " + selectedImage);

            // An image that cannot be read gives null as well.
            Bitmap b = getImageResized(context, selectedImage);
            // Rotation is looked up after decoding, so only the already downscaled bitmap is
            // rotated.
            int rotation = getRotation(context, selectedImage, isCamera);
            Bitmap bm = rotate(b, rotation);
            return bm;
        }

        return null;
    }

    /**
     * Output has the source's size and is transparent outside a circle centred on the image with
     * radius half the width. The grey disc is drawn first and SRC_IN then keeps source pixels only
     * where the disc is, so the grey never shows. The circle follows the width: a 100x60 input
     * gets radius 50 around (50,30), taller than the image itself.
     */
    public static Bitmap createCircleBitmap(Bitmap scaledBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawCircle(scaledBitmap.getWidth() / 2, scaledBitmap.getHeight() / 2,
                scaledBitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(scaledBitmap, rect, rect, paint);

        return newBitmap;
    }

    /**
     * The file name is fixed, so each capture overwrites the previous one; mkdirs creates the
     * cache directory if needed before the camera writes into it.
     */
    private static File getTempFile(Context context) {
        File imageFile = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    /**
     * Opens the URI read-only through the content resolver, which takes both file and content
     * URIs, and decodes with inSampleSize so larger values give smaller bitmaps; an IOException is
     * only logged.
     */
    private static Bitmap decodeBitmap(Context context, Uri contentUri, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;

        Bitmap bitmap = null;
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = context.getContentResolver().openAssetFileDescriptor(contentUri, "r");
            bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, opts);
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An image that cannot be opened or decoded gives null.
        if (bitmap != null) Log.d(TAG, "" + opts.inSampleSize + " sample method bitmap ... " + "" +
                bitmap.getWidth() + " " + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Tries sample sizes 5, 3, 2 and 1 in turn and stops at the first bitmap at least
     * minWidthQuality wide, or after the full-size decode. An image 1000 px wide comes back under
     * 400 px at sample size 5, so smaller sizes are tried until one is wide enough; a tiny image
     * is decoded four times and returned at full size. A failed decode at any step returns null at
     * once.
     */
    private static Bitmap getImageResized(Context context, Uri selectedImage) {
        Bitmap bm = null;
        int[] sampleSizes = new int[]{5, 3, 2, 1};
        int i = 0;
        do {
            bm = decodeBitmap(context, selectedImage, sampleSizes[i]);
            if (bm == null) return null;
            Log.d(TAG, "resizer: new bitmap width = " + bm.getWidth());
            i++;
        } while (bm.getWidth() < minWidthQuality && i < sampleSizes.length);
        return bm;
    }

    /**
     * isCamera picks the source: EXIF of the temp file for a photo, the MediaStore orientation
     * column for a gallery pick.
     */
    private static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        int rotation;
        if (isCamera) {
            rotation = getRotationFromCamera(context, imageUri);
        } else {
            rotation = getRotationFromGallery(context, imageUri);
        }
        Log.d(TAG, "Image rotation: " + rotation);
        return rotation;
    }

    /**
     * Reads EXIF from the camera's temp file; from 24 on its URI is a content URI, whose path is
     * not a file path. Any exception, and any orientation other than the three
     * rotations, yield 0.
     */
    private static int getRotationFromCamera(Context context, Uri imageFile) {
        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(imageFile, null);
            ExifInterface exif = new ExifInterface(getTempFile(context).getPath());

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Returns the orientation in degrees stored in the row's MediaStore orientation column; a null
     * or empty cursor or any exception gives 0, and the finally block closes the cursor in every
     * case.
     */
    public static int getRotationFromGallery(Context context, Uri imageUri) {
        int result = 0;
        String[] columns = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
                result = cursor.getInt(orientationColumnIndex);
            }
        } catch (Exception e) {
            //Do nothing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the input itself for null or zero rotation, otherwise a new filtered bitmap; for 90
     * or 270 its width and height are swapped.
     */
    private static Bitmap rotate(Bitmap bm, int rotation) {
        if (bm != null && rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap bmOut = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            return bmOut;
        }
        return bm;
    }

    /**
     * Fits one side to the box and derives the other from the image's aspect ratio: a wide box,
     * max width over max height above 1, keeps maxHeight, any other box keeps maxWidth. A 400x300
     * bitmap into 200x100 has box ratio 2, so it gets height 100 and width (int)(100 * 1.333) =
     * 133. If either bound is zero or negative the input is returned unscaled.
     */
    public static Bitmap getScaledResizedBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {

        if (maxHeight > 0 && maxWidth > 0) {
            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            float ratioingMaxWidth = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;

            if (ratioingMaxWidth > 1) {
                finalWidth = (int) ((float) maxHeight * ratio);
            } else {
                finalHeight = (int) ((float) maxWidth / ratio);
            }

            return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        }

        return bitmap;
    }
}
