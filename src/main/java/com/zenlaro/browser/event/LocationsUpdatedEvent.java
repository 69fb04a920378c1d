/*
 * Event that holds a list of Location objects. The constructor stores the reference it is given
 * without copying it, so later changes the sender makes to that list show through.
 */
package com.zenlaro.browser.event;

import com.zenlaro.browser.model.entiy.Location;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LocationsUpdatedEvent extends BaseEvent {
    private final List<Location> locations;

    public LocationsUpdatedEvent(List<Location> locations) {
        this.locations = locations;
    }

}
