package com.zenlaro.browser.event;

import android.graphics.drawable.Drawable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WeWantToChangeLocationEvent extends BaseEvent{
    private final String locationName;
    private final String locationPath;
    private final Drawable locationFlag;

    /**
     * Two-argument form sets locationFlag to null, so listeners must handle a missing flag.
     */
    public WeWantToChangeLocationEvent(String locationName, String locationPath) {
        this(locationName, locationPath, null);
    }

    /**
     * The locationImageUrl argument is stored as locationPath.
     */
    public WeWantToChangeLocationEvent(String locationName, String locationImageUrl, Drawable locationFlag) {
        this.locationName = locationName;
        this.locationPath = locationImageUrl;
        this.locationFlag = locationFlag;
    }
}
