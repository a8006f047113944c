/*
 * Reads the TrackPageView annotation on an object's runtime class and reports a page view to each
 * tracking channel the annotation enables. For each channel, the page name comes from the
 * channel-specific annotation attribute, then a public no-argument getter found by reflection on
 * the object, then the annotation's value, then an empty string. Parameters come from another
 * reflected getter, or null. Every helper is static and keeps no state, and reflection failures
 * become null instead of exceptions.
 */
package com.fenvetix.calendarapp.app;

import com.fenvetix.app.TrackPageView;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

public class AutoTrackHelper {

    private static final String PAGENAME_METHOD = "getPageName";
    private static final String OMNITURE_PAGENAME_METHOD = "getOmniturePageName";
    private static final String FLURRY_PAGENAME_METHOD = "getFlurryPageName";
    private static final String OMNITURE_PARAMS_METHOD = "getOmnitureParams";
    private static final String FLURRY_PARAMS_METHOD = "getFlurryParams";

    /**
     * Objects whose class lacks the annotation are ignored. The two channels are checked
     * independently, so both, one or neither may be tracked for the same object.
     */
    public static void trackViews(Object o) {
        TrackPageView a = o.getClass().getAnnotation(TrackPageView.class);
        if (a != null) {
            if (a.omniture()) {
                TrackingHelper.getInstance().trackOmniturePageView(getOmniturePageName(a, o), getOmnitureParams(o));
            }
            if (a.flurry()) {
                TrackingHelper.getInstance().trackFlurryPageView(getFlurryPageName(a, o), getFlurryParams(o));
            }
        }
    }

    private static Map<String, String> getFlurryParams(Object o) {
        Class<? extends Object> c = o.getClass();

        try {
            Method m = c.getMethod(FLURRY_PARAMS_METHOD, new Class[] {});
            if (m != null) {
                // The cast is unchecked. If the getter returns something that is not a Map, the
                // ClassCastException is caught below and null is returned. getMethod finds only
                // public methods, inherited ones included.
                return (Map<String, String>) m.invoke(o);
            }
        } catch (Exception e) {
            /* Ignore. */
        }
        return null;
    }

    private static Hashtable<String, Object> getOmnitureParams(Object o) {
        Class<? extends Object> c = o.getClass();

        try {
            Method m = c.getMethod(OMNITURE_PARAMS_METHOD, new Class[] {});
            if (m != null) {
                // As with the Flurry lookup, a missing getter or a non-Hashtable result ends in
                // null parameters rather than an error.
                return (Hashtable<String, Object>) m.invoke(o);
            }
        } catch (Exception e) {
            /* Ignore. */
        }
        return null;
    }

    private static String getPageName(TrackPageView a, Object o) {
        String pageName;

        if (a.value().length() > 0) {

            pageName = a.value();

        } else {

            pageName = resolvePageNameFromMethod(o, PAGENAME_METHOD);
            if (pageName == null) {
                if (a.value().length() > 0) {
                    pageName = a.value();
                } else {
                    pageName = getEmptyPageName(o);
                }
            }
        }

        return pageName;
    }

    public static String getOmniturePageName(TrackPageView a, Object o) {
        String pageName;

        // The precedence is omniturePage, then getOmniturePageName(), then value, then an empty
        // string. For example, with omniturePage empty, value "Home" and no such getter, the
        // result is "Home".
        if (a.omniturePage().length() > 0) {

            pageName = a.omniturePage();

        } else {
            pageName = resolvePageNameFromMethod(o, OMNITURE_PAGENAME_METHOD);
            if (pageName == null) {
                if (a.value().length() > 0) {
                    pageName = a.value();
                } else {
                    pageName = "";
                }
            }

        }
        return pageName;
    }

    private static String getFlurryPageName(TrackPageView a, Object o) {
        String pageName;

        // The same precedence applies here, with flurryPage and getFlurryPageName() in place of
        // the Omniture attribute and getter.
        if (a.flurryPage().length() > 0) {

            pageName = a.flurryPage();

        } else {
            pageName = resolvePageNameFromMethod(o, FLURRY_PAGENAME_METHOD);
            if (pageName == null) {
                if (a.value().length() > 0) {
                    pageName = a.value();
                } else {
                    pageName = "";
                }
            }
        }

        return pageName;
    }

    private static String getEmptyPageName(Object o) {
        return o.getClass().getName() + " undefied pagename";
    }

    /**
     * Any exception is swallowed here, including a missing method, a non-String result, or an
     * exception thrown inside the getter itself. The caller then falls back to the annotation's
     * value.
     */
    private static String resolvePageNameFromMethod(Object o, String name) {
        Class<? extends Object> c = o.getClass();

        try {
            Method m = c.getMethod(name, new Class[] {});
            if (m != null) {
                return (String) m.invoke(o);
            }
        } catch (Exception e) {
            /* Ignore. */
        }
        return null;
    }
}
