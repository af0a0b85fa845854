/*
 * Lists the two moments an Expose annotation can name.
 */
package com.bytedance.news.common.settings.api.annotation;

public enum ExposeTime {
    APP_LAUNCH,
    OPEN_EDIT_PAGE
}
