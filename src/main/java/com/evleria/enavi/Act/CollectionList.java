/*
 * An empty subclass of PoiList that inherits all of its behaviour unchanged.
 */
package com.evleria.enavi.Act;

public class CollectionList extends PoiList
{
}
