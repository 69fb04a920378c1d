/*
 * Settings row that shows the saved location. When it is attached to its activity, it reads the
 * location and its image from BurnerSettings, then uses the image as the icon and the name as the
 * summary.
 */
package com.zenlaro.browser.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.utils.BurnerSettings;

public class LocationPreference extends Preference {

    public LocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LocationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToActivity() {
        // setSummary below reads the name with no null check, so this call is relied on to return
        // a location.
        Location location = BurnerSettings.getInstance().getLocation(getContext());
        Bitmap bitmap = BurnerSettings.getInstance().getLocationImage(getContext());
        if (bitmap != null) {
            // Scaled to a fixed 48 by 48 pixels without filtering, whatever the source size, so
            // the icon always has one size.
            bitmap = Bitmap.createScaledBitmap(bitmap, 48, 48, false);
            setIcon(new BitmapDrawable(getContext().getResources(), bitmap));
        }
        setSummary(location.getName());
        super.onAttachedToActivity();
    }
}
