/*
 * Holds a single compile-time debug switch for location code, set to false.
 */
package com.evleria.locservice;

public class LocationConfig
{
    public static final boolean DEBUG = false;
}
