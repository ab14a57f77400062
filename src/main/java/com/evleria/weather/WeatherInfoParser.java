/*
 * Declares an empty public class with no fields or methods.
 */
package com.evleria.weather;

public class WeatherInfoParser {

}
