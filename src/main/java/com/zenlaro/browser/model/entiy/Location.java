/*
 * Names a server location and its image URL, which Gson reads from the "image" key, the
 * constructors set, or server settings supply. Equality ignores case in both fields and treats two
 * nulls as equal. hashCode lower-cases both fields, so equal locations hash alike and can serve as
 * keys in hash-based collections.
 */
package com.zenlaro.browser.model.entiy;

import com.zenlaro.browser.service.response.ServerSettingsResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

@ToString
public class Location implements Serializable {

    @Getter
    private String name;
    @Getter
    @SerializedName("image")
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location() {
    }

    public Location(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * A null settings object gives empty strings rather than nulls, so callers can read the name
     * without a null check.
     */
    public Location(ServerSettingsResponse.Settings response) {

        if (response != null) {
            this.name = response.getLocation();
            this.imageUrl = response.getLocationImageURL();
        } else {
            this.name = "";
            this.imageUrl = "";
        }

    }

    @Override
    public boolean equals(Object obj) {
        // For example, name "Berlin" with image "A.PNG" equals "berlin" with "a.png". A null name
        // matches only another null name, since equalsIgnoreCase returns false for a null
        // argument.
        return obj instanceof Location &&
                (this.name == null ? ((Location) obj).getName() == null : this.name.equalsIgnoreCase(((Location) obj).getName())) &&
                (this.imageUrl == null ? ((Location) obj).getImageUrl() == null : this.imageUrl.equalsIgnoreCase(((Location) obj).getImageUrl()));
    }

    /**
     * Built from the lower-cased fields, so locations that are equal share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name == null ? null : name.toLowerCase(Locale.ROOT),
                imageUrl == null ? null : imageUrl.toLowerCase(Locale.ROOT));
    }
}
