// Stand-in for the Baidu map SDK's Marker: a marker shown on the map (none are shown here).
package com.baidu.mapapi.map;

public class Marker {
}
