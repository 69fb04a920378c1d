/*
 * Describes one Tor node by country and bandwidth, and orders nodes so that an ascending sort puts
 * the highest bandwidth first.
 */
package com.zenlaro.browser.service.response;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Class that describes a simple node of tor server
 */
@Getter
@ToString
@EqualsAndHashCode
public class TorNodeItem implements Comparable {
    String country_code;
    String country;
    int bandwidth;
    String bandwidth_rating;

    @Override
    public int compareTo(Object o) {
        if (o instanceof TorNodeItem) {
            // The result is the other node's bandwidth minus this one's: for 100 against 300 it is
            // 200, so the 100 node sorts after the 300 node.
            return -getBandwidth() + ((TorNodeItem) o).getBandwidth();
        }

        return -1;
    }
}
