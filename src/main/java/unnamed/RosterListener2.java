/*
 * Callbacks for roster loading: start, a status code, a list of ids, stop and refresh.
 */
package unnamed;

import java.util.List;

public interface RosterListener2 {

    public abstract void onStart();

    public abstract void onStatus(int status);

    public abstract void onItems(List<String> ids);

    public abstract void onStop();

    public abstract void onRefresh();

}
