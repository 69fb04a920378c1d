/*
 * Event that describes a location by name and image URL, with an optional Drawable flag. All three
 * fields are final, and Lombok supplies getters, toString and equals/hashCode over them plus the
 * superclass.
 */
package com.zenlaro.browser.event;

import android.graphics.drawable.Drawable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WeWantToChangeLocationEvent extends BaseEvent{
    private final String locationName;
    private final String locationImageUrl;
    private final Drawable locationFlag;

    /**
     * The two-argument form delegates with a null flag, so getLocationFlag returns null for events
     * built this way.
     */
    public WeWantToChangeLocationEvent(String locationName, String locationImageUrl) {
        this(locationName, locationImageUrl, null);
    }

    public WeWantToChangeLocationEvent(String locationName, String locationImageUrl, Drawable locationFlag) {
        this.locationName = locationName;
        this.locationImageUrl = locationImageUrl;
        this.locationFlag = locationFlag;
    }
}
