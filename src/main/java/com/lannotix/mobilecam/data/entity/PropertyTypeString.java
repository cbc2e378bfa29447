package com.lannotix.mobilecam.data.entity;

import android.content.Context;

import com.lannotix.mobilecam.SdkApi.CameraProperties;

import java.util.List;

/**
 * A string-valued camera property with its supported values, as a list to pick from.
 */
public class PropertyTypeString {
    private final CameraProperties cameraProperties;
    private final int propertyId;
    private final Context context;
    private List<String> valueList;

    public PropertyTypeString(CameraProperties cameraProperties, int propertyId, Context context) {
        this.cameraProperties = cameraProperties;
        this.propertyId = propertyId;
        this.context = context;
        valueList = cameraProperties.getSupportedStringPropertyValues(propertyId);
    }

    /** The supported values, in the camera's order. */
    public String[] getValueArrayString() {
        valueList = cameraProperties.getSupportedStringPropertyValues(propertyId);
        return valueList.toArray(new String[valueList.size()]);
    }

    /** Sets the value at this position of getValueArrayString(). */
    public boolean setValueByPosition(int position) {
        if (position < 0 || position >= valueList.size()) {
            return false;
        }
        return cameraProperties.setStringPropertyValue(propertyId, valueList.get(position));
    }
}
