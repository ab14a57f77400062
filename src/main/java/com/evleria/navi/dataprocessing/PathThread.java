/*
 * Declares PathThread, which holds no fields or methods.
 */
package com.evleria.navi.dataprocessing;

public class PathThread {
    
}
