/*
 * Holds one TorNodeItem, fixed at construction and returned by getNodeItem. It does not extend
 * BaseEvent, so it has no tag.
 */
package com.zenlaro.browser.event;

import com.zenlaro.browser.service.response.TorNodeItem;

public class WeWantToChangeTORNodeEvent{
    private final TorNodeItem nodeItem;

    public WeWantToChangeTORNodeEvent(TorNodeItem nodeItem) {
        this.nodeItem = nodeItem;
    }

    public TorNodeItem getNodeItem() {
        return nodeItem;
    }
}
