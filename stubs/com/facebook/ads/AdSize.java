// Stand-in for the Facebook Audience Network ad sizes that the app names.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_90,
    RECTANGLE_HEIGHT_250
}
