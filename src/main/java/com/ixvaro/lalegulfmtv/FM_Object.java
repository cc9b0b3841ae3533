/*
 * Plain holder pairing a city name with its fm text.
 */
package com.ixvaro.lalegulfmtv;

public class FM_Object {
    public String city;
    public String fm;
}
