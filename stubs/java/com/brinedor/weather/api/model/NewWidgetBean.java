/*
 * Stand-in for the maker's weather library (not served by any registry): one of the maker's
 * widget apps, as the weather server lists them.
 */
package com.brinedor.weather.api.model;

import com.google.gson.annotations.SerializedName;

public class NewWidgetBean {

    @SerializedName("package")
    private String packageX;
    private String name;
    private String image;

    public String getPackageX() {
        return packageX;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
