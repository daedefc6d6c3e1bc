/*
 * Builds and posts status-bar notifications through NotificationCompat, each with the app icon,
 * the default notification sound and auto-cancel on tap. The plain and numbered overloads fill in
 * a time-based notification id and, when given a class, an explicit Intent, then hand everything
 * to one five- or six-argument method that does the building and posting. The inbox-style variant
 * instead keys its id on a group name, so repeated calls update one summary. The picture variant
 * passes its text and image URL to an AsyncTask whose background step downloads the image with
 * getBitmap. getBigPicture, getMatrix and getMaxScaleToParent together fit a local image file into
 * a density-scaled box, shrinking it to fit and centring it.
 */
package com.synevia.medicare.scott.mmq.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.synevia.medicare.scott.mmq.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationUtils {

    /*  -----------------------------------------------------------------------------
                        Multiple notifications
        -----------------------------------------------------------------------------
    */
    public static void sendNotification(Context context, String contentTitle, String contentText) {
        // Casting the millisecond clock to int keeps only its low 32 bits, but the value still
        // changes every millisecond. Successive calls therefore normally post separate
        // notifications instead of replacing one, while two calls in the same millisecond share an
        // id and the later replaces the earlier.
        int notificationId = (int) System.currentTimeMillis();
        // A null intent makes the five-argument overload post a notification that has no tap
        // action.
        sendNotification(context, contentTitle, contentText, null, notificationId);
    }

    public static void sendNotification(Context context, String contentTitle, String contentText, Class cls) {
        int notificationId = (int) System.currentTimeMillis();
        // Explicit intent for the given activity class; the five-argument overload adds the task
        // flags before wrapping it.
        Intent intent = new Intent(context, cls);
        sendNotification(context, contentTitle, contentText, intent, notificationId);
    }

    public static void sendNotification(Context context, String contentTitle, String contentText, Intent intent) {
        int notificationId = (int) System.currentTimeMillis();
        sendNotification(context, contentTitle, contentText, intent, notificationId);
    }

    /**
     * Posts under the caller's id, so reusing an id updates the notification already shown with
     * that id rather than adding a second one.
     */
    public static void sendNotification(Context context, String contentTitle, String contentText, Intent intent, int notificationId) {
        try {
            // A fresh request code per call keeps this PendingIntent from matching an earlier one
            // built from an equal intent, so each notification carries its own intent;
            // FLAG_ONE_SHOT below lets it fire only once.
            int requestCode = (int) System.currentTimeMillis();
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_app)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setSound(uri);

            if (intent != null) {
                // NEW_TASK lets the activity start when the context is not an Activity. CLEAR_TOP
                // closes activities above the target if it is already in the task. Both flags are
                // added to the caller's own Intent object.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        requestCode,
                        intent,
                        PendingIntent.FLAG_ONE_SHOT);
                mBuilder.setContentIntent(contentIntent);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, mBuilder.build());

        } catch (Exception e) {
            // Catching Exception covers any failure in building or posting, including a null
            // context reaching getSystemService, so the caller sees only the printed stack trace
            // and no notification.
            e.printStackTrace();
        }
    }

    public static void sendNotificationWithNumber(Context context, String contentTitle, String contentText, Class cls, int number) {
        Intent intent = new Intent(context, cls);
        sendNotificationWithNumber(context, contentTitle, contentText, intent, number);
    }

    public static void sendNotificationWithNumber(Context context, String contentTitle, String contentText, Intent intent, int number) {
        // Same time-based id as sendNotification, so each call adds a notification instead of
        // updating one.
        int notificationId = (int) System.currentTimeMillis();
        sendNotificationWithNumber(context, contentTitle, contentText, intent, notificationId, number);
    }

    /**
     * Same steps as the five-argument sendNotification, except that the builder also carries
     * number, a count the platform may show beside the notification.
     */
    public static void sendNotificationWithNumber(Context context, String contentTitle, String contentText, Intent intent, int notificationId, int number) {
        try {
            int requestCode = (int) System.currentTimeMillis();
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_app)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setNumber(number);

            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        requestCode,
                        intent,
                        PendingIntent.FLAG_ONE_SHOT);
                mBuilder.setContentIntent(contentIntent);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent is wrapped directly, with no null check or task flags. The id comes from the
     * group string, so every call with the same group replaces one summary notification rather
     * than adding another, and the caller supplies the running count in number. A null group makes
     * group.hashCode() throw; the catch prints it and nothing is posted.
     */
    public static void sendNotificationWithInboxStyle(Context context, String title, String content, Intent intent, String group, int number) {
        try {
            int requestCode = (int) System.currentTimeMillis();
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // The title serves both as the summary line and as the expanded heading; no inbox
            // lines are added, so the expanded view shows only these texts.
            inboxStyle.setSummaryText(title).setBigContentTitle(title);
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_app)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSubText(content)
                    .setAutoCancel(true)
                    .setSound(uri)
                    .setContentIntent(contentIntent)
                    .setNumber(number)
                    .setStyle(inboxStyle)
                    .setGroupSummary(true)
                    .setGroup(group)
                    .setCategory("event");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // we use 'group' to notify multiple notifications with number
            notificationManager.notify(group.hashCode(), notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPictureStyleNotification(Context context,
                                                    String contentTitle, String contentText,
                                                    String largeBitmapUrl, Intent intent) {
        // AsyncTask.execute runs doInBackground on a background thread, so the network download in
        // getBitmap stays off the caller's thread and this method returns at once.
        new AsyncSendPictureStyleNotification(context, contentTitle, contentText, largeBitmapUrl, intent).execute();
    }

    /**
     * Holds the text, intent and image URL until the task runs; doInBackground stores the
     * downloaded image in bitmapImage, which is null if the download or decode fails, and always
     * reports true.
     */
    private static class AsyncSendPictureStyleNotification extends AsyncTask<String, Void, Boolean> {
        private Context mContext;
        private String iconUrl;
        private String title;
        private String message;
        private String imageUrl;
        private Bitmap bitmapImage;
        private Intent intent;

        public AsyncSendPictureStyleNotification(Context context, String contentTitle, String contentText,
                                                 String largeBitmapUrl, Intent intent) {
            this.mContext = context;
            this.title = contentTitle;
            this.message = contentText;
            this.imageUrl = largeBitmapUrl;
            this.intent = intent;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            bitmapImage = getBitmap(imageUrl);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Downloads both an icon and a large image by URL. On API 23 (M) and later it also wraps the
     * icon bitmap in a platform Icon, a class that exists only from that level.
     */
    private static class AsyncSendPictureStyleNotification1 extends AsyncTask<String, Void, Boolean> {
        private Context mContext;
        private String iconUrl;
        private String title;
        private String message;
        private String imageUrl;
        private Bitmap bitmapIcon, bitmapImage;
        private Icon icon;
        private Intent intent;

        public AsyncSendPictureStyleNotification1(Context context, String contentTitle, String contentText,
                                                  String iconUrl, String largeBitmapUrl, Intent intent) {
            this.mContext = context;
            this.title = contentTitle;
            this.message = contentText;
            this.iconUrl = iconUrl;
            this.imageUrl = largeBitmapUrl;
            this.intent = intent;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            bitmapIcon = getBitmap(iconUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon = Icon.createWithBitmap(bitmapIcon);
            }
            bitmapImage = getBitmap(imageUrl);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }

    }

    /**
     * Same shape as the previous task, but takes an Activity because getBigPicture needs its
     * window manager. Both strings are read as local file paths and scaled to the picture box, not
     * downloaded.
     */
    private static class AsyncSendPictureStyleNotification2 extends AsyncTask<String, Void, Boolean> {
        private Activity mContext;
        private String iconUrl;
        private String title;
        private String message;
        private String imageUrl;
        private Bitmap bitmapIcon, bitmapImage;
        private Icon icon;
        private Intent intent;

        public AsyncSendPictureStyleNotification2(Activity context, String contentTitle, String contentText,
                                                  String iconUrl, String largeBitmapUrl, Intent intent) {
            this.mContext = context;
            this.title = contentTitle;
            this.message = contentText;
            this.iconUrl = iconUrl;
            this.imageUrl = largeBitmapUrl;
            this.intent = intent;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            bitmapIcon = getBigPicture(mContext, iconUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon = Icon.createWithBitmap(bitmapIcon);
            }
            bitmapImage = getBigPicture(mContext, imageUrl);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Opens the URL's HTTP connection, decodes the response stream into a Bitmap, then closes the
     * stream and connection. Any exception, such as a malformed URL or a network failure, is
     * printed and yields null; BitmapFactory also returns null when the bytes are not a decodable
     * image. The call blocks, so it belongs on a background thread as in the tasks above.
     */
    private static Bitmap getBitmap(String imageUrl) {
        URL url;
        try {
            url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a bitmap of exactly the target size, 450 by 192 scaled by the display's
     * scaledDensity. The file's image is shrunk to fit, centred, and the rest left transparent.
     */
    private static Bitmap getBigPicture(Activity context, String file) {
        int SCALED_HEIGHT = 192;
        int SCALED_WIDTH = 450;
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scaleDensity = metrics.scaledDensity;
        // Casting to int truncates: with scaledDensity 1.5 the box is 675 by 288, and with 2.0 it
        // is 900 by 384.
        int targetWidthPx = (int) (SCALED_WIDTH * scaleDensity);
        int targetHeightPx = (int) (SCALED_HEIGHT * scaleDensity);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // This first decode reads only the header, filling outWidth and outHeight without
        // allocating pixels, so the scale can be worked out before the full decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        Matrix matrix = getMatrix(srcWidth, srcHeight, targetWidthPx, targetHeightPx, 0, false);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        Bitmap targetBit = Bitmap.createBitmap(targetWidthPx, targetHeightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBit);
        // Reset so the second decode allocates the real pixels.
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(file, options);
        canvas.drawBitmap(bmp, matrix, paint);
        // bmp has already been drawn onto targetBit through the canvas, so its pixel memory can be
        // released; targetBit is what is returned.
        bmp.recycle();
        Log.i("# getBigPicture ()", "scaleDensity =" + scaleDensity
                + "srcWidth =" + srcWidth
                + "srcHeight =" + srcHeight
                + "targetWidthPx =" + targetWidthPx
                + "targetHeightPx =" + targetHeightPx);
        return targetBit;
    }

    private static Matrix getMatrix(int srcWidth, int srcHeight, int targetWidth, int targetHeight,
                                    int padding, boolean isUpScale) {
        float scale = getMaxScaleToParent(srcWidth, srcHeight, targetWidth, targetHeight, padding);
        // With isUpScale false, as getBigPicture passes, a source smaller than the box keeps its
        // own size. For example, 300 by 100 into 900 by 384 gives scale 3, clamped to 1, then
        // offset by (300, 142).
        if (!isUpScale && scale > 1)
            scale = 1;
        Log.i("# getMatrix ()", "scale =" + scale);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Scale is applied before translation, so the offsets are in target pixels: half the
        // leftover space on each axis, with the scaled size truncated to int. Example: 1800 by 600
        // into 900 by 384 gives scale 0.5, a drawn size of 900 by 300, and an offset of (0, 42).
        matrix.postTranslate((targetWidth - (int) (srcWidth * scale)) / 2,
                (targetHeight - (int) (srcHeight * scale)) / 2);
        return matrix;
    }

    /**
     * Taking the smaller of the two axis ratios makes the whole source fit inside the box while
     * keeping its aspect ratio; padding is subtracted once from each dimension.
     */
    private static float getMaxScaleToParent(int srcWidth, int srcHeight, int targetWidth,
                                             int targetHeight, int padding) {
        Float x, y;
        // Float division: (900 - 0) / 1800 = 0.5, against (384 - 0) / 600 = 0.64 on the other
        // axis.
        x = (float) (targetWidth - padding) / srcWidth;
        y = (float) (targetHeight - padding) / srcHeight;
        return Math.min(x, y);
    }


}
