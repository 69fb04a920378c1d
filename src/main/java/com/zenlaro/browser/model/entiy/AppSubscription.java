/*
 * Subscription state whose JSON keys map through Gson's SerializedName. Fields start as empty
 * strings and zero, so a missing key or a null source leaves defaults instead of nulls.
 */
package com.zenlaro.browser.model.entiy;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class AppSubscription implements Serializable {
    String status = "";
    @SerializedName("days_remaining")
    int daysRemaining = 0;
    @SerializedName("end_date")
    String endDate = "";
    @SerializedName("seconds_remaining")
    int secondsRemaining = 0;

    public AppSubscription() {
    }

    /**
     * With a null source every field keeps its default: empty status and end date, zero days and
     * seconds.
     */
    AppSubscription(AppSubscription prev) {
        if (prev != null) {
            this.status = prev.getStatus();
            this.daysRemaining = prev.getDaysRemaining();
            this.endDate = prev.getEndDate();
            this.secondsRemaining = prev.getSecondsRemaining();
        }
    }
}
