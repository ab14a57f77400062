/*
 * Contract for a navigator that is bound to an activity, selects PageEntry pages, reports the
 * current and default entries, history and count, and can be enabled, cleared or reset.
 */
package unnamed;

import com.evleria.base.BaseActivity;

/**
 * 页面导航接口。
 *
 */
public interface PageNavigator {
    void attachActivity(BaseActivity activity);

    /**
     * page导航器是否可用。
     * <p/>
     * 需先判断此标志，才能操作
     *
     * @return
     */
    boolean isAvailable();

    /**
     * 是否忙，中间状态
     *
     * @return
     */
    boolean isBusy();

    /**
     * 禁用/可用控件导航器。
     *
     * @param flag
     */
    void setEnabled(boolean flag);

    PageEntry getCurrent();
    PageEntry getDefault();
    void select(PageEntry entry);

    boolean hasHistory();

    int getCount();

    void clearAll();

    void reset();

    boolean isEmpty();
}
