/*
 * Sets a right padding of -6 pixels on a ScrollView or ListView when running on Ice Cream Sandwich
 * or later, and leaves older versions unchanged.
 */
package com.evleria.widget;

import android.os.Build;
import android.widget.ListView;
import android.widget.ScrollView;

public class PaddingFixer {

    private static PaddingFixer instance = null;

    private PaddingFixer() {

    }

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static PaddingFixer getInstance() {
        if (instance == null) {
            instance = new PaddingFixer();
        }
        return instance;
    }

    public void fixScrollViewPadding(ScrollView scrollView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // setPadding replaces all four sides, so the left, top and bottom padding also become
            // 0.
            scrollView.setPadding(0, 0, -6, 0);
        }
    }

    public void fixListViewPadding(ListView listView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listView.setPadding(0, 0, -6, 0);
        }
    }
}
