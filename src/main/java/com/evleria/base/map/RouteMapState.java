package com.evleria.base.map;

import android.location.Location;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.bus.BusSegment;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviRoute;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.navi.routebook.RouteBookSum;
import com.evleria.navi.routebook.RouteBookSumInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.MapTileMgr;
import com.evleria.specialtopic.enterapp.DefaultMapTopicObj;
import com.evleria.specialtopic.layer.AloneLayerPoint;
import com.evleria.specialtopic.layer.Layer;
import com.evleria.specialtopic.layer.Tile;
import com.evleria.specialtopic.layer.Topic;
import com.evleria.widget.BusPlanAdapter;
import com.evleria.widget.RoutePoiBase;
import com.evleria.widget.RouteStepItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jivesoftware.smack.gnavi.Friend;

import unnamed.AppState;
import unnamed.SearchResult;
import unnamed.PointInfo;
import unnamed.SearchResult2;

public class RouteMapState {

    final public static int REQUEST_1002 = 1002;
    final public static int REQUEST_1003 = 1003;
    public static int sDisplayMode;
    public static int sLastMode;
    public static boolean sPoiSelectionActive;
    public static boolean sMapReady;
    public static boolean sTrackingEnabled;
    public static boolean sSettingDest;
    /** 0 while the home position is being set, 1 for the company. */
    public static int sPageIndex;
    final public static int TYPE_1 = 1;
    final public static int MODE_NONE = -1;
    final public static int MODE_1 = 1;
    final public static int MODE_2 = 2;
    final public static int MODE_3 = 3;
    final private static int MODE_0 = 0;
    final public static int KIND_0 = 0;
    final public static int KIND_1 = 1;
    /**
     * BIT_ values are single-bit masks for sFlags; addPoiToGroup ties BIT_1, BIT_2, BIT_8, BIT_16,
     * BIT_32, BIT_128 and BIT_256 to group keys 1, 2, 3, 4, 5, 7 and 8, and BIT_4 and BIT_64 are
     * tied to no group there.
     */
    final public static int BIT_NONE = 0;
    final public static int BIT_1 = 1;
    final public static int BIT_2 = 2;
    final public static int BIT_4 = 4;
    final public static int BIT_8 = 8;
    final public static int BIT_16 = 16;
    final public static int BIT_32 = 32;
    final public static int BIT_64 = 64;
    final public static int BIT_128 = 128;
    final public static int BIT_256 = 256;

    final public static int STATE_0 = 0;
    final public static int STATE_1 = 1;
    final public static int STATE_2 = 2;
    final public static int STATE_3 = 3;
    final public static int STATE_4 = 4;
    final public static int STATE_5 = 5;
    final public static int STATE_6 = 6;
    final public static int STATE_7 = 7;
    final public static int STATE_8 = 8;
    final public static int STATE_10 = 10;

    final public static int CODE_1000 = 1000;
    final public static int CODE_1001 = 1001;
    final public static int CODE_1002 = 1002;

    /**
     * Static, so the bitmask is shared by every instance of this class; addFlags, removeFlags and
     * getFlags are its accessors, and addPoiToGroup reads it to decide which group may take a new
     * POI.
     */
    public static int sFlags = 0;

    /**
     * Static and set to true by each setAnchorPoint call; since it also starts as true, it reads
     * true before any anchor has been set.
     */
    private static boolean sAnchorSet = true;
    private boolean startSet;
    private boolean endSet;

    public EnaviAplication app = null;
    PoiBase startPoi = null;
    PoiBase endPoi = null;
    GemoPoint startGemo = null;
    GemoPoint endGemo = null;
    PoiBase altStartPoi = null;
    PoiBase altEndPoi = null;
    GemoPoint altStartGemo = null;
    GemoPoint altEndGemo = null;
    PoiBase draftStartPoi = null;
    PoiBase draftEndPoi = null;
    /**
     * -1 until setActionCode stores a code.
     */
    int actionCode = -1;
    boolean startPending = false;
    boolean endPending = false;
    private boolean startMoved = false;
    private boolean endMoved = false;
    /**
     * A private copy made by setAnchorPoint, so later changes to the caller's point do not reach
     * it.
     */
    GemoPoint anchorPoint = null;
    Location location = null;
    /**
     * Whole metres, rounded by setDistance and formatted by getDistanceText.
     */
    private int distanceM = 0;
    GemoPoint centerPoint = null;
    private int activeIndex = -1;
    /**
     * POI lists keyed by group number; created lazily by storePois, addPoiToGroup or getPoiGroup
     * and null until one of them runs, so getPoiGroups can return null.
     */
    private HashMap<Integer, ArrayList<PoiBase>> poiGroups = null;
    /**
     * The current group; getPoiGroup with a negative key reads it, and setGroupKey,
     * selectPoiInGroup, storePois' selection and findGroupOfPoi change it.
     */
    private int groupKey = 0;
    /**
     * Selected index per group, written in range by selectPoiInGroup and read through
     * getIndexForGroup, which falls back to 0 for a group never selected.
     */
    private HashMap<Integer, Integer> groupIndexes = null;
    /**
     * Position of the selected step in the step list; applyRouteSelection clamps it to the list,
     * while selectRouteIndex, selectRouteStepById and direct writes to this public field set it
     * without checks.
     */
    public int routeCursor = 0;
    private int selectedPoiIndex = -1;
    private PoiBase currentPoi = null;
    /**
     * Via slot lists, one per side; the constructor gives each exactly one entry, so slot methods
     * may only be called with index 0.
     */
    private ArrayList<PoiBase> startSlots = new ArrayList<PoiBase>();
    /**
     * Mirrors the slot: markSlot and replaceSlot write the slot's own index, clearSlot writes -1,
     * and entries start at 0; only entry 0 is ever reached.
     */
    private int[] startSlotIndexes = new int[3];
    private ArrayList<PoiBase> endSlots = new ArrayList<PoiBase>();
    private int[] endSlotIndexes = new int[3];
    private ArrayList<Friend> friends = null;
    private Friend friend = null;
    public int tripIndex;
    private int tripCountF = 0;
    public int tripStep;
    private int tripCountG = 0;
    private BusSegment[] busLines = null;
    private String primaryLabel = null;
    private String secondaryLabel = null;
    private int selectionK = 0;
    private int selectionL = 0;
    private PoiBase routeStartPoi;
    private PoiBase routeEndPoi;
    private BusPlanAdapter widgetModel = null;
    private ArrayList<String> textItems = null;
    /**
     * routeStack keeps the caller's vector itself; routeStackCopy is a separate vector holding
     * every element but the top.
     */
    private Vector<Object> routeStack = null;
    private Vector<Object> routeStackCopy = null;
    public int displayIndex = 0;
    private int routeStart = 0;
    private int mapLevel = 0;
    /**
     * Counter shared by storePois, addPoiToGroup and buildNaviRouteList; each use takes the
     * current value and then increments it, so the first id handed out is 1 unless setNextId moved
     * it.
     */
    private int nextId = 1;
    /**
     * Also reported by isPlanning.
     */
    private boolean calculating = false;
    private String lastQuery = "";
    private String lastMessage = null;
    private long lastUpdate = 0L;
    private boolean gpsActive = false;
    /**
     * -1 in the numeric GPS fields means no fix; resetCoordinates returns them to that value.
     */
    private double gpsLatitude = -1.0;
    private float gpsSpeed = -1.0F;
    private float gpsBearing = -1.0F;
    private boolean gpsValid = false;
    private boolean gpsAvailable = false;
    private boolean mapLocked;
    private boolean routeLocked;
    private ArrayList<String> recentNames = new ArrayList<String>();
    private boolean drawEnabled = false;
    private boolean visible = true;
    private int routeStep = -1;
    private boolean paused = false;
    private int subIndex = -1;
    private boolean pending = false;
    /**
     * Built by buildNaviRouteList and dropped by clearNaviData; describeRouteStep uses its size to
     * label the last step.
     */
    public ArrayList<RouteStepItem> naviRouteList;
    private boolean showCurrent = true;
    private int lastIndexO = -1;
    private int lastIndexP = -1;
    private int lastIndexQ = -1;
    private int lastIndexR = -1;
    private int lastIndexS = -1;
    private int lastIndexT = -1;
    private int lastIndexU = -1;
    private boolean naviRunning = false;
    private boolean searchActive = false;
    private boolean markersVisible = false;
    private int planningMode = 1;
    private ArrayList<PoiBase> selectedPois = null;
    private SearchResult routeOverlay = null;
    private ArrayList<PoiBase> secondaryPois = null;
    private SearchResult2 poiCollection = null;
    private boolean routeHidden = false;
    private boolean recordingRoute = false;
    private boolean offRoute = false;
    public ArrayList<PoiBase> groupPois = null;
    public int groupPoiIndex = 0;
    private boolean followMode = false;
    private boolean compassMode = false;
    private boolean navigating = false;
    private int routeIndex = 0;
    public boolean busy = false;
    private long timestamp = 0L;
    private int selectedIndex = -1;
    /**
     * -1 means there is nothing for restoreSavedIndex to bring back.
     */
    private int savedIndex = -1;
    private int legacyIndex = 0;
    private boolean recommendEnabled = true;
    private boolean recommendShown = true;
    private List<PoiBase> poiList = null;
    /**
     * Holds a reference to the list, not a copy: changes made to that list after the snapshot also
     * show when it is restored.
     */
    private java.util.List<PoiBase> poiListSnapshot = null;
    private List<PoiBase> candidatePoiList = null;
    private List<PointInfo> routeLayers = null;
    private List<Integer> poiIds = null;
    private String searchKeyword = null;
    private ArrayList<Friend> ccFriends = null;
    private int count = 0;
    private long ceTime = 0L;
    private Point2 mapCenter = null;

    /**
     * Each side gets exactly one null entry, which fixes the slot count at one: get and set calls
     * on index 1 or higher throw IndexOutOfBoundsException, and hasAnySlot and clearAllSlots look
     * only at index 0.
     */
    public RouteMapState() {
        // each side holds a single slot
        for (int i = 0; i < 1; i++) {
            startSlots.add(null);
        }
        for (int i = 0; i < 1; i++) {
            endSlots.add(null);
        }
    }

    public List<PoiBase> getCandidatePois() {
        return this.candidatePoiList;
    }

    public void setCandidatePois(List<PoiBase> pois) {
        this.candidatePoiList = pois;
    }

    public List<PointInfo> getRouteLayers() {
        return this.routeLayers;
    }

    public void setRouteLayers(List<PointInfo> layers) {
        this.routeLayers = layers;
    }

    public List<Integer> getPoiIds() {
        return this.poiIds;
    }

    public void setPoiIds(List<Integer> ids) {
        this.poiIds = ids;
    }

    public String getSearchKeyword() {
        return this.searchKeyword;
    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    public List<PoiBase> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<PoiBase> list) {
        this.poiList = list;
    }

    /**
     * With false, records the current poiList as the snapshot; with true, puts the snapshot back
     * as poiList, or does nothing if none was ever taken. Restoring leaves the snapshot in place,
     * so it can be restored again later.
     */
    public void togglePoiListSnapshot(boolean backup) {
        if (!backup) {
            this.poiListSnapshot = this.poiList;
        } else if (this.poiListSnapshot != null) {
            this.poiList = this.poiListSnapshot;
        }
    }

    /**
     * Linear scan that returns the first entry with a matching id, skipping null entries; null
     * when the list is unset or holds no match.
     */
    public PoiBase findPoiById(int id) {
        if (poiList != null) {
            for (int i = 0; i < poiList.size(); i++) {
                PoiBase p = poiList.get(i);
                if (p != null && p.id == id) {
                    return p;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same search as findPoiById, over the candidate list.
     */
    public PoiBase findCandidatePoiById(int id) {
        if (candidatePoiList != null) {
            for (int i = 0; i < candidatePoiList.size(); i++) {
                PoiBase p = candidatePoiList.get(i);
                if (p != null && p.id == id) {
                    return p;
                }
            }
            return null;
        }
        return null;
    }

    public void setRecommendEnabled(boolean enabled) {
        recommendEnabled = enabled;
    }

    public boolean isRecommendEnabled() {
        return recommendEnabled;
    }

    public void setRecommendShown(boolean shown) {
        recommendShown = shown;
    }

    public boolean isRecommendShown() {
        return recommendShown;
    }

    public void setMapLocked(boolean locked) {
        mapLocked = locked;
    }

    public boolean isMapLocked() {
        return mapLocked;
    }

    public void setRouteLocked(boolean locked) {
        routeLocked = locked;
    }

    public boolean isRouteLocked() {
        return routeLocked;
    }

    public void setNaviRunning(boolean running) {
        naviRunning = running;
    }

    public boolean isNaviRunning() {
        return naviRunning;
    }

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Deprecated
    public void setLegacyIndex(int index) {
        this.legacyIndex = index;
    }

    @Deprecated
    public int getLegacyIndex() {
        return legacyIndex;
    }

    @Deprecated
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Before overwriting, a selection other than -1 is kept in savedIndex. Only one level is kept,
     * so two changes in a row lose the older value. The selection (0 car, 1 bus, 2 walk) is the plan
     * panel's mode too.
     */
    @Deprecated
    public void setSelectedIndex(int value) {
        if (this.selectedIndex != -1) {
            this.savedIndex = this.selectedIndex;
        }
        this.selectedIndex = value;
        this.planMode = value;
    }

    /**
     * Brings back the value that setSelectedIndex last displaced, once: savedIndex is reset to -1
     * afterwards, so a second call keeps the current selection. planMode is not touched here and
     * keeps the newer value.
     */
    public void restoreSavedIndex() {
        if (this.savedIndex != -1) {
            this.selectedIndex = this.savedIndex;
        }
        this.savedIndex = -1;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public int getRouteIndex() {
        return routeIndex;
    }

    public void setRouteIndex(int index) {
        routeIndex = index;
    }

    public boolean isNavigating() {
        return navigating;
    }

    public void setNavigating(boolean value) {
        navigating = value;
    }

    public void setShowCurrent(boolean showCurrent) {
        this.showCurrent = showCurrent;
    }

    public boolean isShowCurrent() {
        return this.showCurrent;
    }

    public void setFollowMode(boolean enabled) {
        followMode = enabled;
    }

    public void setCompassMode(boolean enabled) {
        compassMode = enabled;
    }

    public boolean isFollowMode() {
        return followMode;
    }

    public boolean isCompassMode() {
        return compassMode;
    }

    public boolean isOffRoute() {
        return offRoute;
    }

    public void setOffRoute(boolean value) {
        offRoute = value;
    }

    public boolean isRecordingRoute() {
        return recordingRoute;
    }

    public void setRecordingRoute(boolean record) {
        recordingRoute = record;
    }

    public int getRouteBookIndex() {
        return this.routeBookIndex;
    }

    public int getRouteSumIndex() {
        return this.routeSumIndex;
    }

    /**
     * Moves one step forward through the route book: within a book the sum index grows, and at a
     * book's last entry it moves to the next book's first entry. With books of 3 and 2 entries:
     * (0,1) to (0,2) to (1,0) to (1,1), and at (1,1) both indices stay put. The selection is
     * republished whenever a route book exists.
     */
    public void selectNextRouteStep() {
        RouteBookInfo routeBook = NaviManager.getInstance()
                .getNaviInterface().VNIntefaceGetRouteBook();
        if (routeBook == null) {
            return;
        }

        RouteBookSum routeBookSum = getRouteBookSum(this.routeBookIndex);
        if (this.routeSumIndex == routeBookSum.m_RouteBookSumInfoNum - 1) {
            if (this.routeBookIndex < routeBook.m_RouteBookNum - 1) {
                this.routeBookIndex++;
                this.routeSumIndex = 0;
            }
        } else {
            this.routeSumIndex++;
        }
        setRouteBookSelection(this.routeBookIndex, routeSumIndex);
    }

    /**
     * Moves one step back: within a book the sum index shrinks, and at a book's first entry, only
     * when there is more than one book, it goes to the previous book's last entry. With books of 3
     * and 2 entries, (1,0) becomes (0,2). From (0,0) the book index would drop to -1, so both
     * indices are pinned to 0; with a single book, (0,0) stays. The selection is republished in
     * every case.
     */
    public void selectPrevRouteStep() {
        if (this.routeSumIndex == 0) {
            if (getRouteBookCount() > 1) {
                this.routeBookIndex--;
                if (this.routeBookIndex < 0) {
                    this.routeBookIndex = 0;
                    this.routeSumIndex = 0;
                } else {
                    this.routeSumIndex = getRouteBookSum(this.routeBookIndex).m_RouteBookSumInfoNum - 1;
                }
            }
        } else {
            this.routeSumIndex--;
        }
        setRouteBookSelection(this.routeBookIndex, this.routeSumIndex);
    }

    /**
     * Position in the route book: routeBookIndex picks a RouteBookSum and routeSumIndex an entry
     * within it. Both are public, so callers can move them without the bounds handling of the step
     * methods.
     */
    public int routeBookIndex = 0;

    public int routeSumIndex = 0;

    public int getRouteBookCount() {
        RouteBookInfo bookInfo = NaviManager.getInstance()
                .getNaviInterface().VNIntefaceGetRouteBook();
        return bookInfo == null ? 0 : bookInfo.m_RouteBookNum;
    }

    public void resetRouteBookIndex() {
        this.routeBookIndex = 0;
        this.routeSumIndex = 0;
    }

    /**
     * Stores the indices, then, if that entry exists, publishes it as the last POI: its text as
     * name, the entry's route end point as position, and its m_ID plus the engine's route sum info
     * size as id, the same offset validateRouteBookIndex checks for. Panel message 9 is sent only
     * when an entry was found.
     */
    public void setRouteBookSelection(int bookIndex, int sumIndex) {
        this.routeBookIndex = bookIndex;
        this.routeSumIndex = sumIndex;
        VNInterface naviInterface = NaviManager.getInstance()
                .getNaviInterface();
        // The engine's count of route sum info entries, used as the id offset of route book
        // entries.
        int offset = naviInterface.VNInterfaceGetRouteSumInfoSize();
        RouteBookSumInfo sumInfo = getRouteBookSumInfo(bookIndex, sumIndex);
        if (sumInfo != null) {
            GemoPoint endPoint = getRouteEndPoint(bookIndex, sumIndex);
            PoiBase poi = new PoiBase(sumInfo.m_BookInfo, null, null,
                    endPoint.x, endPoint.y, sumInfo.m_ID + offset);
            NaviManager.getInstance().setLastPoi(poi);
            NaviManager.getInstance().getMapActivity()
                    .sendPanelMessage(9);
        }
    }

    public String getRouteBookText(int bookIndex, int sumIndex) {
        RouteBookSumInfo sumInfo = getRouteBookSumInfo(bookIndex, sumIndex);
        return sumInfo == null ? null : sumInfo.m_BookInfo;
    }

    /**
     * Null when the book is missing or empty or when sumIndex is at or past its entry count, e.g.
     * sumIndex 3 in a book of 3 entries. Only the upper bound is checked, so callers must pass a
     * non-negative sumIndex.
     */
    public RouteBookSumInfo getRouteBookSumInfo(int bookIndex, int sumIndex) {
        RouteBookSum bookSum = getRouteBookSum(bookIndex);
        if (bookSum != null && bookSum.m_RouteBookInfo != null
                && bookSum.m_RouteBookSumInfoNum != 0) {
            return sumIndex < bookSum.m_RouteBookSumInfoNum ? bookSum.m_RouteBookInfo
                    .get(sumIndex) : null;
        } else {
            return null;
        }
    }

    /**
     * Same rule for books: null at or past the book count or with no route book, and bookIndex
     * must not be negative.
     */
    public RouteBookSum getRouteBookSum(int bookIndex) {
        RouteBookInfo bookInfo = NaviManager.getInstance()
                .getNaviInterface().VNIntefaceGetRouteBook();
        if (bookInfo != null && bookInfo.m_RouteBookSum != null
                && bookInfo.m_RouteBookNum != 0) {
            return bookIndex < bookInfo.m_RouteBookNum ? bookInfo.m_RouteBookSum
                    .get(bookIndex) : null;
        } else {
            return null;
        }
    }

    /**
     * True only at the final entry of the final book; with books of 3 and 2 entries, only at
     * (1,1). False with no route book or when the current book index has no book.
     */
    public boolean isLastRouteStep() {
        RouteBookInfo bookInfo = NaviManager.getInstance()
                .getNaviInterface().VNIntefaceGetRouteBook();
        if (bookInfo == null) {
            return false;
        }
        RouteBookSum bookSum = getRouteBookSum(routeBookIndex);
        return bookSum != null && routeSumIndex == bookSum.m_RouteBookSumInfoNum - 1
                && routeBookIndex == bookInfo.m_RouteBookNum - 1;
    }

    /**
     * m_EndPoint is an index into the engine's guidance line; an index past the line's end falls
     * back to the line's last point, so m_EndPoint 120 on a 100-point line gives point 99. The
     * result is a new GemoPoint built from that line point.
     */
    public GemoPoint getRouteEndPoint(int bookIndex, int sumIndex) {
        RouteBookSumInfo sumInfo = getRouteBookSumInfo(bookIndex, sumIndex);
        if (sumInfo == null) {
            return null;
        }
        List<GemoPoint> naviLine = NaviManager.getInstance()
                .getNaviInterface().VNInterfaceGetNaviLine();
        if (naviLine == null) {
            return null;
        } else {
            return sumInfo.m_EndPoint < naviLine.size() ?
                    new GemoPoint(naviLine.get(sumInfo.m_EndPoint)) :
                    new GemoPoint(naviLine.get(naviLine.size() - 1));
        }
    }

    /**
     * Returns the line points from m_StartPoint to m_EndPoint, both inclusive. The array is sized
     * by the indices, not by the line, so indices past the line leave nulls at the tail: start 5
     * and end 9 on an 8-point line give a 5-slot array holding points 5, 6 and 7, then two nulls.
     * The array holds the line's own point objects.
     */
    public GemoPoint[] getRouteSegmentPoints(int bookIndex, int sumIndex) {
        RouteBookSumInfo sumInfo = getRouteBookSumInfo(bookIndex, sumIndex);
        if (sumInfo == null) {
            return null;
        }
        List<GemoPoint> naviLine = NaviManager.getInstance()
                .getNaviInterface().VNInterfaceGetNaviLine();
        if (naviLine == null) {
            return null;
        }
        GemoPoint[] points = new GemoPoint[(sumInfo.m_EndPoint - sumInfo.m_StartPoint) + 1];
        for (int i = sumInfo.m_StartPoint, j = 0; i <= sumInfo.m_EndPoint; i++) {
            if (i < naviLine.size()) {
                points[j] = naviLine.get(i);
                j++;
            }
        }
        return points;
    }

    public java.util.ArrayList<PoiBase> getSelectedPois() {
        return selectedPois;
    }

    /**
     * Selected POIs and the POI collection exclude each other: setting one clears the other.
     */
    public void setSelectedPois(java.util.ArrayList<PoiBase> pois) {
        selectedPois = pois;
        poiCollection = null;
    }

    public SearchResult2 getPoiCollection() {
        return poiCollection;
    }

    /**
     * Clears selectedPois for the same reason.
     */
    public void setPoiCollection(SearchResult2 collection) {
        poiCollection = collection;
        selectedPois = null;
    }

    public SearchResult getRouteOverlay() {
        return routeOverlay;
    }

    public void setRouteOverlay(SearchResult results) {
        routeOverlay = results;
    }

    public java.util.ArrayList<PoiBase> getSecondaryPois() {
        return secondaryPois;
    }

    public void setSecondaryPois(java.util.ArrayList<PoiBase> pois) {
        secondaryPois = pois;
    }

    public int getPlanningMode() {
        return planningMode;
    }

    public void setPlanningMode(int mode) {
        planningMode = mode;
    }

    public boolean isMarkersVisible() {
        return markersVisible;
    }

    public void setMarkersVisible(boolean visible) {
        markersVisible = visible;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void setSearchActive(boolean active) {
        searchActive = active;
    }

    private AloneLayerPoint aloneLayerPoint;
    private Object layerSource;

    public AloneLayerPoint getAloneLayerPoint() {
        return aloneLayerPoint;
    }

    public void setAloneLayerPoint(AloneLayerPoint layerPoint) {
        aloneLayerPoint = layerPoint;
    }

    /**
     * Builds a fresh PoiBase from the stored layer point, but only when the requested id equals
     * its poiMaxId; any other id, or no stored point, gives null.
     */
    public PoiBase getAloneLayerPoi(int id) {
        if (null == aloneLayerPoint) {
            return null;
        } else {
            if (aloneLayerPoint.poiMaxId == id) {
                return new PoiBase(aloneLayerPoint.name,
                        aloneLayerPoint.addr, aloneLayerPoint.phone,
                        aloneLayerPoint.x, aloneLayerPoint.y,
                        aloneLayerPoint.poiMaxId,
                        aloneLayerPoint.poiid, aloneLayerPoint.iconurl,
                        aloneLayerPoint.poitype, aloneLayerPoint.actname,
                        aloneLayerPoint.content, aloneLayerPoint.wapurl,
                        aloneLayerPoint.permanentid, aloneLayerPoint.detailtype,
                        aloneLayerPoint.ac, aloneLayerPoint.extraKey, aloneLayerPoint.extraValue);
            } else {
                return null;
            }
        }
    }

    public Object getLayerSource() {
        return layerSource;
    }

    public void setLayerSource(Object source) {
        layerSource = source;
    }

    /**
     * Looks up a topic by id across all tiles of the layer held in layerSource, which may be a
     * Layer itself or a DefaultMapTopicObj wrapping one; any other source gives null. The first
     * matching topic is converted to a PoiBase, published as the last POI and returned, and the
     * search stops there.
     */
    public PoiBase findLayerPoiById(int id) {
        PoiBase poiBase = null;
        if (layerSource != null) {
            Layer mLayer;
            if (layerSource instanceof Layer) {
                mLayer = (Layer) layerSource;
            } else if (layerSource instanceof DefaultMapTopicObj) {
                mLayer = ((DefaultMapTopicObj) layerSource).getmLayer();
            } else {
                mLayer = null;
            }
            if (mLayer != null && mLayer.mTileMap != null && mLayer.mTileMap.size() != 0) {
                for (Map.Entry<String, Tile> entry : mLayer.mTileMap.entrySet()) {
                    Tile tile = entry.getValue();
                    if (tile != null && tile.mTopicList != null && tile.mTopicList.size() != 0) {
                        int i = 0;
                        while (i < tile.mTopicList.size()) {
                            Topic topic = tile.mTopicList.get(i);
                            if (topic != null && topic.id == id) {
                                MapTileMgr mMapTileMgr = new MapTileMgr();
                                // The topic's pixel position is read at level 20, then degrees are
                                // scaled by 3.6 million and truncated to the integer x and y that
                                // PoiBase takes: a longitude of 116.5 becomes 419,400,000.
                                Location mLoaction = mMapTileMgr.PixelsToLatLongN(topic.mX, topic.mY, 20);
                                int x = (int) (mLoaction.getLongitude() * 3.6E06);
                                int y = (int) (mLoaction.getLatitude() * 3.6E06);
                                // A Layer source gives the short PoiBase; a topic-object source
                                // also carries the topic's POI id and content plus the object's
                                // icon, type, action name and wap URL.
                                if (layerSource instanceof Layer) {
                                    poiBase = new PoiBase(topic.mTitle, topic.mAddress, topic.mTel,
                                            x, y, topic.id);
                                } else if (layerSource instanceof DefaultMapTopicObj) {
                                    DefaultMapTopicObj obj = (DefaultMapTopicObj) layerSource;
                                    poiBase = new PoiBase(topic.mTitle, topic.mAddress, topic.mTel,
                                            x, y, topic.id, topic.mPoiId, obj.getIcon(),
                                            obj.getPoitype(), obj.getActname(), topic.mContent, obj.getWapurl());
                                } else {
                                    poiBase = null;
                                }
                                NaviManager.getInstance().setLastPoi(poiBase);
                                return poiBase;
                            }
                            i++;
                        }
                    }
                }
                return poiBase;
            }
        }
        return poiBase;
    }

    /**
     * Resets O through T to -1; U is not part of this reset and keeps its value.
     */
    public void resetLastIndices() {
        lastIndexO = -1;
        lastIndexP = -1;
        lastIndexQ = -1;
        lastIndexR = -1;
        lastIndexS = -1;
        lastIndexT = -1;
    }

    public void setLastIndexU(int index) {
        lastIndexU = index;
    }

    public int getLastIndexU() {
        return lastIndexU;
    }

    public void setLastIndexT(int index) {
        lastIndexT = index;
    }

    public int getLastIndexT() {
        return lastIndexT;
    }

    public void setLastIndexS(int index) {
        lastIndexS = index;
    }

    public int getLastIndexS() {
        return lastIndexS;
    }

    public void setLastIndexR(int index) {
        lastIndexR = index;
    }

    public int getLastIndexR() {
        return lastIndexR;
    }

    public void setLastIndexQ(int index) {
        lastIndexQ = index;
    }

    public int getLastIndexQ() {
        return lastIndexQ;
    }

    public void setLastIndexP(int index) {
        lastIndexP = index;
    }

    public int getLastIndexP() {
        return lastIndexP;
    }

    public void setLastIndexO(int index) {
        lastIndexO = index;
    }

    public int getLastIndexO() {
        return lastIndexO;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean value) {
        pending = value;
    }

    public void setActionCode(int code) {
        actionCode = code;
    }

    public int getActionCode() {
        return actionCode;
    }

    public boolean isStartPending() {
        return startPending;
    }

    public void setStartPending(boolean value) {
        startPending = value;
    }

    public boolean isEndPending() {
        return endPending;
    }

    public void setEndPending(boolean value) {
        endPending = value;
    }

    public void setPaused(boolean value) {
        paused = value;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Set once the user agrees to download voice data over the mobile network. */
    private boolean onlinePromptConfirmed = false;

    public void setOnlinePromptConfirmed(boolean confirmed) {
        onlinePromptConfirmed = confirmed;
    }

    public boolean isDataWarningDisabled() {
        return onlinePromptConfirmed;
    }

    /** Set once the user agrees to download map data (maps, cameras, route images) over the mobile network. */
    private boolean offlinePromptConfirmed = false;

    public void setOfflinePromptConfirmed(boolean confirmed) {
        offlinePromptConfirmed = confirmed;
    }

    public boolean isOfflinePromptConfirmed() {
        return offlinePromptConfirmed;
    }

    /** The candidates of the last voice input, kept when it gave no single clear result: the names that dialog 109 offers. */
    public void setVoiceResults(List<String> results) {
        // Copies the given list, and a null list becomes an empty one, so recentNames ends up
        // cleared in that case.
        replaceRecentNames(results == null ? new ArrayList<String>() : new ArrayList<String>(results));
    }

    public void setRouteStep(int value) {
        this.routeStep = value;
    }

    public int getRouteStep() {
        return routeStep;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int index) {
        this.subIndex = index;
    }

    public ArrayList<String> getRecentNames() {
        return recentNames;
    }

    /**
     * Clears and refills the same list object, so a list obtained earlier from getRecentNames sees
     * the new names.
     */
    public void replaceRecentNames(ArrayList<String> list) {
        recentNames.clear();
        recentNames.addAll(list);
    }

    /**
     * Marks the GPS fix as unknown, with -1 in the numeric fields and validity off; gpsAvailable
     * and gpsActive keep their values.
     */
    public void resetCoordinates() {
        gpsLatitude = -1.0;
        gpsSpeed = -1.0F;
        gpsBearing = -1.0F;
        gpsValid = false;
    }

    /**
     * Clears both ends of the route together with their moved markers, the alternate POIs, the
     * center point and the current POI. The alternate Gemo points, the drafts and the via slots
     * are kept.
     */
    public void clearStartEnd() {
        altStartPoi = null;
        altEndPoi = null;
        startPoi = null;
        endPoi = null;
        startGemo = null;
        endGemo = null;
        this.startMoved = false;
        this.endMoved = false;
        centerPoint = null;
        currentPoi = null;
    }

    /**
     * Leaves startMoved as it is.
     */
    public void clearStart() {
        startPoi = null;
        startGemo = null;
    }

    /**
     * Leaves endMoved as it is.
     */
    public void clearEnd() {
        endPoi = null;
        endGemo = null;
    }

    /**
     * ORs the mask into the static sFlags, but only if none of its bits is set yet: with sFlags 1,
     * addFlags(3) changes nothing, while addFlags(2) gives 3.
     */
    public void addFlags(int flag) {
        if ((sFlags & flag) == 0) {
            sFlags |= flag;
        }
    }

    /**
     * A mask of 0 clears every flag. Otherwise the mask's bits are cleared when any of them is
     * set: with sFlags 3, removeFlags(2) leaves 1.
     */
    public void removeFlags(int flag) {
        if (flag == 0) {
            sFlags = 0;
        } else if ((sFlags & flag) > 0) {
            sFlags &= ~flag;
        }
    }

    public static int getFlags() {
        return sFlags;
    }

    public void setGpsActive(boolean active) {
        gpsActive = active;
    }

    public boolean isGpsActive() {
        return gpsActive;
    }

    public void setLastUpdate(long time) {
        lastUpdate = time;
    }

    public long getLastUpdateTime() {
        return lastUpdate;
    }

    public void setSelectedPoiIndex(int id) {
        selectedPoiIndex = id;
    }

    public int getSelectedPoiIndex() {
        return selectedPoiIndex;
    }

    public HashMap<Integer, ArrayList<PoiBase>> getPoiGroups() {
        return this.poiGroups;
    }

    /**
     * Also writes the value to AppState.defaultCityCode, so that global follows every call.
     */
    public void setMapLevel(int mapLevel) {
        this.mapLevel = mapLevel;
        AppState.defaultCityCode = mapLevel;
    }

    public int getMapLevel() {
        return mapLevel;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String message) {
        this.lastMessage = message;
    }

    public void setCalculating(boolean value) {
        this.calculating = value;
    }

    public boolean isCalculating() {
        return calculating;
    }

    public void setNextId(int id) {
        this.nextId = id;
    }

    public int getNextId() {
        return nextId;
    }

    public void setFriends(ArrayList<Friend> list) {
        this.friends = list;
    }

    public ArrayList<Friend> getFriends() {
        return friends;
    }

    public void setFriend(Friend value) {
        this.friend = value;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setTripIndex(int index) {
        tripIndex = index;
    }

    public int getTripIndex() {
        return tripIndex;
    }

    /**
     * Clamps into 0 through stops minus 1 of the trip that tripIndex picks in
     * AppState.historyList: with 5 stops, 7 gives 4 and -2 gives 0. A trip with no stops gives -1
     * for any step of 0 or more, since the upper check runs first.
     */
    public void setTripStep(int step) {

        if (step >= AppState.historyList.get(tripIndex).getStops().size()) {
            this.tripStep =
                    AppState.historyList.get(tripIndex).getStops().size() - 1;
        } else if (step <= 0) {
            this.tripStep = 0;
        } else {
            this.tripStep = step;
        }
    }

    public int getTripStep() {
        return tripStep;
    }

    /**
     * -1 marks no stop selected; setTripStep never produces it for a trip that has stops.
     */
    public void resetTripStep() {
        tripStep = -1;
    }

    /**
     * Remembers the previous key for getLastGroup. selectPoiInGroup and findGroupOfPoi write
     * groupKey directly and do not update it.
     */
    public void setGroupKey(int key) {
        lastGroupKey = groupKey;
        this.groupKey = key;
    }

    public int getGroupKey() {
        return groupKey;
    }

    public int getActiveIndex() {
        return this.activeIndex;
    }

    public void setActiveIndex(int value) {
        this.activeIndex = value;
    }

    /**
     * Makes groupId current, clamps index into its list and stores the result as that group's
     * index, then publishes the chosen POI and centers the map on it. With 4 POIs, index 9 stores
     * 3 and publishes POI 3; index -1 stores 0 but publishes null, because the publish check uses
     * the caller's index, not the clamped one. An empty group stores -1 and publishes null.
     * Without any groups nothing happens; a groupId with no list still becomes current.
     */
    public void selectPoiInGroup(int index, int groupId) {
        if (poiGroups != null) {
            if (groupIndexes == null) {
                groupIndexes = new HashMap<Integer, Integer>();
            }
            this.groupKey = groupId;
            if (poiGroups.get(groupId) != null) {
                if (index < poiGroups.get(groupId).size() && index >= 0) {
                    groupIndexes.put(groupId, index);
                } else if (index < 0) {
                    groupIndexes.put(groupId, 0);
                } else {
                    groupIndexes.put(groupId, poiGroups.get(groupId).size() - 1);
                }

                // getPoiGroup(-1) reads the group just made current.
                groupPois = getPoiGroup(-1);
                if (groupPois != null && (groupPois == null || groupPois.size() != 0)) {
                    groupPoiIndex = getIndexForGroup(getGroupKey());
                    if (index >= 0 && groupPoiIndex >= 0 && groupPoiIndex <= groupPois.size() - 1) {
                        PoiBase bean = groupPois.get(groupPoiIndex);
                        NaviManager.getInstance().setLastPoi(bean);
                        Point2 gp = new Point2(bean.x, bean.y);
                        NaviManager.getInstance().getMap()
                                .getController().setCenterGeo(gp);
                    } else {
                        NaviManager.getInstance().setLastPoi((PoiBase) null);
                    }
                } else {
                    NaviManager.getInstance().setLastPoi((PoiBase) null);
                }
            }
        }
    }

    /**
     * 0 for a group that has never been selected.
     */
    public int getIndexForGroup(int key) {
        if (groupIndexes != null && groupIndexes.get(key) != null) {
            return groupIndexes.get(key);
        }
        return 0;
    }

    public void setCurrentPoi(PoiBase poi) {
        currentPoi = poi;
    }

    public void clearCurrentPoi() {
        currentPoi = null;
    }

    public void setStartSet(boolean set) {
        startSet = set;
    }

    public void setEndSet(boolean set) {
        endSet = set;
    }

    public boolean isEndSet() {
        return endSet;
    }

    public boolean isStartSet() {
        return startSet;
    }

    /**
     * Expects a non-empty stack, since the copy drops its last element by position.
     */
    public void setRouteStack(Vector<Object> stack) {
        this.routeStack = stack;
        this.routeStackCopy = new Vector<Object>();
        routeStackCopy.addAll(stack);
        routeStackCopy.remove(stack.size() - 1);
    }

    public Vector<Object> getRouteStackCopy() {
        return routeStackCopy;
    }

    /**
     * The top element as text via String.valueOf, so a null element gives "null".
     */
    public String getTopStackLabel() {
        return String.valueOf(routeStack.get(routeStack.size() - 1));
    }

    public int getTripCountF() {
        return tripCountF;
    }

    public int getTripCountG() {
        return tripCountG;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public void setSecondaryLabel(String label) {
        secondaryLabel = label;
    }

    public String getPrimaryLabel() {
        return primaryLabel;
    }

    public void setPrimaryLabel(String label) {
        primaryLabel = label;
    }

    public BusSegment[] getBusLines() {
        return busLines;
    }

    public void setBusLines(BusSegment[] segments) {
        busLines = segments;
    }

    public int getSelectionK() {
        return selectionK;
    }

    public void setSelectionK(int k) {
        selectionK = k;
    }

    public int getSelectionL() {
        return selectionL;
    }

    public void setSelectionL(int l) {
        selectionL = l;
    }

    public PoiBase getRouteStartPoi() {
        return routeStartPoi;
    }

    public void setRouteStartPoi(PoiBase poi) {
        routeStartPoi = poi;
    }

    public PoiBase getRouteEndPoi() {
        return routeEndPoi;
    }

    public void setRouteEndPoi(PoiBase poi) {
        routeEndPoi = poi;
    }

    public void setWidgetModel(BusPlanAdapter model) {
        widgetModel = model;
    }

    public BusPlanAdapter getWidgetModel() {
        return widgetModel;
    }

    public void setTextItems(ArrayList<String> texts) {
        textItems = texts;
    }

    public ArrayList<String> getTextItems() {
        return textItems;
    }

    /**
     * Stores a copy of the given point and sets the static sAnchorSet.
     */
    public void setAnchorPoint(GemoPoint gp) {
        sAnchorSet = true;
        anchorPoint = new GemoPoint(gp);
    }

    /**
     * Keeps a copy made with Location's copy constructor, so later updates to the caller's object
     * do not change it.
     */
    public void setLocation(Location loc) {
        location = new Location(loc);
    }

    public Location getLocation() {
        return location;
    }

    public void setDistance(float meters) {
        distanceM = Math.round(meters);
    }

    /**
     * Whole metres up to 999 read as metres, and 1000 or more as whole kilometres rounded down:
     * 850 gives "850M" and 2500 gives "2KM". Zero or a negative distance gives null.
     */
    public String getDistanceText() {
        return distanceM > 0 && distanceM < 1000 ? distanceM + "M"
                : distanceM >= 1000 ? distanceM / 1000 + "KM" : null;
    }

    static boolean hasPendingPair(int a, int b) {
        return false;
    }

    /**
     * Rebuilds the list from the engine's route info on each call, skipping null routes. Each step
     * takes the next value of nextId, so ids keep rising across rebuilds: from nextId 1, two
     * builds of a 3-step route give ids 1 to 3, then 4 to 6. Without route info the list is empty,
     * not null.
     */
    public void buildNaviRouteList() {
        naviRouteList = new ArrayList<RouteStepItem>();
        VNInterface naviInterface = NaviManager.getInstance().
                getNaviInterface();
        NaviRouteInfo routeInfo = naviInterface.VNInterfaceGetNaviRouteInfo();
        if (routeInfo != null) {
            for (int i = 0; i < routeInfo.m_nRouteNum; i++) {
                NaviRoute route = routeInfo.m_pNaviRoute[i];
                if (route != null) {
                    RouteStepItem item = new RouteStepItem(
                            route.m_nRouteDist,
                            route.m_nRouteDir,
                            new PoiBase(route.m_paeRouteName, "",
                                    route.m_corEndPoint.x,
                                    route.m_corEndPoint.y),
                            route.m_nSoundPlayer,
                            route.m_nSoundPlayerString,
                            route.m_nSoundPlayerRouteClone,
                            nextId++);
                    naviRouteList.add(item);
                }
            }
        }
    }

    public ArrayList<RouteStepItem> getNaviRouteList() {
        return naviRouteList;
    }

    /**
     * Text for a step of the list held by the map controller: the step's name with one trailing
     * comma removed, a hyphen, then the distance to the following step. That distance is the next
     * item's distance, 0 after the last step, raised to at least 1; below 1000 it reads in metres,
     * otherwise in kilometres rounded up, so 2500 gives "3KM" and 2000 gives "2KM". The first step
     * reads as "出发地" with the distance, and the last step of this instance's naviRouteList as
     * "到达目的地" alone.
     */
    public String describeRouteStep(NaviRouteInfo naviRouteInfo, int index) {
        String stepText = null;
        if (naviRouteInfo == null) {
            return null;
        } else {
            ArrayList<RouteStepItem> naviRouteList =
                    NaviManager.getInstance().getMapController()
                            .getNaviRouteList();

            if (naviRouteList == null) {
                return null;
            } else {
                int distance = 0;
                if (index + 1 < naviRouteList.size()) {
                    distance = naviRouteList.get(index + 1).distance;
                }

                if (distance < 1) {
                    distance = 1;
                }
                String distanceStr = null;
                if (distance < 1000) {
                    distanceStr = new StringBuffer().append(distance)
                            .append("M").toString();
                } else {
                    distance = (distance / 1000
                            + (distance % 1000 == 0 ? 0 : 1));
                    distanceStr = new StringBuffer().append(distance)
                            .append("KM").toString();
                }
                // The range check comes after the distance is worked out; an index past the list's
                // end gives null.
                if (index >= naviRouteList.size()) {
                    return null;
                } else {
                    String routeStepDescription = naviRouteList.get(index).name;
                    // 导航提示字与箭头为连续关系时 去掉后面的逗号
                    if (routeStepDescription != null
                            && routeStepDescription.length() >= 2) {
                        String lastChar = routeStepDescription.substring(
                                routeStepDescription.length() - 1,
                                routeStepDescription.length());
                        if (lastChar.equals(",")) {
                            routeStepDescription = routeStepDescription
                                    .substring(0,
                                            routeStepDescription.length() - 1);
                        }
                    }
                    stepText = routeStepDescription + "-" + distanceStr;
                    if (index == 0) {
                        stepText = "出发地" + "-" + distanceStr;
                    } else if (index == this.naviRouteList.size() - 1) {
                        stepText = "到达目的地";
                    }
                }
                return stepText;
            }
        }
    }

    /**
     * The id stored on the step, or -1 for no list or an index outside it.
     */
    public int getRouteStepId(int index) {
        ArrayList<RouteStepItem> list = NaviManager.getInstance()
                .getMapController().getNaviRouteList();
        if (list == null) {
            return -1;
        }
        if (index < 0 || index >= list.size()) {
            return -1;
        }
        return list.get(index).index;
    }

    /**
     * Route book entries carry ids offset by VNInterfaceGetRouteSumInfoSize, as
     * setRouteBookSelection assigns them. Returns 0 when id lies in some book's range and -1
     * otherwise. Each range runs inclusively from the offset plus the entries of earlier books to
     * that value plus the book's own count, so neighbouring ranges share their boundary: with
     * offset 10 and books of 3 and 4 entries, the ranges are 10 to 13 and 13 to 17.
     */
    public int validateRouteBookIndex(int id, String name) {
        VNInterface naviInterface = NaviManager.getInstance()
                .getNaviInterface();
        RouteBookInfo bookInfo = naviInterface.VNIntefaceGetRouteBook();
        if (bookInfo == null) {
            return -1;
        }
        int routeSumInfoSize = naviInterface.VNInterfaceGetRouteSumInfoSize();
        if (id < routeSumInfoSize
                || id > (bookInfo.m_RouteBookSumInfoSize + routeSumInfoSize)) {
            return -1;
        }
        int infoIndex = 0;
        for (int i = 0; i < bookInfo.m_RouteBookNum; i++) {
            if (id >= (infoIndex + routeSumInfoSize)
                    && id <= (bookInfo.m_RouteBookSum.get(i).m_RouteBookSumInfoNum
                    + (routeSumInfoSize + infoIndex))) {
                return 0;
            }
            infoIndex += bookInfo.m_RouteBookSum.get(i).m_RouteBookSumInfoNum;
        }
        return -1;
    }

    /**
     * Reverses describeRouteStep: the text of name before its first hyphen is compared with the
     * label the step with this id would show, using the same trailing-comma removal and the same
     * fixed labels for the first and last steps. "出发地-500M" therefore matches the first step if
     * its id equals id. Returns that step's id, or -1 when the list is empty, name is null or
     * nothing matches.
     */
    public int findRouteStepByName(int id, String name) {
        ArrayList<RouteStepItem> list = NaviManager.getInstance()
                .getMapController().getNaviRouteList();
        if (list == null || list.size() == 0) {
            return -1;
        }
        if (name == null) {
            return -1;
        }
        String viaOnly = name.split("-")[0];
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).index == id) {
                String currentName = list.get(i).name;
                if (currentName != null && currentName.length() >= 2) {
                    String lastChar = currentName.substring(
                            currentName.length() - 1, currentName.length());
                    if (lastChar.equals(",")) {
                        currentName = currentName.substring(0,
                                currentName.length() - 1);
                    }
                }
                if (i == 0) {
                    currentName = "出发地";
                } else if (i == list.size() - 1) {
                    currentName = "到达目的地";
                }
                if (viaOnly.equals(currentName)) {
                    return list.get(i).index;
                }
            }
        }
        return -1;
    }

    /**
     * Moves routeCursor to the position of the step with this id; with no list or no match the
     * cursor stays as it was.
     */
    public void selectRouteStepById(int id) {
        ArrayList<RouteStepItem> list = NaviManager.getInstance()
                .getMapController().getNaviRouteList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (id == list.get(i).index) {
                    routeCursor = i;
                    return;
                }
            }
        }
    }

    /**
     * The MapNaviState bit 0x20000 decides whether the index goes to the trip step or to the route
     * cursor. Neither value is clamped here.
     */
    public void selectRouteIndex(int index) {
        if ((MapNaviState.getState() & 0x20000L) > 0L) {
            tripStep = index;
        } else {
            this.routeCursor = index;
        }
    }

    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    /**
     * The three flag checks are independent. When several MapNaviState bits are set, more than one
     * branch runs, in this order: route steps, then bus lines, then trip history. Any early return
     * inside a branch also skips the info refresh at the end.
     */
    public void applyRouteSelection(int index) {
        // Route steps: an empty or missing list resets the cursor to 0 and returns at once.
        // Otherwise the cursor is clamped into the list, so index 12 on a 10-step list gives 9,
        // and that step is published as the last POI, named with describeRouteStep's text and
        // placed at the engine route's end point.
        if ((MapNaviState.getState() & 0x20L) > 0L) {
            if (naviRouteList == null || naviRouteList.size() == 0) {
                this.routeCursor = 0;
                return;
            }
            this.routeCursor = index;
            if (this.routeCursor < 0) {
                this.routeCursor = 0;
            } else if (this.routeCursor >= naviRouteList.size()) {
                this.routeCursor = naviRouteList.size() - 1;
            }
            VNInterface naviInterface = NaviManager.getInstance()
                    .getNaviInterface();
            NaviRouteInfo naviRouteInfo = naviInterface
                    .VNInterfaceGetNaviRouteInfo();
            String routeStepName = describeRouteStep(naviRouteInfo,
                    this.routeCursor);
            PoiBase startPoi = new PoiBase(
                    routeStepName,
                    null,
                    null,
                    naviRouteInfo.m_pNaviRoute[this.routeCursor].m_corEndPoint.x,
                    naviRouteInfo.m_pNaviRoute[this.routeCursor].m_corEndPoint.y,
                    getRouteStepId(this.routeCursor));
            // 保存最后一次的查询为兴趣点结果
            NaviManager.getInstance().setLastPoi(startPoi);
        }

        // Bus lines: the cursor goes back to 0 and displayIndex takes the raw index, then is
        // clamped once lines exist, so with 3 lines index 5 gives 2. With no lines it returns,
        // leaving displayIndex unclamped. A null line at that position publishes nothing, but the
        // controller's selection K is still set.
        if ((MapNaviState.getState() & 0x200L) > 0L) {
            routeCursor = 0;
            this.displayIndex = index;
            BusSegment[] lines = NaviManager.getInstance()
                    .getMapController().getBusLines();
            if (lines == null || lines.length == 0) {
                return;
            }
            if (index < 0) {
                this.displayIndex = 0;
            } else if (index >= lines.length) {
                this.displayIndex = lines.length - 1;
            }
            if (lines[this.displayIndex] != null) {
                PoiBase startPoi = new PoiBase(lines[this.displayIndex].text,
                        null, null, lines[this.displayIndex].posX,
                        lines[this.displayIndex].posY,
                        lines[this.displayIndex].type);
                NaviManager.getInstance().setLastPoi(startPoi);
            }
            NaviManager.getInstance().getMapController()
                    .setSelectionK(this.displayIndex);
        }
        // Trip history: an index outside the trip's stops is clamped into range and returns at
        // once, so nothing is published and the info refresh is skipped; only an in-range index
        // publishes that stop.
        if ((MapNaviState.getState() & 0x20000L) > 0L) {
            if (index >= AppState.historyList.get(tripIndex).getStops().size()) {
                tripStep = AppState.historyList.get(tripIndex).getStops().size() - 1;
                return;
            } else if (index < 0) {
                tripStep = 0;
                return;
            } else {
                tripStep = index;

                PoiBase startPoi = (PoiBase) AppState.historyList.get(tripIndex)
                        .getStops().get(tripStep);
                NaviManager.getInstance().setLastPoi(startPoi);
            }
        }
        // Reached only when no branch returned early.
        NaviManager.getInstance().getMapInfo().refresh();
    }

    public int getRouteCursor() {
        return routeCursor;
    }

    public void setRouteStart(int routeStart) {
        this.routeStart = routeStart;
    }

    public int getRouteStart() {
        return routeStart;
    }

    /**
     * Stores pois as the current group's list, but only for group keys 0 and 6 or a group with no
     * list yet; other groups keep their first list and the call does nothing. POIs with an id of 0
     * or less get ids from nextId, written into the caller's objects, and the stored list is a new
     * ArrayList of those same objects. The index then goes through selectPoiInGroup. A null list
     * does nothing.
     */
    public void storePois(ArrayList<PoiBase> pois, int index) {
        if (pois != null) {
            if (poiGroups == null) {
                poiGroups = new HashMap<Integer, ArrayList<PoiBase>>();
            }
            if (groupKey == 0
                    || groupKey == 6
                    || poiGroups.get(groupKey) == null) {
                ArrayList<PoiBase> tempList = new ArrayList<PoiBase>();
                for (int i = 0; i < pois.size(); i++) {
                    PoiBase p = pois.get(i);
                    if (p.id <= 0) {
                        p.id = nextId;
                        nextId++;
                    }
                    tempList.add(p);
                }
                poiGroups.put(groupKey, tempList);
                selectPoiInGroup(index, groupKey);
            }
        }
    }

    /**
     * -1 empties every group; any other key removes just that group if present. Stored group
     * indexes are left in groupIndexes.
     */
    public void clearPoiGroup(int groupKey) {
        if (poiGroups != null) {
            if (groupKey == -1) {
                poiGroups.clear();
            } else {
                if (poiGroups.get(groupKey) != null) {
                    poiGroups.remove(Integer.valueOf(groupKey));
                }
            }
        }
    }

    /**
     * Adds a copy of the POI (name, address, phone, position) with a fresh id to the current group
     * if the sFlags bit tied to that group is set: group 1 takes it at the front, groups 2, 3, 4,
     * 5, 7 and 8 at the end. Other groups, or a group whose bit is clear, take nothing, though
     * nextId still advances. If the current group then has a list, its first POI is selected.
     */
    public void addPoiToGroup(PoiBase poiToClose) {
        if (poiGroups == null) {
            poiGroups = new HashMap<Integer, ArrayList<PoiBase>>();
        }
        PoiBase newPoiBase = new PoiBase(poiToClose.name, poiToClose.address,
                poiToClose.tel, poiToClose.x, poiToClose.y, nextId);
        nextId++;
        if ((sFlags & BIT_1) > 0 && groupKey == 1) {
            ArrayList<PoiBase> tempList = poiGroups.get(1);
            if (tempList == null) {
                tempList = new ArrayList<PoiBase>();
            }
            tempList.add(0, newPoiBase);
            poiGroups.put(1, tempList);
        } else if ((sFlags & BIT_2) > 0 && groupKey == 2) {
            ArrayList<PoiBase> tempList = poiGroups.get(2);
            if (tempList == null) {
                tempList = new ArrayList<PoiBase>();
            }
            tempList.add(newPoiBase);
            poiGroups.put(2, tempList);
        } else if ((sFlags & BIT_8) > 0 && groupKey == 3) {
            ArrayList<PoiBase> tempList = poiGroups.get(3);
            if (tempList == null) {
                tempList = new ArrayList<PoiBase>();
            }
            tempList.add(newPoiBase);
            poiGroups.put(3, tempList);
        } else if ((sFlags & BIT_16) > 0 && groupKey == 4) {
            ArrayList<PoiBase> tempList = poiGroups.get(4);
            if (tempList == null) {
                tempList = new ArrayList<PoiBase>();
            }
            tempList.add(newPoiBase);
            poiGroups.put(4, tempList);
        } else if ((sFlags & BIT_32) > 0 && groupKey == 5) {
            ArrayList<PoiBase> tempList = poiGroups.get(5);
            if (tempList == null) {
                tempList = new ArrayList<PoiBase>();
            }
            tempList.add(newPoiBase);
            poiGroups.put(5, tempList);
        } else if ((sFlags & BIT_128) > 0 && groupKey == 7) {
            ArrayList<PoiBase> tempList = poiGroups.get(7);
            if (tempList == null) {
                tempList = new ArrayList<PoiBase>();
            }
            tempList.add(newPoiBase);
            poiGroups.put(7, tempList);
        } else if ((sFlags & BIT_256) > 0 && groupKey == 8) {
            ArrayList<PoiBase> tempList = poiGroups.get(8);
            if (tempList == null) {
                tempList = new ArrayList<PoiBase>();
            }
            tempList.add(newPoiBase);
            poiGroups.put(8, tempList);
        }

        if (poiGroups.get(groupKey) != null) {
            selectPoiInGroup(0, groupKey);
        }
    }

    /**
     * Searches the map controller's groups for POIs with the same id. Within each group the first
     * match is taken, that group is made current in this instance, and the position is recorded as
     * its index. The matching POI is returned, or null when none is found or poi is null.
     */
    public PoiBase findGroupOfPoi(PoiBase poi) {
        PoiBase found = null;
        if (poi != null) {
            NaviManager.getInstance().getMap();
            HashMap<Integer, ArrayList<PoiBase>> hashMap = NaviManager.getInstance().
                    getMapController().getPoiGroups();
            if (hashMap != null) {
                for (Map.Entry<Integer, ArrayList<PoiBase>> entry : hashMap.entrySet()) {
                    Object keyObj = entry.getKey();
                    ArrayList<PoiBase> list = entry.getValue();
                    if (list != null) {
                        // the last group holding the id wins
                        for (int i = 0; i < list.size(); i++) {
                            PoiBase bean = list.get(i);
                            if (bean.id == poi.id) {
                                // The key is turned into an int through its text.
                                this.groupKey =
                                        Integer.parseInt(String.valueOf(keyObj));
                                groupIndexes.put(groupKey, i);
                                found = bean;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * A negative key reads the current group. The map is created here if missing, so a null result
     * means only that the group has no list.
     */
    public ArrayList<PoiBase> getPoiGroup(int groupKey) {
        if (poiGroups == null) {
            poiGroups = new HashMap<Integer, ArrayList<PoiBase>>();
        }
        return groupKey >= 0 ? poiGroups.get(groupKey) : poiGroups.get(this.groupKey);
    }

    /**
     * Does nothing unless both POIs exist. Both ends are rebuilt as copies that also carry detail,
     * picture id and id, and the existing Gemo points are updated in place, so both must already
     * be set.
     */
    public void swapEndpoints() {
        if (startPoi != null && endPoi != null) {
            PoiBase tempEnd = new PoiBase(endPoi.name, endPoi.address,
                    endPoi.sDeepDetail, endPoi.tel, endPoi.nPicId, endPoi.x,
                    endPoi.y, endPoi.id);
            endPoi = new PoiBase(startPoi.name, startPoi.address,
                    startPoi.sDeepDetail, startPoi.tel, startPoi.nPicId,
                    startPoi.x, startPoi.y, startPoi.id);
            startPoi = new PoiBase(tempEnd.name, tempEnd.address,
                    tempEnd.sDeepDetail, tempEnd.tel, tempEnd.nPicId,
                    tempEnd.x, tempEnd.y, tempEnd.id);
            startGemo.x = startPoi.x;
            startGemo.y = startPoi.y;
            endGemo.x = endPoi.x;
            endGemo.y = endPoi.y;
        }
    }

    /**
     * New points built from the slot POIs' positions, in slot order, skipping empty slots; with no
     * filled slots the list is empty.
     */
    public ArrayList<GemoPoint> getGemoPoints(boolean isStart) {
        ArrayList<GemoPoint> list = new ArrayList<GemoPoint>();
        int i = 0;
        if (isStart) {
            for (i = 0; i < startSlots.size(); i++) {
                if (startSlots.get(i) != null) {
                    list.add(new GemoPoint(startSlots.get(i).x,
                            startSlots.get(i).y));
                }
            }
        } else {
            for (i = 0; i < endSlots.size(); i++) {
                if (endSlots.get(i) != null) {
                    list.add(new GemoPoint(endSlots.get(i).x,
                            endSlots.get(i).y));
                }
            }
        }
        return list;
    }

    /**
     * Returns the live list or array, so a caller's writes change the slots directly.
     */
    public ArrayList<PoiBase> getPoiLists(boolean isStart) {
        return isStart ? startSlots : endSlots;
    }

    public int[] getIndexArrays(boolean isStart) {
        return isStart ? startSlotIndexes : endSlotIndexes;
    }

    /**
     * Replaces only an occupied slot: an empty slot or a null poi returns false and changes
     * nothing. The POI is stored as given, not copied as setSlotPoi does.
     */
    public boolean replaceSlot(PoiBase poi, int index, boolean isStart) {
        boolean ok = false;
        if (poi != null) {
            if (isStart) {
                if (startSlots.get(index) == null) {
                    return false;
                }

                clearSlot(index, isStart);
                startSlots.set(index, poi);
                startSlotIndexes[index] = index;
            } else {
                if (endSlots.get(index) == null) {
                    return false;
                }
                clearSlot(index, isStart);
                endSlots.set(index, poi);
                endSlotIndexes[index] = index;
            }
            ok = true;
        }
        return ok;
    }

    public boolean hasAnySlot(boolean isStart) {
        for (int index = 0; index < 1; index++) {
            if (isStart) {
                if (startSlots.get(index) != null) {
                    return true;
                }
            } else {
                if (endSlots.get(index) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true whether or not a slot was cleared.
     */
    public boolean clearAllSlots(boolean isStart) {
        for (int index = 0; index < 1; index++) {
            if (isStart) {
                if (startSlots.get(index) != null) {
                    clearSlot(index, isStart);
                }
            } else {
                if (endSlots.get(index) != null) {
                    clearSlot(index, isStart);
                }
            }
        }
        return true;
    }

    /**
     * Empties the slot and writes -1 to its index entry; returns false when the slot was already
     * empty.
     */
    public boolean clearSlot(int index, boolean isStart) {
        boolean ok = true;
        if (isStart) {
            if (startSlots.get(index) != null) {
                startSlots.set(index, null);
                startSlotIndexes[index] = -1;
            } else {
                ok = false;
            }
        } else {
            if (endSlots.get(index) != null) {
                endSlots.set(index, null);
                endSlotIndexes[index] = -1;
            } else {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Stores a copy in the slot whether or not it was empty, then marks its index entry.
     */
    public boolean setSlotPoi(PoiBase poi, int index, boolean isStart) {
        PoiBase copy = new PoiBase(poi);
        if (isStart) {
            startSlots.set(index, copy);
        } else {
            endSlots.set(index, copy);
        }
        markSlot(index, isStart);
        return true;
    }

    public void markSlot(int index, boolean isStart) {
        if (isStart) {
            startSlotIndexes[index] = index;
        } else {
            endSlotIndexes[index] = index;
        }
    }

    public void onSlotsChanged(boolean isStart) {
    }

    public void clearStartPoints() {
        startGemo = null;
        startPoi = null;
    }

    public void clearEndMarkers() {
        endGemo = null;
        endPoi = null;
    }

    public void clearWaypoints() {
        altStartPoi = null;
        altEndPoi = null;
        altStartGemo = null;
        altEndGemo = null;
    }

    /**
     * The copies keep only name, address, phone and position, so the ids of start and end are
     * dropped. A null argument leaves that end unchanged.
     */
    public void setStartEnd(PoiBase start, PoiBase end) {
        if (start != null) {
            startPoi = new PoiBase(start.name, start.address, start.tel,
                    start.x, start.y);
            startGemo = new GemoPoint(start.x, start.y);
        }
        if (end != null) {
            endPoi = new PoiBase(end.name, end.address, end.tel, end.x, end.y);
            endGemo = new GemoPoint(end.x, end.y);
        }
    }

    /**
     * true saves copies of the current ends as drafts; false puts the drafts back, updating
     * existing Gemo points in place or creating them. A missing current end or draft is skipped,
     * so saving never clears an older draft.
     */
    public void commitEndpoints(boolean setDraft) {
        if (setDraft) {
            if (startPoi != null) {
                this.draftStartPoi = new PoiBase(startPoi.name, startPoi.address,
                        startPoi.tel, startPoi.x, startPoi.y);
            }
            if (endPoi != null) {
                this.draftEndPoi = new PoiBase(endPoi.name, endPoi.address,
                        endPoi.tel, endPoi.x, endPoi.y);
            }
        } else {
            if (this.draftStartPoi != null) {
                startPoi = new PoiBase(draftStartPoi.name, draftStartPoi.address,
                        draftStartPoi.tel, draftStartPoi.x, draftStartPoi.y);
                if (startGemo == null) {
                    startGemo = new GemoPoint();
                }
                startGemo.x = draftStartPoi.x;
                startGemo.y = draftStartPoi.y;
            }
            if (this.draftEndPoi != null) {
                endPoi = new PoiBase(draftEndPoi.name, draftEndPoi.address,
                        draftEndPoi.tel, draftEndPoi.x, draftEndPoi.y);
                if (endGemo == null) {
                    endGemo = new GemoPoint();
                }
                endGemo.x = draftEndPoi.x;
                endGemo.y = draftEndPoi.y;
            }
        }
    }

    /**
     * The POI and point fields pair crosswise: first fills altEndPoi and altStartGemo, second
     * fills altStartPoi and altEndGemo. A null argument leaves its pair unchanged.
     */
    public void setAltEndpoints(PoiBase first, PoiBase second) {
        if (first != null) {
            altEndPoi = new PoiBase(first.name, first.address,
                    first.tel, first.x, first.y);
            altStartGemo = new GemoPoint(first.x, first.y);
        }
        if (second != null) {
            altStartPoi = new PoiBase(second.name, second.address, second.tel,
                    second.x, second.y);
            altEndGemo = new GemoPoint(second.x, second.y);
        }
    }

    /**
     * A null point means the map's current center. The start changes, and startMoved is set, only
     * when the position differs; startPoi then becomes a new POI named "我的位置". The same position
     * leaves startPoi as it was.
     */
    public void setMyLocationStart(GemoPoint point) {
        HelloMap map = NaviManager.getInstance().getMap();
        if (point == null) {
            Point2 center = new Point2();
            map.getCenter(center);
            point = new GemoPoint(center);
        }
        if (startGemo == null) {
            startGemo = new GemoPoint();
        }
        if (startGemo.x != point.x || startGemo.y != point.y) {
            startGemo.x = point.x;
            startGemo.y = point.y;
            startPoi = new PoiBase("我的位置", null, null, startGemo.x,
                    startGemo.y);
            startMoved = true;
        }
    }

    /**
     * startPoi is always replaced by a copy carrying the id, but startGemo moves, and startMoved
     * is set, only when the position differs. A null POI falls back to the map center through
     * setMyLocationStart.
     */
    public void setStartFromPoi(PoiBase poi) {
        if (poi == null) {
            setMyLocationStart((GemoPoint) null);
        } else {
            startPoi = new PoiBase(poi.name, poi.address, poi.tel, poi.x, poi.y,
                    poi.id);
            if (startGemo == null) {
                startGemo = new GemoPoint();
            }
            if (startGemo.x != poi.x || startGemo.y != poi.y) {
                startGemo.x = poi.x;
                startGemo.y = poi.y;
                startMoved = true;
            }
        }
    }

    /**
     * Same steps as setStartFromPoi for the end; a null POI falls back to setEndFromMap.
     */
    public void setEndFromPoi(PoiBase poi) {
        if (poi == null) {
            setEndFromMap((GemoPoint) null);
        } else {
            endPoi = new PoiBase(poi.name, poi.address, poi.tel, poi.x, poi.y,
                    poi.id);
            if (endGemo == null) {
                endGemo = new GemoPoint();
            }
            if (endGemo.x != poi.x || endGemo.y != poi.y) {
                endGemo.x = poi.x;
                endGemo.y = poi.y;
                endMoved = true;
            }
        }
    }

    /**
     * A null point means the map center. When the position differs, endGemo becomes the given
     * object itself, not a copy, so later changes the caller makes to it move the end; endPoi
     * becomes a POI named "我的位置" and endMoved is set.
     */
    public void setEndFromMap(GemoPoint gp) {
        HelloMap map = NaviManager.getInstance().getMap();
        if (gp == null) {
            Point2 center = new Point2();
            map.getCenter(center);
            gp = new GemoPoint(center);
        }
        if (endGemo == null) {
            endGemo = new GemoPoint();
        }
        if ((endGemo.x != gp.x) || (endGemo.y != gp.y)) {
            endGemo = gp;
            if (endPoi != null) {
                endPoi = null;
            }
            endPoi = new PoiBase("我的位置", null, null, endGemo.x, endGemo.y);
            endMoved = true;
        }
    }

    public PoiBase getEndPoi() {
        return endPoi;
    }

    public PoiBase getStartPoi() {
        return startPoi;
    }

    public GemoPoint getStartGemo() {
        return startGemo;
    }

    public GemoPoint getEndGemo() {
        return endGemo;
    }

    public PoiBase getAltStartPoi() {
        return altStartPoi;
    }

    public PoiBase getAltEndPoi() {
        return altEndPoi;
    }

    public GemoPoint getAltStartGemo() {
        return altStartGemo;
    }

    public GemoPoint getAltEndGemo() {
        return altEndGemo;
    }

    public GemoPoint getAnchorPoint() {
        return anchorPoint;
    }

    public GemoPoint getCenterPoint() {
        return this.centerPoint;
    }

    public void setCenterPoint(GemoPoint centerPoint) {
        this.centerPoint = centerPoint;
    }

    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    public boolean isDrawEnabled() {
        return drawEnabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public void setLastQuery(String query) {
        this.lastQuery = query;
    }

    public void setCcFriends(ArrayList<Friend> list) {
        this.ccFriends = list;
    }

    public ArrayList<Friend> getCcFriends() {
        return ccFriends;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores one whole fix at once; resetCoordinates undoes the numbers and validity but not
     * availability.
     */
    public void setGpsFix(double latitude, float speed, float bearing, boolean available, boolean valid) {
        this.gpsLatitude = latitude;
        this.gpsSpeed = speed;
        this.gpsBearing = bearing;
        this.gpsAvailable = available;
        this.gpsValid = valid;
    }

    public boolean isGpsValid() {
        return gpsValid;
    }

    public boolean isGpsAvailable() {
        return gpsAvailable;
    }

    public double getGpsLatitude() {
        return gpsLatitude;
    }

    public float getGpsSpeed() {
        return gpsSpeed;
    }

    public float getGpsBearing() {
        return gpsBearing;
    }

    public long getCeTime() {
        return ceTime;
    }

    public void setCeTime(long time) {
        this.ceTime = time;
    }

    public void resetCeTime() {
        setCeTime(0L);
    }

    /**
     * Besides the position, the point carries the POI's name, address, phone and id.
     */
    public GemoPoint toGemoPoint(PoiBase poi) {
        if (poi == null) {
            return null;
        }
        GemoPoint gp = new GemoPoint(poi.x, poi.y);
        gp.SetGemoPointSetNameL(poi.name, poi.address, poi.tel, poi.id);
        return gp;
    }

    public void setMapCenter(Point2 point) {
        this.mapCenter = point;
    }

    public Point2 getMapCenter() {
        return mapCenter;
    }

    public void setRouteHidden(boolean hidden) {
        routeHidden = hidden;
    }

    public boolean isRouteHidden() {
        return routeHidden;
    }


    // State that the map screen's panels and overlays keep here.

    private int lastGroupKey = -1;
    private GemoPoint bindPoint = null;
    private boolean zoomHandled = false;
    private boolean manualZoom = false;
    private int savedZoom = 16;
    private long savedState = 0L;
    private boolean guideShown = false;
    private boolean routePlanFlag = false;
    private boolean routeRestored = false;
    private boolean nightMode = false;
    private boolean nightSwitchEnabled = true;
    private int naviType = 0;
    private int routeType = 0;
    private int overlayState = 0;
    private int speed = 0;
    private boolean pathFailed = false;
    private boolean naviCanceled = false;
    private List<PoiBase> parkingList = null;

    /** The group that was current before the last setGroupKey. */
    public int getLastGroup() {
        return lastGroupKey;
    }

    /** The position bound to the road during guidance. */
    public void setBindPoint(GemoPoint point) {
        bindPoint = point;
    }

    public GemoPoint getNaviPosition() {
        return bindPoint;
    }

    /** The latest location fix as a map point named "我的位置", or null before the first fix. */
    public GemoPoint getCurrentPoint() {
        EnaviAplication app = EnaviAplication.getInstance();
        Location location = app == null ? null : app.getRecentLocation();
        if (location == null) {
            return null;
        }
        GemoPoint point = new GemoPoint((int) location.getLongitude(), (int) location.getLatitude());
        point.SetGemoPointSetNameL("我的位置", null, null, -1);
        return point;
    }

    public void setZoomHandled(boolean handled) {
        zoomHandled = handled;
    }

    public boolean isZoomHandled() {
        return zoomHandled;
    }

    /** Set when the user zooms by hand during guidance. */
    public void setManualZoom(boolean manual) {
        manualZoom = manual;
    }

    public boolean isManualZoom() {
        return manualZoom;
    }

    /** The zoom that guidance returns to after a close-up. */
    public void setSavedZoom(int zoom) {
        savedZoom = zoom;
    }

    public int getSavedZoom() {
        return savedZoom;
    }

    /** A view saved before guidance; nothing is saved, so each value stays -1 and no view is restored. */
    public double getSavedScale() {
        return -1.0;
    }

    public float getSavedZoomLevel() {
        return -1.0F;
    }

    public float getSavedAngle() {
        return -1.0F;
    }

    public boolean isShowTiles() {
        return false;
    }

    public void setSavedState(long state) {
        savedState = state;
    }

    public long getSavedState() {
        return savedState;
    }

    public void setGuideShown(boolean shown) {
        guideShown = shown;
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    public void setRoutePlanFlag(boolean flag) {
        routePlanFlag = flag;
    }

    public boolean getRoutePlanFlag() {
        return routePlanFlag;
    }

    public void setRouteRestored(boolean restored) {
        routeRestored = restored;
    }

    public void setNightMode(boolean night) {
        nightMode = night;
    }

    public boolean isNightSwitchEnabled() {
        return nightSwitchEnabled;
    }

    /** 0 is driving, -1 none. */
    public void setNaviType(int type) {
        naviType = type;
    }

    public void setRouteType(int type) {
        routeType = type;
    }

    public void setOverlayState(int state) {
        overlayState = state;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setPathFailed(boolean failed) {
        pathFailed = failed;
    }

    public void setNaviCanceled(boolean canceled) {
        naviCanceled = canceled;
    }

    /** True once the destination has been moved since it was first set. */
    public boolean isNaviDestChanged() {
        return endMoved;
    }

    /** A route needs both ends. */
    public boolean hasRoute() {
        return startGemo != null && endGemo != null;
    }

    /** Guidance has ended: it is no longer running. */
    public void resetNavi() {
        naviRunning = false;
    }

    /** Drops what guidance left: the bound position and the step list. */
    public void clearNaviData() {
        bindPoint = null;
        naviRouteList = null;
        routeCursor = 0;
    }

    public void setParkingList(List<PoiBase> list) {
        parkingList = list;
    }

    public List<PoiBase> getParkingList() {
        return parkingList;
    }

    private int searchType = 0;
    private boolean nationwide = false;
    private int cityCode = 0;

    public void setSearchType(int type) {
        searchType = type;
    }

    public int getSearchType() {
        return searchType;
    }

    /** Searching the whole country: no current city. */
    public void setNationwide(boolean all) {
        nationwide = all;
    }

    public boolean isNationwide() {
        return nationwide;
    }

    /** The area code of the city that searches run in. */
    public void setCityCode(int code) {
        cityCode = code;
    }

    public int getCityCode() {
        return cityCode;
    }

    private int groupIcon = 0;
    private boolean naviViewActive = false;

    /** The icon of the current POI group's markers; 0 for the default one. */
    public void setGroupIcon(int icon) {
        groupIcon = icon;
    }

    /**
     * Every type gets the current group's icon.
     */
    public int getIconForType(int type) {
        return groupIcon;
    }

    /** Set while the guidance view is active. */
    public void setNaviViewActive(boolean active) {
        naviViewActive = active;
    }

    public boolean isNaviViewActive() {
        return naviViewActive;
    }

    /** Guidance starts from its first step. */
    public void resetNaviState() {
        routeCursor = 0;
        routeStep = -1;
        subIndex = -1;
    }

    /** The route's end points follow the start and end POIs. */
    public void prepareRoute() {
        // The points are rebuilt by toGemoPoint, so they also carry the POI's name and id; an end
        // without a POI keeps its old point.
        if (startPoi != null) {
            startGemo = toGemoPoint(startPoi);
        }
        if (endPoi != null) {
            endGemo = toGemoPoint(endPoi);
        }
    }

    /**
     * Also written by setSelectedIndex, so both setters change the plan shown.
     */
    private int planMode = 0;
    private boolean turnImageShown = false;
    private boolean turnImageEnabled = true;
    private int truckMode = 0;
    private boolean routeChanged = false;
    private boolean routeChanging = false;
    private boolean busPlanReady = false;
    private boolean busPlanMode = false;
    private boolean routeBookShown = false;
    private int naviState = 0;
    private int naviMode = 0;
    private boolean clearRoute = false;
    private boolean userMoved = false;
    private int pageFlag = 0;
    private int viewState = 0;
    private int focusIndex = -1;
    private boolean saved3DMode = false;
    private boolean overviewMode = false;
    private boolean valid = false;
    private boolean efficiencyOption = false;
    private int routeMode = 0;
    private boolean carPlanActive = false;
    private boolean naviRequested = false;
    private boolean meetingNavi = false;
    private boolean routeReady = false;
    private int selectedStep = 0;
    private int selectedPlan = 0;
    private boolean footNavi = false;
    private int shownTypes = 0;

    /** The screen that opened the map to pick a point, by its class name: the same marker as lastQuery. */
    public void setEntryClassName(String value) {
        lastQuery = value;
    }

    public String getEntrySource() {
        return lastQuery;
    }

    /** The route plan shown: 0 car, 1 bus, 2 walk. */
    public void setPlanMode(int value) {
        planMode = value;
    }

    public int getPlanMode() {
        return planMode;
    }

    public void setTurnImageShown(boolean value) {
        turnImageShown = value;
    }

    /** Whether guidance shows the turn images (setting "ImageShow"). */
    public void setShowTurnInfo(boolean value) {
        turnImageEnabled = value;
    }

    public boolean isTurnImageEnabled() {
        return turnImageEnabled;
    }

    public void setTruckMode(int value) {
        truckMode = value;
    }

    public void setRouteChanged(boolean value) {
        routeChanged = value;
    }

    public void setRouteChanging(boolean value) {
        routeChanging = value;
    }

    public void setBusPlanReady(boolean value) {
        busPlanReady = value;
    }

    public void setBusPlanMode(boolean value) {
        busPlanMode = value;
    }

    public void setRouteBookShown(boolean value) {
        routeBookShown = value;
    }

    public void setNaviState(int value) {
        naviState = value;
    }

    public void setNaviMode(int value) {
        naviMode = value;
    }

    public void setClearRoute(boolean value) {
        clearRoute = value;
    }

    public void setUserMoved(boolean value) {
        userMoved = value;
    }

    public void setPageFlag(int value) {
        pageFlag = value;
    }

    public void setViewState(int value) {
        viewState = value;
    }

    public void setFocusIndex(int value) {
        focusIndex = value;
    }

    public void setSaved3DMode(boolean value) {
        saved3DMode = value;
    }

    /** Guidance shows the whole route instead of following the car. */
    public void setOverviewMode(boolean value) {
        overviewMode = value;
    }

    public boolean isOverviewMode() {
        return overviewMode;
    }

    public void setValid(boolean value) {
        valid = value;
    }

    public void setEfficiencyOption(boolean value) {
        efficiencyOption = value;
    }

    public void setRouteMode(int value) {
        routeMode = value;
    }

    public void setCarPlanActive(boolean value) {
        carPlanActive = value;
    }

    public void setNaviRequested(boolean value) {
        naviRequested = value;
    }

    public void setMeetingNavi(boolean value) {
        meetingNavi = value;
    }

    public void setRouteReady(boolean value) {
        routeReady = value;
    }

    public void setSelectedStep(int value) {
        selectedStep = value;
    }

    /** The bus plan chosen in the plan list. */
    public void setSelectedPlan(int value) {
        selectedPlan = value;
    }

    public int getSelectedRouteIndex() {
        return selectedPlan;
    }

    public void setFootNavi(boolean value) {
        footNavi = value;
    }

    public void setShownTypes(int value) {
        shownTypes = value;
    }

    /** 3D view; the map here is drawn flat. */
    public boolean is3DMode() {
        return false;
    }

    /** Chat is unavailable without a signed-in account. */
    public boolean isChatDisabled() {
        return AppState.userId == null;
    }

    /** A plan request is running. */
    public boolean isPlanning() {
        return calculating;
    }

    /** Bus and walk plans ask before dropping the via points that they cannot use. */
    public boolean needBusConfirm() {
        // Only the start side's slot is checked; a POI in the end-side slot does not trigger the
        // question.
        return hasAnySlot(true);
    }

    public boolean needWalkConfirm() {
        return hasAnySlot(true);
    }

    /** The route book's entries follow the selected route, not the selected POI. */
    public boolean useSelectedPoi() {
        return false;
    }

    /** 0 is the plain list of the route's steps. */
    public int getRouteBookType() {
        return 0;
    }

    /** The route book's selected group and child. */
    public int routeBookGroup = 0;
    public int routeBookChild = 0;

    public NaviRouteInfo getNaviRoute() {
        return NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviRouteInfo();
    }

    /** The route line follows the selected route step. */
    public void refreshRouteLine() {
        NaviManager.getInstance().getMapInfo().refreshRouteMarkers();
    }

    /** The steps of the planned route, as the route book lists them. */
    public ArrayList<RoutePoiBase> getRouteSegments() {
        // Same walk over the engine's routes as buildNaviRouteList, but the result is a fresh list
        // without ids, nextId is not touched, and missing route info or zero routes give null.
        NaviRouteInfo routeInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviRouteInfo();
        if (routeInfo == null || routeInfo.m_nRouteNum <= 0) {
            return null;
        }
        ArrayList<RoutePoiBase> list = new ArrayList<RoutePoiBase>();
        for (int i = 0; i < routeInfo.m_nRouteNum; i++) {
            NaviRoute route = routeInfo.m_pNaviRoute[i];
            if (route != null) {
                PoiBase poi = new PoiBase(route.m_paeRouteName, "", route.m_corEndPoint.x, route.m_corEndPoint.y);
                list.add(new RoutePoiBase(route.m_nRouteDist, route.m_nRouteDir, poi, route.m_nSoundPlayer,
                        route.m_nSoundPlayerString, route.m_nSoundPlayerRouteClone));
            }
        }
        return list;
    }

    /** Walking guidance searches around the route's start. */
    public void updateSearchBounds(boolean fromStart) {
        // true centers on the start POI, false on the end; a missing POI leaves mapCenter
        // unchanged.
        PoiBase poi = fromStart ? startPoi : endPoi;
        if (poi != null) {
            setMapCenter(new Point2(poi.x, poi.y));
        }
    }

    private boolean routeBookMode = false;

    public void setRouteBookMode(boolean mode) {
        routeBookMode = mode;
    }

    private boolean naviTypeFlag = true;
    private boolean poiNotFound = false;

    public void setNaviTypeFlag(boolean flag) {
        naviTypeFlag = flag;
    }

    /** A place that another program asked for was not found. */
    public void setPoiNotFound(boolean notFound) {
        poiNotFound = notFound;
    }

    private boolean routeBookNavi = false;

    /** Set when guidance starts from the route book (state 0x20), cleared otherwise. */
    public void setNaviMode(boolean fromRouteBook) {
        routeBookNavi = fromRouteBook;
    }

    private int directionMode = 0;
    private boolean compassUnlocked = false;
    private int simSpeed = 0;

    /** 0 north up, -1 heading up. */
    public void setDirectionMode(int mode) {
        directionMode = mode;
    }

    public void setCompassUnlocked(boolean unlocked) {
        compassUnlocked = unlocked;
    }

    /** The speed step of simulated guidance. */
    public void setSimSpeed(int speed) {
        simSpeed = speed;
    }

    /** POI searches send ks=1 while this holds, ks=0 otherwise. */
    private boolean ksEnabled = true;
    /** Searches of offline data: keyword searches send isall=5, the hybrid search sends nothing. */
    private boolean offlineMode = false;

    public boolean isKsEnabled() {
        return ksEnabled;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }
}
