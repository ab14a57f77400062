package com.evleria.enavi.Act;

//PoiList的界面，专门给搜索使用
public class SearchList extends PoiList {

}
