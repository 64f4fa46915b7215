/*
 * Holds the name of the app's custom JPush message permission as a constant that other code can
 * reference.
 */
package com.zalmetor.jbh.jbh;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zalmetor.jbh.jbh.permission.JPUSH_MESSAGE";
    }
}
