/*
 * Fetches a JSON ad list for this package at most once per two days. The "settings" preferences
 * hold both the last successful fetch time and the raw response. The request and parsing run on a
 * new thread. Every app_list entry must carry all six string keys, or parsing stops and nothing is
 * cached.
 */
package net.ralnovik.backbutton.adfancy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import net.ralnovik.backbutton.base.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FancyAdLoader {
    /**
     * 距上次成功拉取不足两天则跳过；否则在后台线程拉取广告列表，
     * 列表非空时缓存 JSON 与拉取时间。
     */
    public static void loadAds(final Context c){

        final SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // A default of 0 means a first run always fetches, since the current time minus 0 far
        // exceeds two days.
        long fancyAdFetchTime = prefs.getLong("fancy_ad_time", 0L);

        // Two days is 172,800,000 ms; a clock set backwards gives a negative difference and also
        // skips the fetch.
        if ((System.currentTimeMillis() - fancyAdFetchTime) < 2 * 24 * 60 * 60 * 1000L){
            Log.d("fancy", "<< 2 day.");
            return;
        }
        // Read on the calling thread and sent as a query parameter so the server can answer for
        // this app.
        final String packageName = c.getPackageName();

        new Thread(){
            @Override
            public void run() {
                String jsonResult = AppUtils.fetchUrl("https://ads.example:8080/adrerver/get_all_ads?package_name=" + packageName);
                // A null result is only logged, so the time stays unset and the next call tries
                // again.
                if (null != jsonResult) {
                    Log.d("url", jsonResult);
                    try {
                        JSONObject jsonObj = new JSONObject(jsonResult);
                        //pull items from network result
                        JSONArray dataArray = jsonObj.getJSONArray("app_list");
                        ArrayList<FancyAd> adList = new ArrayList<>();

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            // getString throws JSONException for a missing key, which is caught
                            // below and leaves the cache unchanged.
                            final String adPackageName = dataObj.getString("package_name");
                            final String appTitle = dataObj.getString("title");
                            final String textBody = dataObj.getString("body");
                            final String ctaText = dataObj.getString("cta");
                            final String adCoverImg = dataObj.getString("image_url");
                            final String appIcon = dataObj.getString("icon_url");

                            FancyAd dataItemObject = new FancyAd(adPackageName, appIcon, appTitle,
                                    textBody, ctaText, adCoverImg);
                            adList.add(dataItemObject);
                        }
                        // An empty list stores nothing, so the next call fetches again instead of
                        // waiting two days.
                        if (adList.size() > 0) {
                            // Stores the raw response rather than the parsed list; apply writes to
                            // disk asynchronously.
                            prefs.edit().putString("fancy_ad_json", jsonResult).putLong("fancy_ad_time", System.currentTimeMillis()).apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Log.d("url", "no content found.");
                }
            }
        }.start();
    }
}
