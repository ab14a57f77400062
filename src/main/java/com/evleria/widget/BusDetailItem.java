/*
 * Holds the text parts and icon flags for one row of BusDetailAdapter, which joins mainName,
 * suffix, bracketText and extraText into a single styled label.
 */
package com.evleria.widget;

public class BusDetailItem {
    // 站点名
    public String mainName = null;
    // 方向
    public String suffix = null;
    // 括号
    public String bracketText = null;
    // 描述
    public String extraText = null;
    // 总站点数
    public String stopNumber = null;
    // 站点图标
    public int iconResId = 0;
    // 是否显示TOP icon
    public boolean showTopIcon = false;
    // 是否显示BOTTOM icon
    public boolean showBottomIcon = false;

    /**
     * Leaves every string null. mainName must be set before the adapter draws the item.
     */
    public BusDetailItem() {

    }

    /**
     * The parameters put suffix before bracketText. The body assigns them in a different order,
     * but each goes to its matching field.
     */
    public BusDetailItem(String mainName_, String suffix_, String bracketText_,
                         String extraText_, String stopNumber_, int iconResId_,
                         boolean showTopIcon_, boolean showBottomIcon_) {
        mainName = mainName_;
        bracketText = bracketText_;
        suffix = suffix_;
        extraText = extraText_;
        stopNumber = stopNumber_;
        iconResId = iconResId_;
        showTopIcon = showTopIcon_;
        showBottomIcon = showBottomIcon_;
    }

}
