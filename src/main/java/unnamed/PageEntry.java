/*
 * Describes one page by its component and tab index. It also holds a Bundle of extras, created at
 * construction, and a selected index that starts at -1. Two entries are equal when their
 * components are equal and their tab indexes match; the page index, the selection and the extras
 * play no part. release() empties the Bundle and drops it, so getBundle() returns null afterwards.
 */
package unnamed;

import android.content.ComponentName;
import android.os.Bundle;

/**
 * 页面定义。
 * <p/>
 * 定义一个页面，包含tab索引，页面索引，页面组件和参数信息
 */
public class PageEntry {

    /**
     * 所属的tab索引值。
     */
    private int tabIndex;

    /**
     * 当前页面索引值
     */
    private int pageIndex;

    /**
     * 选中窗口索引值
     */
    private int selectedIndex = -1;

    /**
     * 页面组件
     */
    private ComponentName component;

    /**
     * 页面参数
     */
    private Bundle extras;

    /**
     * 构造函数
     *
     * @param component
     */
    public PageEntry(ComponentName component) {
        this.component = component;
        extras = new Bundle();
    }

    /**
     * 取选中窗口索引值
     *
     * @return
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 设置选中窗口索引值。
     *
     * @param selectedIndex
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 取页面参数Bundle
     *
     * @return
     */
    public Bundle getBundle() {
        return extras;
    }

    /**
     * 取页面组件
     *
     * @return
     */
    public ComponentName getComponent() {
        return component;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * 设置所属Tab的索引值。
     *
     * @param tabIndex
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setPageIndex(int idx) {
        pageIndex = idx;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof PageEntry) {
            // pageIndex and selectedIndex are ignored, so entries that differ only in those
            // compare equal.
            if (((PageEntry) o).getComponent().equals(component) && ((PageEntry) o).getTabIndex() == tabIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * 释放资源。
     */
    public void release() {
        // Clearing before nulling also empties the Bundle for any caller that kept the reference
        // from getBundle().
        extras.clear();
        extras = null;
    }

}
