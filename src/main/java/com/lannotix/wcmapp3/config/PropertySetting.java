package com.lannotix.wcmapp3.config;

import com.lannotix.wcmapp3.camera.CameraProperties;

/**
 * One camera setting: the property code it is kept under, its values and the label of each.
 */
public class PropertySetting {
    private final int code;
    private final int[] values;
    private final String[] labels;

    public PropertySetting(int code, int[] values, String[] labels) {
        this.code = code;
        this.values = values;
        this.labels = labels;
    }

    public int getValue() {
        return CameraProperties.getInstance().getCurrentPropertyValue(code);
    }

    public boolean setValue(int value) {
        return CameraProperties.getInstance().setPropertyValue(code, value);
    }

    /** Sets the value listed at this index of the labels. */
    public boolean setValueByIndex(int index) {
        if (index < 0 || index >= values.length) {
            return false;
        }
        return setValue(values[index]);
    }

    /** Label of the current value; a value never set reads as the first one listed. */
    public String getValueString() {
        int value = getValue();
        for (int n = 0; n < values.length; n++) {
            if (values[n] == value) {
                return labels[n];
            }
        }
        return labels.length > 0 ? labels[0] : "";
    }

    public String[] getValueList() {
        return labels.clone();
    }

    public String[] getUiValueList() {
        return labels.clone();
    }

    public String[] getValueStringList() {
        return labels.clone();
    }
}
