package com.norveto.zone.widget;

/**
 * One item of a camera settings list: a title string resource and the current value shown.
 */
public class SettingMenu {
    public int name;
    public String value;

    public SettingMenu(int name, String value) {
        this.name = name;
        this.value = value;
    }
}
