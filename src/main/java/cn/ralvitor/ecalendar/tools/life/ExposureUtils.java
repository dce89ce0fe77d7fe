package cn.ralvitor.ecalendar.tools.life;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Exposure reporting for ad and card views: walks a view tree and lets every visible ETADLayout
 * in it check whether it lies in the visible band top..bottom (screen y) and track its view.
 * The throttle times of ETADLayout (last counted view per key / per card) are kept here, shared
 * by all layouts.
 */
public class ExposureUtils {
    private static final HashMap<String, Long> stringTimes = new HashMap<>();
    private static final HashMap<Integer, Long> intTimes = new HashMap<>();

    public static HashMap<String, Long> getStringTimes() {
        return stringTimes;
    }

    public static HashMap<Integer, Long> getIntTimes() {
        return intTimes;
    }

    public static void reportExposure(View view, int top, int bottom) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ETADLayout) {
            ((ETADLayout) view).checkAndTrackView(top, bottom);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                reportExposure(group.getChildAt(i), top, bottom);
            }
        }
    }

    /** The same walk, for the lists that report on scroll. */
    public static void reportExposureEvent(View view, int top, int bottom) {
        reportExposure(view, top, bottom);
    }
}
