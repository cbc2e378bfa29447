// Stand-in for the Baidu map SDK's MapPoi (a tapped point of interest; this plain map shows none).
package com.baidu.mapapi.map;

public class MapPoi {
    private MapPoi() {
    }
}
