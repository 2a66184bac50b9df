/*
 * Rebuilds the navigation route from the latest fix and gives spoken maneuver warnings. For
 * orderState 2 or 4 it asks the worksheet's roadManager for a road from the fix to the app's
 * target; in any other state it only removes an old route polyline. From the road's first nodes it
 * takes the distance to the next maneuver and sets a warning radius from speed. It counts travel
 * against the route in routeStep and speaks through a new TextToSpeech, then swaps the drawn route
 * overlay. It runs on a worker thread, so map redraws are requested with postInvalidate.
 */
package telsanix.activity;

import android.graphics.Paint;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;

import isqd.telsanix.R;

import java.util.ArrayList;

import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import unnamed.SpeechInitListener;

public final class RouteUpdateTask implements Runnable {
    public final RouteTask routeTask;
    public RouteUpdateTask(RouteTask aTask) {
        routeTask = aTask;
    }

    @Override
    public final void run() {
        try {
            ArrayList<GeoPoint> waypoints;
            Road road;
            // Only states 2 and 4 compute a road; every other state returns before road is used,
            // whether or not a polyline was drawn.
            if ((routeTask.worksheet.app.orderState == 2)||(routeTask.worksheet.app.orderState == 4)) {
                waypoints = new ArrayList<>();
                waypoints.add(routeTask.point);
                waypoints.add(new GeoPoint(routeTask.worksheet.app.targetLatitude, routeTask.worksheet.app.targetLongitude));
                road = routeTask.worksheet.roadManager.getRoad(waypoints);
            } else if (routeTask.worksheet.navPolyline == null) {
                return;
            } else {
                // navigation is off: remove the previously drawn route
                routeTask.worksheet.mapView.getOverlays().remove(routeTask.worksheet.navPolyline);
                routeTask.worksheet.mapView.postInvalidate();
                return;
            }

            // The first node's mLength is taken as the distance to the next maneuver. A road with
            // fewer than two nodes throws at the latest at the instruction check, and the outer
            // catch logs it with nothing drawn.
            double mLength = road.mNodes.get(0).mLength;
            double nextDistance;
            // Worked values: 0.45 gives 450, 2.34 gives round(23.4)·100 = 2300, and 150 gives
            // 150000; only the middle band rounds to whole hundreds.
            if (mLength >= 100) {
                nextDistance = (int) (mLength * 1000);
            } else if (mLength >= 1) {
                nextDistance = Math.round(mLength * 10) * 100;
            } else {
                nextDistance = (int) (mLength * 1000);
            }
            int maxDist = 100;
            // Speed is multiplied by 3.6 and truncated: 20 gives 72, which falls in the over-60
            // band, so maxDist is 150; 40 or less gives 50.
            int nextSpeedKph = (int) (3600f * routeTask.speed / 1000f);
            if (nextSpeedKph > 100) {
                maxDist = 300;
            } else if (nextSpeedKph > 80) {
                maxDist = 250;
            } else if (nextSpeedKph > 60) {
                maxDist = 150;
            } else if (nextSpeedKph > 50) {
                maxDist = 100;
            } else if (nextSpeedKph > 40) {
                maxDist = 75;
            } else {
                maxDist = 50;
            }
            try {
                double angle = 100;
                // The bearing comparison needs a previous fix, so the first run only records
                // startPoint.
                if (routeTask.worksheet.startPoint != null) {
                    angle = Worksheet.computeBearing(road.mNodes.get(0).mLocation.getLatitude(), road.mNodes.get(0).mLocation.getLongitude(), road.mNodes.get(1).mLocation.getLatitude(), road.mNodes.get(1).mLocation.getLongitude());
                    double angle2 = Worksheet.computeBearing(routeTask.worksheet.startPoint.getLatitude(), routeTask.worksheet.startPoint.getLongitude(), routeTask.point.getLatitude(), routeTask.point.getLongitude());
                    float heading = routeTask.heading;
                    // The difference is folded into 0 to 180 degrees. Bearings 10 and 185 give
                    // 175, which raises routeStep; bearings 350 and 5 give 345, folded to 15,
                    // which does not.
                    double angle3 = Math.abs(angle2 - angle) % 360;
                    angle3 = Math.min(angle3, 360 - angle3);
                    if (angle3 >= 170) {
                        // moving against the route direction
                        routeTask.worksheet.routeStep++;
                    }
                }
            } catch (Exception e) {
                // A failure here, such as a missing second node, is logged without stopping the
                // route update.
                routeTask.worksheet.app.logException(e);
            }
            // Stored after the comparison, so the next run measures travel from this fix.
            routeTask.worksheet.startPoint = routeTask.point;

            // A warning is announced once per instruction text: only within maxDist, only when the
            // text differs from statusText, and only while routeStep is 0.
            if ((road.mNodes.get(1).mInstructions != null) && (nextDistance < maxDist) && (!road.mNodes.get(1).mInstructions.equals(routeTask.worksheet.statusText)) && (routeTask.worksheet.routeStep == 0)) {
                // statusText is set before speaking. If speech is busy and the phrase is skipped,
                // the same instruction is not announced again.
                routeTask.worksheet.statusText = road.mNodes.get(1).mInstructions;
                String mManeuverType = routeTask.worksheet.getDirectionText(road.mNodes.get(1).mManeuverType);
                // An empty direction text skips the announcement, although statusText has already
                // been updated.
                if (!mManeuverType.equals("")) {
                    int k = (int) Math.round(nextDistance);
                    String next = routeTask.worksheet.app.getLocalizedString(R.string.metrov2);
                    if (routeTask.worksheet.app.getLanguage().startsWith("ru")) {
                        // For Russian, the count is paired with the three given noun forms instead
                        // of the generic localized word.
                        next = routeTask.worksheet.formatCountWithNoun(k, new String[]{"метр","метра","метров"});
                    }
                    String txt_speak = routeTask.worksheet.app.getLocalizedString(R.string.cherez) + " " + next + " " + mManeuverType;
                    // A new engine is created only when none exists or the current one is not
                    // speaking; otherwise this phrase is dropped.
                    if ((routeTask.worksheet.app.tts == null) || (!routeTask.worksheet.app.tts.isSpeaking())) {
                        routeTask.worksheet.app.tts =
                                new TextToSpeech(
                                        routeTask.worksheet.app.appContext,
                                        new SpeechInitListener(
                                                routeTask.worksheet.app,
                                                txt_speak));
                    }
                    routeTask.worksheet.app.writeLog("predupregdat_za_metrov:" + maxDist + " oldInstructions:" + routeTask.worksheet.statusText + " speak:" + txt_speak);
                }
            } else if (routeTask.worksheet.routeStep > 2) {
                routeTask.worksheet.routeStep = 0;
                String mManeuverType = routeTask.worksheet.getDirectionText(12);
                String txt_speak = mManeuverType;
                if ((routeTask.worksheet.app.tts == null) || (!routeTask.worksheet.app.tts.isSpeaking())) {
                    routeTask.worksheet.app.tts =
                            new TextToSpeech(
                                    routeTask.worksheet.app.appContext,
                                    new SpeechInitListener(
                                            routeTask.worksheet.app,
                                            txt_speak));
                }
                routeTask.worksheet.app.writeLog("predupregdat_za_metrov:" + maxDist + " oldInstructions:" + routeTask.worksheet.statusText + " speak:" + txt_speak);
            }
            Polyline roadOverlay = RoadManager.buildRoadOverlay(road);
            // Converts a 6 dp stroke width into pixels for the screen density.
            float mScale = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6,
                    routeTask.worksheet.app.getResources().getDisplayMetrics()
            );
            roadOverlay.getOutlinePaint().setStrokeWidth(mScale);
            roadOverlay.setGeodesic(true);
            roadOverlay.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
            // The route colour differs between state 2 and state 4.
            if (routeTask.worksheet.app.orderState == 2) {
                roadOverlay.getOutlinePaint().setColor(routeTask.worksheet.app.getResources().getColor(R.color.osm_modify));
            } else {
                roadOverlay.getOutlinePaint().setColor(routeTask.worksheet.app.getResources().getColor(R.color.osmbug_closed));
            }
            // The old polyline is removed before the new one is added, so only one route is drawn.
            if (routeTask.worksheet.navPolyline != null) {
                routeTask.worksheet.mapView.getOverlays().remove(routeTask.worksheet.navPolyline);
            }
            routeTask.worksheet.navPolyline = roadOverlay;
            routeTask.worksheet.mapView.getOverlays().add(routeTask.worksheet.navPolyline);
            // The location overlay is moved to the end of the overlay list so that it is drawn
            // above the route.
            if (routeTask.worksheet.locationOverlay != null) {
                routeTask.worksheet.mapView.getOverlays().remove(routeTask.worksheet.locationOverlay);
                routeTask.worksheet.mapView.getOverlays().add(routeTask.worksheet.locationOverlay);
            }
            routeTask.worksheet.mapView.postInvalidate();
        } catch (Exception e) {
            routeTask.worksheet.app.logException(e);
        }
    }
}
