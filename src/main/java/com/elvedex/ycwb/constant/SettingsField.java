package com.elvedex.ycwb.constant;

/**
 * Menifest字段
 */
public interface SettingsField {

    /**
     * 日志开关字段
     */
    String SETTINGS_MANIFEST_LOG_SWITCH = "LOG_SWITCH";

    /**
     * 日志级别字段
     */
    String SETTINGS_MANIFEST_LOG_LEVEL = "LOG_LEVEL";
}
