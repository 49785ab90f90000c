/*
 * Process-wide state kept in static fields, shared by every screen and lost when the process ends,
 * since nothing here saves it.
 */
package com.fenvozo.livestore.apps;

import android.app.Application;

import com.fenvozo.livestore.models.CategoryModel;

import java.util.ArrayList;

public class LTVApp extends Application {
    public static ArrayList<CategoryModel> liveCategories = new ArrayList<>();
    public static String catchUpChannelName = "";
    public static long timeShift = 0;
    public static String version = "1.0";
}
