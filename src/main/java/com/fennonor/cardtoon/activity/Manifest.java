/*
 * String constants for the two custom permission names the app declares and uses.
 */
package com.fennonor.cardtoon.activity;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.fennonor.cardtoon.activity.permission.JPUSH_MESSAGE";
    }
}
