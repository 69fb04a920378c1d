/*
 * Static helpers shared across the app for strings, views and images. The only state they touch is
 * the id kept in BurnerSettings, which getUniqueId reads and creates on first use.
 */
package com.zenlaro.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlaro.browser.BuildConfig;
import com.zenlaro.browser.R;

import java.util.UUID;

public class BurnUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNumeric(String text) {
        // Java's \d matches ASCII digits only: "123" is true, while null, "", "-1" and "1.5" are
        // false.
        return !isEmpty(text) && text.matches("\\d+");
    }

    /**
     * Made once and kept in the settings, so the device logs in as the same account later.
     */
    public static synchronized String getUniqueId(Context context) {
        String id = BurnerSettings.getInstance().getUniqueId(context);
        if (isEmpty(id)) {
            id = UUID.randomUUID().toString();
            BurnerSettings.getInstance().setUniqueId(context, id);
        }
        return id;
    }

    /**
     * The manifest's android:versionName, which the build copies into BuildConfig.
     */
    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static void underLineTextView(TextView textView) {
        // OR-ing keeps the flags already set, such as anti-aliasing.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back the bitmap it holds rather than drawing a new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 (a plain color, for instance), and
        // createBitmap rejects sizes below 1, so they get a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints into the drawable's bounds, so they are set to the full bitmap first.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Shows the flag drawable named flag_xx for the country code, or a globe for codes without
     * one.
     */
    public static void setTorImage(ImageView image, String countryCode) {
        Context context = image.getContext();
        // For example, "DE" looks up "flag_de". getIdentifier returns 0 when no such drawable
        // exists, and null or empty codes skip the lookup, so both cases fall to the globe.
        int id = isEmpty(countryCode) ? 0 : context.getResources().getIdentifier(
                "flag_" + countryCode.toLowerCase(), "drawable", context.getPackageName());
        image.setImageResource(id != 0 ? id : R.drawable.ic_language_black_24px);
    }
}
