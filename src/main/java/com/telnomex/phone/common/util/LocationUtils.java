/*
 * Approximates the distance in meters between two longitude/latitude points in degrees; one degree
 * of latitude gives about 111125 m. rectArea multiplies a north-south side by an east-west side.
 */
package com.telnomex.phone.common.util;

public class LocationUtils {

    public static double distance(double x1, double y1, double x2, double y2) {
        double Lx = (x2 - x1) * Math.PI * 6367000 * Math.cos((y1 + y2) * Math.PI / 360) / 180;
        double Ly = (y2 - y1) * Math.PI * 6367000 / 180;
        return Math.sqrt(Lx * Lx + Ly * Ly);
    }

    public static double rectArea(double x1, double y1, double x2, double y2){
        return distance(x1, y1 ,x1, y2) * distance(x1, y1, x2, y1);
    }
}
