/*
 * Holds a list of TorNodeItem, and getItems returns the same reference that was given to the
 * constructor. It has no BaseEvent parent.
 */
package com.zenlaro.browser.event;

import com.zenlaro.browser.service.response.TorNodeItem;

import java.util.List;

public class WeGotTorNodes{
    private final List<TorNodeItem> items;

    public WeGotTorNodes(List<TorNodeItem> items) {
        this.items = items;
    }

    public List<TorNodeItem> getItems() {
        return items;
    }
}
