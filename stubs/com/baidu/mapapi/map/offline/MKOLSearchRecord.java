// Stand-in for the Baidu map SDK's MKOLSearchRecord (one city or province offered for offline use).
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public long size;
    public int cityType;
    public ArrayList<MKOLSearchRecord> childCities;
}
