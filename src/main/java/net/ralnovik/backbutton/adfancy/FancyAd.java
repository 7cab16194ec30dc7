/*
 * Holds no state; the constructor takes six strings and keeps none.
 */
package net.ralnovik.backbutton.adfancy;

public class FancyAd {

    public FancyAd(String packageName, String urlIcon, String urlApp, String appTextBody,
                   String ctaText, String urlImage){
    }
}
