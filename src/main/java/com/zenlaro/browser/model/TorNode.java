/*
 * Holds a country name and code, and lets them cross Android component boundaries as a Parcelable
 * or through Java serialization. The Parcel constructor must read the two strings in the same
 * order writeToParcel writes them, name then code, because a Parcel is read back by position.
 */
package com.zenlaro.browser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TorNode implements Parcelable, Serializable {

    private String countryName;
    private String countryCode;

    public TorNode(String countryName, String countryCode) {

        this.countryName = countryName;
        this.countryCode = countryCode;
    }

    /**
     * Reads in the order writeToParcel wrote; swapping the two reads would swap name and code.
     */
    protected TorNode(Parcel in) {
        countryName = in.readString();
        countryCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryName);
        dest.writeString(countryCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The platform finds this creator by the field name CREATOR when unparcelling, and each node
     * is rebuilt through the protected Parcel constructor.
     */
    public static final Creator<TorNode> CREATOR = new Creator<TorNode>() {
        @Override
        public TorNode createFromParcel(Parcel in) {
            return new TorNode(in);
        }

        @Override
        public TorNode[] newArray(int size) {
            return new TorNode[size];
        }
    };
}
