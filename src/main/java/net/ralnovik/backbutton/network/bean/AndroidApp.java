/*
 * Gson-mapped description of one listed app, plus the response wrapper that carries a status code
 * and a list of them. Ordering follows index, while equality and hashing use only packageName.
 */
package net.ralnovik.backbutton.network.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AndroidApp implements Comparable<AndroidApp> {

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("app_name")
    public String appName;

    @SerializedName("index")
    public int index;

    @SerializedName("cover_image")
    public String coverImage;

    @SerializedName("icon")
    public String icon;

    @SerializedName("desc")
    public String desc;

    @Override
    public int compareTo(AndroidApp androidApp) {
        // Sorts ascending by index: comparing index 3 with index 5 gives -2, so the app with index
        // 3 comes first.
        return this.index - androidApp.index;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with the same package name are equal whatever their other fields hold, so a
        // HashSet keeps only one entry per package.
        return (o instanceof AndroidApp) && packageName.equals(((AndroidApp)o).packageName);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing packageName alone, so equal entries land in the same hash
        // bucket.
        return packageName == null ? 0 : packageName.hashCode();
    }


    public static class AppListResponse {
        @SerializedName("code")
        public int code;
        @SerializedName("apps")
        public List<AndroidApp> apps;
    }
}
