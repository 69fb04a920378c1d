/*
 * Event that holds one TorNode, set at construction and returned by getTorNode. It does not extend
 * BaseEvent.
 */
package com.zenlaro.browser.event;

import com.zenlaro.browser.model.TorNode;

@SuppressWarnings("unused")
public class StartNewTOREvent {
    private final TorNode torNode;

    public StartNewTOREvent(TorNode torNode) {
        this.torNode = torNode;
    }

    public TorNode getTorNode() {
        return torNode;
    }
}
