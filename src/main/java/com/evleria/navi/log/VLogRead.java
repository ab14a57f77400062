/*
 * Declares VLogRead, an empty public class with no fields or methods.
 */
package com.evleria.navi.log;

public class VLogRead {
}
