/*
 * Gson-mapped remote configuration: each field is filled from the JSON key in its @SerializedName,
 * and @Keep keeps the class from being removed or renamed by code shrinking.
 */
package net.ralnovik.backbutton.network;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Config {

    @SerializedName("facebook_id")
    public String facebookId;

    @SerializedName("facebook_fill_id")
    public String facebookFillId;

    @SerializedName("use_fill_first")
    public boolean useFillFirst;

    @SerializedName("admob_id")
    public String admobId;

    @SerializedName("use_admob_only")
    public boolean useAdmobOnly;

    @SerializedName("force_open_boost")
    public long forceOpenBoost;

    @SerializedName("boost_interval")
    public long boostInterval;

    @SerializedName("force_open_charge")
    public long forceOpenCharge;

}
