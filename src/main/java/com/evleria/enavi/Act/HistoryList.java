/*
 * Adds nothing to PoiList and inherits all of its behaviour.
 */
package com.evleria.enavi.Act;

public class HistoryList extends PoiList {

}
