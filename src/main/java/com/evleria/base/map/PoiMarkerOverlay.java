/*
 * Places point-of-interest markers on a HelloMap and keeps the id returned by each
 * addPoiIconMarker call in markerIds, indexed like the pois list, with -1 marking a slot that has
 * no marker. showPois replaces any earlier set by calling clear first, while addPoi appends one
 * more marker without touching pois. createIcon picks the drawable from settings.getGroupKey() and
 * records in useDefaultIcon whether a numbered badge was chosen, a flag updateMarker reads later
 * to rebuild one marker. clear passes every live id to setLayerMode, refreshes the map and drops
 * the array, and its clearing flag keeps updateMarker from acting meanwhile.
 */
package com.evleria.base.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.dynamiclayer.ExtraInfo;
import com.evleria.maplet.HelloMap;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.img.ImageLoaderMgr;

import java.util.ArrayList;

public class PoiMarkerOverlay {

    /**
     * Used by showPois and updateMarker; addPoi and clear call NaviManager.getInstance().getMap()
     * instead.
     */
    private HelloMap map = null;
    private RouteMapState settings = null;
    /**
     * Null until the first showPois or addPoi, and again after each clear.
     */
    private int[] markerIds = null;
    private int selectedIndex = 0;
    private ArrayList<PoiBase> pois;
    /**
     * Holds the drawable most recently built by showPois or updateMarker; each marker call is
     * given the current value.
     */
    private Drawable icon;
    /**
     * Set by every createIcon branch for a known group key: false only after key 0, which selects
     * the numbered badge, true after keys 1 to 7.
     */
    private boolean useDefaultIcon = true;
    /**
     * True only while clear runs, so an updateMarker call in that window returns without acting.
     */
    private boolean clearing = false;

    public PoiMarkerOverlay(HelloMap map, RouteMapState settings) {
        this.map = map;
        this.settings = settings;
    }

    public void showPois(ArrayList<PoiBase> pois, int index, int iconID) {
        // A null or empty list returns at once and leaves any existing markers in place.
        if (pois == null || (pois != null && pois.size() == 0))
            return;

        // Earlier markers are released through clear before the array is reallocated, so only one
        // set is tracked at a time.
        if (markerIds != null)
            clear();
        this.pois = pois;
        markerIds = new int[pois.size()];// 存放所有的Markerid
        // Every slot starts at -1, so a null POI, and the selected index until its turn below,
        // stays marked as having no marker.
        java.util.Arrays.fill(markerIds, -1);

        for (int i = 0; i < this.pois.size(); i++) {
            // The selected POI is skipped here and added after all others; a negative index skips
            // nothing in this loop and also skips the selection block below.
            if (i == index) {
                continue;
            }
            PoiBase poi = this.pois.get(i);
            if (poi != null) {
                if (-1 != markerIds[i])
                    map.setLayerMode(markerIds[i]);
                icon = createIcon(i, iconID, poi);
                int tag = -1;
                // The tag stays -1 unless the extras hold an ExtraInfo under "tag_dynamic"; then
                // it is that code plus 100000, so code 7 gives 100007.
                if (poi.getPoiExtra().containsKey("tag_dynamic")) {
                    Object dynamicTag = poi.getPoiExtra().get("tag_dynamic");
                    if (dynamicTag != null && dynamicTag instanceof ExtraInfo) {
                        tag = ((ExtraInfo) dynamicTag).code + 100000;
                    }
                }
                // The returned id goes in the slot matching the POI's list position.
                markerIds[i] = map.addPoiIconMarker(poi.id, poi.x, poi.y, poi.name, icon,
                        0, -1, tag);
            } else {
                markerIds[i] = -1;
            }
        }

        // 选中marker
        if (index >= 0) {
            // Precondition: a non-negative index must be below pois.size() and name a non-null
            // POI, since its extras are read directly.
            PoiBase poi = this.pois.get(index);
            icon = createIcon(index, iconID, poi);
            int tag = -1;
            if (poi.getPoiExtra().containsKey("tag_dynamic")) {
                Object dynamicTag = poi.getPoiExtra().get("tag_dynamic");
                if (dynamicTag != null && dynamicTag instanceof ExtraInfo) {
                    tag = ((ExtraInfo) dynamicTag).code + 100000;
                }
            }
            markerIds[index] = map.addPoiIconMarker(poi.id, poi.x, poi.y, poi.name,
                    icon, 0, -1, tag);
        }

    }

    /**
     * 增加一个Poi对象到地图上
     */
    public void addPoi(PoiBase poi) {
        if (poi == null)
            return;
        if (markerIds == null) {
            // With no array yet, a one-slot array holding -1 is made first, so the first addPoi
            // leaves two slots: [-1, newId].
            markerIds = new int[] { -1 };
        }

        // Growing by copy keeps every existing id at its index and adds one slot at the end, set
        // to -1.
        int[] oldMarkerIds = new int[markerIds.length];
        System.arraycopy(markerIds, 0, oldMarkerIds, 0, markerIds.length);
        markerIds = new int[oldMarkerIds.length + 1];
        System.arraycopy(oldMarkerIds, 0, markerIds, 0, oldMarkerIds.length);
        markerIds[markerIds.length - 1] = -1;

        HelloMap map = NaviManager.getInstance().getMap();
        if (-1 != markerIds[markerIds.length - 1])
            map.setLayerMode(markerIds[markerIds.length - 1]);

        // createIcon gets index 0, iconID 0 and no POI, so keys 5 and 7 fall to the trends
        // resource, key 6 to the around-POI resource, and key 0 to a badge numbered 1.
        Drawable icon = createIcon(0, 0, null);
        // The POI is not appended to pois, and its marker always gets tag -1.
        markerIds[markerIds.length - 1] = map.addPoiIconMarker(poi.id, poi.x, poi.y,
                poi.name, icon, 0, -1, -1);
    }

    /**
     * 清除显示点
     */
    public void clear() {
        // clearing is raised before any id is released and lowered at the end, so updateMarker
        // called in between does nothing.
        clearing = true;
        if (markerIds != null) {
            int count = 0;
            for (int i = 0; i < markerIds.length; i++) {
                // Only live ids (not -1) are passed to setLayerMode; each slot is reset to -1
                // before the whole array is discarded.
                if (markerIds[i] != -1) {
                    NaviManager.getInstance().getMap().setLayerMode(markerIds[i]);
                    markerIds[i] = -1;
                    count++;
                }
            }
        }
        // refresh runs even when there were no markers; the array is then set to null so the next
        // showPois or addPoi starts fresh, while pois is kept.
        NaviManager.getInstance().getMap().refresh();
        markerIds = null;
        clearing = false;
    }

    public void updateMarker(int selectedIndex) {
        // Acts only when a showPois list exists, markers are tracked, the index is inside both
        // arrays and clear is not in progress.
        if (pois != null && markerIds != null && selectedIndex < markerIds.length
                && selectedIndex < pois.size() && !clearing) {
            // The slot's current id is passed to setLayerMode before a fresh marker replaces it in
            // the same slot.
            map.setLayerMode(markerIds[selectedIndex]);
            PoiBase poi = pois.get(selectedIndex);
            if (poi != null && markerIds != null) {
                // useDefaultIcon reflects the last createIcon call; after group key 0 the
                // replacement is a NumberBadgeDrawable labelled selectedIndex + 1, so index 2
                // shows 3.
                if (!useDefaultIcon) {
                    icon = new NumberBadgeDrawable(NaviManager.getInstance()
                            .getContext(), selectedIndex + 1, R.drawable.ui_poi_icon);
                } else {
                    // Otherwise createIcon runs again with the POI's own iconID, not the iconID
                    // given to showPois.
                    icon = createIcon(selectedIndex, poi.iconID, poi);
                }
                // Unlike showPois, the replacement marker always gets tag -1.
                markerIds[selectedIndex] = map.addPoiIconMarker(poi.id, poi.x, poi.y,
                        poi.name, icon, 0, -1, -1);
            }
        }
    }

    /**
     * Returns the marker drawable for the current group key and sets useDefaultIcon; any key other
     * than 0 to 7 returns null and leaves the flag as it was. Most icons are bounded so their
     * bottom-centre sits on the anchor point.
     */
    private Drawable createIcon(int index, int iconID, PoiBase poi) {
        Drawable icon = null;
        // 判断groupKey，设置icon信息
        if (settings.getGroupKey() == 2) {
            useDefaultIcon = true;
            icon = NaviManager.getInstance().getContext().getResources()
                    .getDrawable(R.drawable.ui_map_poi_add_history);
            // Bounds centre the icon horizontally and put its bottom edge at 0: a 40×60 drawable
            // gets (-20, -60, 20, 0).
            icon.setBounds(-icon.getIntrinsicWidth() / 2, -icon.getIntrinsicHeight(),
                    icon.getIntrinsicWidth() / 2, 0);
        } else if (settings.getGroupKey() == 1) {
            // Keys 1 and 3 both use the collection icon, as keys 2 and 4 both use the history
            // icon.
            useDefaultIcon = true;
            icon = NaviManager.getInstance().getContext().getResources()
                    .getDrawable(R.drawable.ui_poi_icon_collection);
            icon.setBounds(-icon.getIntrinsicWidth() / 2, -icon.getIntrinsicHeight(),
                    icon.getIntrinsicWidth() / 2, 0);
        } else if (settings.getGroupKey() == 3) {
            useDefaultIcon = true;
            icon = NaviManager.getInstance().getContext().getResources()
                    .getDrawable(R.drawable.ui_poi_icon_collection);
            icon.setBounds(-icon.getIntrinsicWidth() / 2, -icon.getIntrinsicHeight(),
                    icon.getIntrinsicWidth() / 2, 0);
        } else if (settings.getGroupKey() == 4) {
            useDefaultIcon = true;
            icon = NaviManager.getInstance().getContext().getResources()
                    .getDrawable(R.drawable.ui_map_poi_add_history);
            icon.setBounds(-icon.getIntrinsicWidth() / 2, -icon.getIntrinsicHeight(),
                    icon.getIntrinsicWidth() / 2, 0);
        } else if (settings.getGroupKey() == 5) {
            useDefaultIcon = true;

            // Order of choice: the POI's bitmap, then a bitmap getFromCacheFile returns for a
            // non-empty iconurl, then the trends resource; with no POI only the resource is
            // possible.
            if (poi != null) {
                if (poi.icon != null) {
                    icon = new BitmapDrawable(NaviManager.getInstance()
                            .getMapActivity().getResources(), poi.icon);
                    if (icon != null) {
                        // Bitmap icons are bounded by the bitmap's pixel size, not an intrinsic
                        // size, and return at once, skipping the setBounds at the end of the
                        // branch.
                        icon.setBounds(-poi.icon.getWidth() / 2,
                                -poi.icon.getHeight(), poi.icon.getWidth() / 2, 0);
                        return icon;
                    }
                }
                if (!TextUtils.isEmpty(poi.iconurl)) {
                    ImageLoaderMgr mgr = new ImageLoaderMgr(NaviManager.getInstance()
                            .getContext());
                    // A null result, like an empty iconurl, falls through to the resource
                    // drawable.
                    Bitmap bitmap = mgr.getFromCacheFile(poi.iconurl);
                    if (bitmap != null) {
                        icon = new BitmapDrawable(NaviManager.getInstance()
                                .getMapActivity().getResources(), bitmap);
                        if (icon != null) {
                            icon.setBounds(-bitmap.getWidth() / 2,
                                    -bitmap.getHeight(), bitmap.getWidth() / 2, 0);
                            return icon;
                        }
                    }
                }
            }
            icon = NaviManager.getInstance().getContext().getResources()
                    .getDrawable(R.drawable.ui_map_poi_add_trends);
            icon.setBounds(-icon.getIntrinsicWidth() / 2, -icon.getIntrinsicHeight(),
                    icon.getIntrinsicWidth() / 2, 0);
        } else if (settings.getGroupKey() == 7) {
            // Key 7 follows the same order of choice as key 5.
            useDefaultIcon = true;
            if (poi != null) {
                if (poi.icon != null) {
                    icon = new BitmapDrawable(NaviManager.getInstance()
                            .getMapActivity().getResources(), poi.icon);
                    if (icon != null) {
                        icon.setBounds(-poi.icon.getWidth() / 2,
                                -poi.icon.getHeight(), poi.icon.getWidth() / 2, 0);
                        return icon;
                    }
                }
                if (!TextUtils.isEmpty(poi.iconurl)) {
                    ImageLoaderMgr mgr = new ImageLoaderMgr(NaviManager.getInstance()
                            .getContext());
                    Bitmap bitmap = mgr.getFromCacheFile(poi.iconurl);
                    if (bitmap != null) {
                        icon = new BitmapDrawable(NaviManager.getInstance()
                                .getMapActivity().getResources(), bitmap);
                        if (icon != null) {
                            icon.setBounds(-bitmap.getWidth() / 2,
                                    -bitmap.getHeight(), bitmap.getWidth() / 2, 0);
                            return icon;
                        }
                    }
                }
            }
            icon = NaviManager.getInstance().getContext().getResources()
                    .getDrawable(R.drawable.ui_map_poi_add_trends);
            icon.setBounds(-icon.getIntrinsicWidth() / 2, -icon.getIntrinsicHeight(),
                    icon.getIntrinsicWidth() / 2, 0);
        } else if (settings.getGroupKey() == 6) {
            useDefaultIcon = true;
            // With key 6, iconID 1002 always gives the history icon, even when the POI has a
            // bitmap; 1003 tries the POI bitmaps and then the trends icon.
            if (iconID == 1002) {
                icon = NaviManager.getInstance().getContext().getResources()
                        .getDrawable(R.drawable.ui_map_poi_add_history);
            } else if (iconID == 1003) {
                if (poi != null) {
                    if (poi.icon != null) {
                        icon = new BitmapDrawable(NaviManager.getInstance()
                                .getMapActivity().getResources(), poi.icon);
                        if (icon != null) {
                            icon.setBounds(-poi.icon.getWidth() / 2,
                                    -poi.icon.getHeight(), poi.icon.getWidth() / 2, 0);
                            return icon;
                        }
                    }
                    if (!TextUtils.isEmpty(poi.iconurl)) {
                        ImageLoaderMgr mgr = new ImageLoaderMgr(NaviManager
                                .getInstance().getContext());
                        Bitmap bitmap = mgr.getFromCacheFile(poi.iconurl);
                        if (bitmap != null) {
                            icon = new BitmapDrawable(NaviManager.getInstance()
                                    .getMapActivity().getResources(), bitmap);
                            if (icon != null) {
                                icon.setBounds(-bitmap.getWidth() / 2,
                                        -bitmap.getHeight(), bitmap.getWidth() / 2, 0);
                                return icon;
                            }
                        }
                    }
                }
                icon = NaviManager.getInstance().getContext().getResources()
                        .getDrawable(R.drawable.ui_map_poi_add_trends);
            } else {
                // Any other iconID tries the same POI bitmaps and falls back to the around-POI
                // icon.
                if (poi != null) {
                    if (poi.icon != null) {
                        icon = new BitmapDrawable(NaviManager.getInstance()
                                .getMapActivity().getResources(), poi.icon);
                        if (icon != null) {
                            icon.setBounds(-poi.icon.getWidth() / 2,
                                    -poi.icon.getHeight(), poi.icon.getWidth() / 2, 0);
                            return icon;
                        }
                    }
                    if (!TextUtils.isEmpty(poi.iconurl)) {
                        ImageLoaderMgr mgr = new ImageLoaderMgr(NaviManager
                                .getInstance().getContext());
                        Bitmap bitmap = mgr.getFromCacheFile(poi.iconurl);
                        if (bitmap != null) {
                            icon = new BitmapDrawable(NaviManager.getInstance()
                                    .getMapActivity().getResources(), bitmap);
                            if (icon != null) {
                                icon.setBounds(-bitmap.getWidth() / 2,
                                        -bitmap.getHeight(), bitmap.getWidth() / 2, 0);
                                return icon;
                            }
                        }
                    }
                }
                icon = NaviManager.getInstance().getContext().getResources()
                        .getDrawable(R.drawable.ui_map_around_poi);
            }
            // Only the resource fallbacks of key 6 reach this shared setBounds; bitmap icons have
            // already returned.
            icon.setBounds(-icon.getIntrinsicWidth() / 2, -icon.getIntrinsicHeight(),
                    icon.getIntrinsicWidth() / 2, 0);
        } else if (settings.getGroupKey() == 0) {
            // Key 0 gives a TextBadgeDrawable numbered index + 1, so index 0 shows 1; it keeps the
            // (0, 0, width, height) bounds from its constructor rather than the centred bounds
            // used above.
            useDefaultIcon = false;
            icon = new TextBadgeDrawable(NaviManager.getInstance().getContext(),
                    index + 1, R.drawable.ui_poi_icon);
        }
        return icon;
    }

}
