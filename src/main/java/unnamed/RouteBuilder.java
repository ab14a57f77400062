/*
 * Turns parsed route results into display data. buildRoute passes each bus option to buildSection
 * and gathers the resulting sections into a BusPlanList, and buildView makes one adapter row per
 * section. buildSection walks an option's segments and, for each usable one, adds an optional
 * walking step and then a ride step. Each step's start is chained to the previous step's end, and
 * each gets a sequence id taken from and advanced on the shared map controller. Stop counts and
 * transfers are summed into a one-line summary.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.widget.BusPlanAdapter;
import com.evleria.widget.BusPlanItem;

import java.util.ArrayList;
import java.util.List;

public class RouteBuilder {
    public BusPlanAdapter buildView(BusPlanList route,
                                    Activity activity, Handler h) {
        if (route == null || route.steps == null) {
            return null;
        }

        BusPlanAdapter adapter = new BusPlanAdapter(activity, h);

        for (int index = 0; index < route.steps.size(); index++) {
            RouteSection step = route.steps.get(index);
            // A single null section makes the whole view null; it is not skipped.
            if (step == null) {
                return null;
            }

            // Every row shows the section's names and description with the same two icons and the
            // same boolean options.
            adapter.addPlan(new BusPlanItem(activity.getResources().
                    getDrawable(R.drawable.ui_left_img), step.names, step.description,
                    activity.getResources().getDrawable(R.drawable.arrow_normal),
                    true, false, true, false));
        }

        return adapter;
    }

    /**
     * 构造数据
     */
    public BusPlanList buildRoute(RouteResult data) {
        if (data == null) {
            return null;
        }

        BusPlanList route = new BusPlanList();
        // addStep overwrites stepCount with the list size, so this value stays only when no
        // section is built.
        route.stepCount = data.count;

        // A result without bus options yields null, and the route created above is dropped.
        if (data.buses == null || data.buses.size() <= 0) {
            return null;
        }

        for (int busIndex = 0; busIndex < data.buses.size(); busIndex++) {
            RouteSection step = buildSection(data.buses.get(busIndex));
            // Options that fail to build are left out, so the list can be shorter than data.buses.
            if (step != null) {
                route.addStep(step);
            }
        }

        return route;
    }

    public RouteSection buildSection(BusRoute busData) {
        if (busData == null) {
            return null;
        }

        RouteSection section = new RouteSection();

        if (busData.segments == null || busData.segments.size() <= 0) {
            return null;
        }

        int passStopCount = 0;

        // Holds the last coordinate of the latest ride; it is used as the start of the next step.
        GemoPoint previousEndPoint = null;

        for (int segmentIndex = 0; segmentIndex < busData.segments.size(); segmentIndex++) {
            RouteStep step = new RouteStep();
            RouteSegment segment = busData.segments.get(segmentIndex);
            // Segments that are null or have no ride item add no steps and no stops, but they are
            // still counted in transferCount below.
            if(segment == null) {
                continue;
            } else if(segment.alterItem == null) {
                continue;
            } else {
                passStopCount += segment.alterItem.passDepotCount;
                // Ride names are joined with "-->", e.g. "A" then "A-->B"; this requires
                // section.names to be non-null.
                if (section.names.equals("")) {
                    section.names = segment.alterItem.busName;
                } else {
                    section.names += "-->" + segment.alterItem.busName;
                }

                boolean walkAdded = false;
                // A walking step, of type 0, is added only when the segment has walk coordinates.
                if (segment.walkCoord != null && !segment.walkCoord.equals("")) {
                    List<GemoPoint> pointList = new ArrayList<GemoPoint>();
                    step.stepType = 0;
                    step.stepPoints = segment.getWalkPoints();
                    step.instruction = "步行" + segment.alterItem.footLength + "米,到达" +
                            segment.startName;
                    // Roads are joined with ",然后,", and only the last one ends at the segment's
                    // start name, e.g. "前行100米,X进入Y,然后,前行50米到达S".
                    if (segment.walkPlan != null && segment.walkPlan.infos != null) {
                        for (int roadIndex = 0; roadIndex < segment.walkPlan.infos.size(); roadIndex++) {
                            if (roadIndex > 0) {
                                step.description += ",然后,";
                            }

                            RouteInfo roadInfo = segment.walkPlan.infos.get(roadIndex);
                            GemoPoint[] walkPoints = roadInfo.getPoints();
                            if (walkPoints != null) {
                                for (int i = 0; i < walkPoints.length; i++) {
                                    pointList.add(walkPoints[i]);
                                }
                            }

                            if (roadIndex == segment.walkPlan.infos.size() - 1) {
                                step.description += "前行" + roadInfo.distance +
                                        "米到达" + segment.startName;
                            } else {
                                step.description += "前行" + roadInfo.distance +
                                        "米," + roadInfo.mainRoad + "进入" + roadInfo.road;
                            }
                        }
                    }

                    // The first segment's walk starts at the configured route start point; later
                    // walks start at the previous ride's end and also set that ride's end point.
                    if (segmentIndex == 0) {
                        step.startPoint = new GemoPoint(NaviManager.getInstance().getSysConfig().getRouteManager().startPoint);
                    } else {
                        step.startPoint = new GemoPoint(previousEndPoint);
                        section.steps.get(section.steps.size() - 1).endPoint = new GemoPoint(step.startPoint);
                    }

                    // Reads the shared id and then increments it, so each step gets a distinct
                    // sequence number.
                    step.sequence = NaviManager.getInstance().getMapController().getNextId();
                    NaviManager.getInstance().getMapController().setNextId(NaviManager.getInstance().
                            getMapController().getNextId() + 1);

                    section.addStep(step);
                    // Clearing step forces a fresh RouteStep for the ride, so the walk step just
                    // added is not overwritten.
                    step = null;
                    walkAdded = true;
                }

                if (step == null) {
                    step = new RouteStep();
                }

                BusItem item = segment.alterItem;
                // Ride type 3 is used for bus type 1, and type 4 for every other bus type.
                if (item.busType == 1) {
                    step.stepType = 3;
                } else {
                    step.stepType = 4;
                }
                step.stepPoints = item.getCoordinates();
                item.getPassDepotNameArray();
                step.instruction = "乘坐" + item.busName + ",经过" +
                        item.passDepotCount + "站,到达" + segment.endName;

                // After a walk, the ride starts at its own first coordinate; otherwise it starts
                // where the previous ride ended.
                if(walkAdded) {
                    step.startPoint = new GemoPoint(step.stepPoints[0]);
                } else {
                    step.startPoint = new GemoPoint(previousEndPoint);
                }

                // The step just before this one, if any, gets this ride's start as its end.
                if (section.steps.size() > 0) {
                    section.steps.get(section.steps.size() - 1).endPoint = new GemoPoint(step.startPoint);
                }

                step.sequence = NaviManager.getInstance().getMapController().getNextId();
                NaviManager.getInstance().getMapController().setNextId(NaviManager.getInstance().
                        getMapController().getNextId() + 1);

                // Without ride coordinates, previousEndPoint keeps its old value.
                if (step.stepPoints != null) {
                    previousEndPoint = step.stepPoints[step.stepPoints.length - 1];
                }
                // This end point is provisional; the next step replaces it with its own start.
                step.endPoint = new GemoPoint(previousEndPoint);

                section.addStep(step);
            }
        }

        section.distance = busData.allFootLength;
        // Counts every segment, usable or not, e.g. 3 segments give 2 transfers, shown as "换乘2次,".
        section.transferCount = busData.segments.size() - 1;
        section.stopCount = passStopCount;

        StringBuffer desc = new StringBuffer();
        if(section.transferCount == 0) {
            desc.append("直达,");
        } else {
            desc.append("换乘" + section.transferCount + "次,");
        }

        // Produces a summary such as "换乘1次,途经12站,步行300米", or "直达,…" when transferCount is 0.
        desc.append("途经" + section.stopCount + "站,步行" + section.distance + "米");
        section.description = desc.toString();

        return section;
    }
}
