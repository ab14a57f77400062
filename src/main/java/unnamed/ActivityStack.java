/*
 * Keeps one shared page history list, with index 0 as the base entry (registerMapActivity puts the
 * map screen there) and the last element as the newest page. select prunes the list before it
 * appends an entry. With the clear-top flag it cuts from a matching entry upward, or for the map
 * and bus plan screens keeps only the base and maybe the top. Without it, one earlier equal entry
 * is removed. attachActivity and popMapActivity prune when an activity comes back to the front.
 * The pruning loops stop above index 0, so only clearAll removes the base, and a flag read by
 * isAvailable is switched as pages come and go.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转历史操作器
 */
public class ActivityStack implements PageNavigator {

    public static final String MAP_ACTIVITY = "com.evleria.base.map.MapActivity";

    public static final String POI_LIST_ACTIVITY = "com.evleria.enavi.Act.PoiList";

    public static final String BUS_PLAN_ACTIVITY = "com.evleria.bus.BusPlanActivity";

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static ActivityStack instance;
    private boolean suspended = false;
    private List<PageEntry> stack = new ArrayList<PageEntry>();

    /**
     * @return 返回<code>ActivityStack</code>的实例
     */
    public static synchronized ActivityStack getInstance() {
        // Because the method is synchronized, two threads cannot both see null here and create two
        // instances.
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 当前为地图Activity时, 弹出栈顶的页面
     *
     * @param activity 当前Activity
     * @return 是否弹出了页面
     */
    public boolean popMapActivity(BaseActivity activity) {
        boolean bPop = false;
        if (activity.getComponentName().getClassName().
                equals(MAP_ACTIVITY)) {
            // Removes only when something sits above the base entry, so index 0 survives.
            if (stack.size() > 1) {
                int index = stack.size() - 1;
                PageEntry entry = stack.get(index);
                entry.release();
                stack.remove(index);
                bPop = true;
            }
        }

        return bPop;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        int size = stack.size();

        if (size > 1) {
            boolean isModify = false;
            // Searches from the top down to index 1 and removes the topmost entry whose component
            // is the activity now in front, e.g. [Map, A, B] with B attaching becomes [Map, A].
            for (int index = size - 1; index > 0; index--) {
                PageEntry entry = stack.get(index);
                if ((entry.getComponent()).equals(activity.getComponentName())) {
                    entry.release();
                    stack.remove(index);
                    isModify = true;
                    break;
                }
            }

            // Indexes 1 and up were already checked, so this can only match when the size is 2 and
            // the base is the attaching activity, e.g. [Map, A] with Map attaching becomes [Map].
            if (!isModify) {
                int index = stack.size() - 2;
                if (stack.get(index).getComponent().equals(activity.getComponentName())) {
                    stack.get(index + 1).release();
                    stack.remove(index + 1);
                }
            }
        }

        // Once only the base is left, the flag is turned off.
        if (stack.size() == 1) {
            setEnabled(false);
        }
    }

    /**
     * 添加一个页面入栈对象
     *
     * @param memo 页面入栈对象
     */
    @Override
    public void select(PageEntry memo) {

        // The entry's selected index holds intent flags (registerMapActivity stores getFlags()
        // there), so this tests the FLAG_ACTIVITY_CLEAR_TOP bit.
        if ((memo.getSelectedIndex() & Intent.FLAG_ACTIVITY_CLEAR_TOP) > 0) {
            // 设置了FLAG_ACTIVITY_CLEAR_TOP标志时, 清除历史栈中被新页面覆盖的记录
            if (!(memo.getComponent().getClassName().equals(MAP_ACTIVITY)) && !(memo.getComponent().getClassName().equals(BUS_PLAN_ACTIVITY))) {

                int size = stack.size();
                // Starting at size means nothing is removed when no equal entry is found above the
                // base.
                int index = size;
                for (int i = size - 1; i > 0; i--) {
                    PageEntry pageEntry = stack.get(i);
                    if (pageEntry.equals(memo)) {
                        index = i;
                        break;
                    }
                }

                // Removes the match and everything above it, e.g. [Map, A, B, C] with memo equal
                // to B becomes [Map, A], then memo is appended.
                for (int i = stack.size() - 1; i >= index; i--) {
                    PageEntry pageEntry = stack.get(i);
                    pageEntry.release();
                    stack.remove(i);
                }
                if (memo.getComponent().equals(new ComponentName(memo.getComponent().
                        getPackageName(), MAP_ACTIVITY))) {
                    setEnabled(false);
                } else {
                    setEnabled(true);
                }
            } else {
                // If the top is the map, everything above the base is removed; otherwise the top
                // entry is kept. E.g. [Map, A, B] becomes [Map, B] before memo is appended. With
                // one entry the index is 0 and with none it is -1, so the loop removes nothing.
                int size = stack.size();
                int index = 0;
                if(size >= 2) {
                    String component = stack.get(size - 1).getComponent().getClassName();
                    if(component.equals(MAP_ACTIVITY)) {
                        index = stack.size() - 1;
                    } else {
                        index = stack.size() - 2;
                    }
                } else {
                    index = stack.size() - 1;
                }
                for (int i = index; i > 0; i--) {
                    PageEntry pageEntry = stack.get(i);
                    pageEntry.release();
                    stack.remove(i);
                }
                setEnabled(true);
            }
        } else {
            // Without clear-top, only the topmost earlier equal entry is dropped, so returning to
            // a page moves it to the top instead of duplicating it.
            for (int i = stack.size() - 1; i > 0; i--) {
                PageEntry pageEntry = stack.get(i);
                if (pageEntry.equals(memo)) {
                    pageEntry.release();
                    stack.remove(i);
                    break;
                }
            }
            if (memo.getComponent().getClassName().equals(MAP_ACTIVITY)) {
                setEnabled(true);
            }
        }
        // Every branch ends by appending memo as the newest entry.
        stack.add(memo);
    }

    @Override
    public boolean isAvailable() {
        return suspended;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public PageEntry getCurrent() {
        int size = stack.size();
        if (size > 1) {
            // Returns the entry just below the newest one, or null when there is no more than the
            // base.
            return stack.get(size - 2);
        }

        return null;
    }

    @Override
    public PageEntry getDefault() {
        int size = stack.size();
        if (size > 0) {
            return stack.get(size - 1);
        }

        return null;
    }

    @Override
    public void setEnabled(boolean suspend) {
        this.suspended = suspend;
    }

    @Override
    public boolean hasHistory() {
        return stack.size() > 1;
    }

    @Override
    public void clearAll() {
        // Also drops the base entry, and unlike reset it does not call release on any entry.
        stack.clear();
    }

    @Override
    public void reset() {
        // Releases and removes every entry above the base, then turns the flag off.
        for (int index = stack.size() - 1; index > 0; index--) {
            stack.get(index).release();
            stack.remove(index);
        }
        setEnabled(false);
    }

    public void registerMapActivity(MapActivity activity) {
        if (stack != null) {
            if (stack.size() > 0) {

                PageEntry pageEntry = stack.get(0);
                // A base entry that is not the map is replaced by a new map entry, with the tab
                // index taken from the "status" extra (default 0) and the intent flags stored as
                // the selected index.
                if (!pageEntry.getComponent().getClassName().equals(MAP_ACTIVITY)) {
                    PageEntry memo = new PageEntry(activity.getComponentName());
                    Intent intent = activity.getIntent();

                    memo.setTabIndex(intent.getIntExtra("status", 0));
                    memo.setSelectedIndex(intent.getFlags());
                    stack.set(0, memo);
                }
            } else {
                PageEntry memo = new PageEntry(activity.getComponentName());
                Intent intent = activity.getIntent();

                memo.setTabIndex(intent.getIntExtra("status", 0));
                memo.setSelectedIndex(intent.getFlags());
                stack.add(memo);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        int size = stack.size();

        // At most the base plus one page counts as empty, unless that second page is the map: size
        // 3 gives false, size 2 with the map on top gives false, size 2 otherwise gives true, size
        // 0 or 1 gives true.
        if (size > 2) {
            return false;
        } else if (size < 2) {
            return true;
        } else {
            if (size == 2) {
                PageEntry pageEntry = stack.get(size - 1);
                String componetname = pageEntry.getComponent().getClassName();
                if (componetname.equals(MAP_ACTIVITY)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int getCount() {
        return stack != null ? stack.size() : 0;
    }
}
