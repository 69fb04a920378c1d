/*
 * Holds connection details returned by the server as strings, with accessors generated by Lombok.
 * It can be passed between Android components as a Parcelable or written out through Serializable.
 */
package com.zenlaro.browser.service.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Data;

@Data
public class Credentials implements Parcelable, Serializable {

    private String ipv4;
    private String ipv6;
    private String sshuid;
    private String sshport;
    private String sshkey;
    private String totalseconds;
    private String proxyuiid;
    private String proxypass;
    private String proxyport;
    private String keysdeployed;
    private String torproxyport;


    /**
     * Nothing special such as file descriptors is written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all eleven fields in a fixed order. createFromParcel reads them back in that same
     * order, so adding, removing or reordering a field must change both methods together, or
     * values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ipv4);
        dest.writeString(this.ipv6);
        dest.writeString(this.sshuid);
        dest.writeString(this.sshport);
        dest.writeString(this.sshkey);
        dest.writeString(this.totalseconds);
        dest.writeString(this.proxyuiid);
        dest.writeString(this.proxypass);
        dest.writeString(this.proxyport);
        dest.writeString(this.keysdeployed);
        dest.writeString(this.torproxyport);
    }

    public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {
        @Override
        public Credentials createFromParcel(Parcel source) {
            // Uses the no-argument constructor and setters generated by Lombok, reading strings
            // strictly in the order writeToParcel wrote them.
            Credentials credentials = new Credentials();
            credentials.setIpv4(source.readString());
            credentials.setIpv6(source.readString());
            credentials.setSshuid(source.readString());
            credentials.setSshport(source.readString());
            credentials.setSshkey(source.readString());
            credentials.setTotalseconds(source.readString());
            credentials.setProxyuiid(source.readString());
            credentials.setProxypass(source.readString());
            credentials.setProxyport(source.readString());
            credentials.setKeysdeployed(source.readString());
            credentials.setTorproxyport(source.readString());
            return credentials;

        }

        @Override
        public Credentials[] newArray(int size) {
            return null;
        }
    };
}
