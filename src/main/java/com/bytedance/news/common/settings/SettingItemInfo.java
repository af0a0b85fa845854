/*
 * Plain holder for one setting's metadata: key, description, owner, type and two flags.
 */
package com.bytedance.news.common.settings;

public class SettingItemInfo {
    public String desc;
    public boolean isSticky;
    public boolean isTransient;
    public String key;
    public String owner;
    public Class type;

}
