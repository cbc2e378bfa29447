// Stand-in for the Baidu location SDK's BDLocation (one position fix).
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String coorType;
    private final long time;

    BDLocation(double latitude, double longitude, float radius, String coorType, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.coorType = coorType;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public long getTime() {
        return time;
    }

    /** No reverse geocoding here: the city is not known. */
    public String getCity() {
        return null;
    }

    public String getCityCode() {
        return null;
    }
}
