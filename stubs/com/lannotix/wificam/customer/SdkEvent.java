// Stand-in for the vendor camera SDK's event record (id and values).
package com.lannotix.wificam.customer;

public class SdkEvent {
    private final int eventId;
    private final boolean custom;
    private final int intValue1;
    private final int intValue2;
    private final double doubleValue1;
    private final String stringValue1;

    public SdkEvent(int eventId, boolean custom, int intValue1, int intValue2, double doubleValue1, String stringValue1) {
        this.eventId = eventId;
        this.custom = custom;
        this.intValue1 = intValue1;
        this.intValue2 = intValue2;
        this.doubleValue1 = doubleValue1;
        this.stringValue1 = stringValue1;
    }

    public int getEventId() {
        return eventId;
    }

    public boolean isCustom() {
        return custom;
    }

    public int getIntValue1() {
        return intValue1;
    }

    public int getIntValue2() {
        return intValue2;
    }

    public double getDoubleValue1() {
        return doubleValue1;
    }

    public String getStringValue1() {
        return stringValue1;
    }
}
