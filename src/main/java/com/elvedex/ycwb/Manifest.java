/*
 * Permission name constants, each prefixed with the app package. MaxTApplication passes
 * SEND_DOWNLOAD_COMPLETED_INTENTS when registering its download receiver, so only senders holding
 * that permission can reach it.
 */
package com.elvedex.ycwb;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="com.elvedex.ycwb.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.elvedex.ycwb.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String JPUSH_MESSAGE="com.elvedex.ycwb.permission.JPUSH_MESSAGE";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.elvedex.ycwb.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
