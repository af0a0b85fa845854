package com.bytedance.news.common.settings.api;

/**
 * Fetches the settings from the settings server. Called on the settings update thread.
 */
public interface RequestService {

    Response request();
}
