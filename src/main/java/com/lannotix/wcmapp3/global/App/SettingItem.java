package com.lannotix.wcmapp3.global.App;

/**
 * One settings row: the title string id and the value shown beside it.
 */
public class SettingItem {
    public int titleId;
    public String value;

    public SettingItem(int titleId, String value) {
        this.titleId = titleId;
        this.value = value;
    }
}
