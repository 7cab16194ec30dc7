// Stand-in for the ads SDK's AdError, which no registry serves: the blank ads never fail.
package com.google.android.gms.ads;

public class AdError {
}
