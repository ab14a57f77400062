/*
 * Base for app modules: stores the application, then calls init, which therefore runs before any
 * subclass field initializers.
 */
package unnamed;

import com.evleria.base.EnaviAplication;

public abstract class BaseModule {
    protected EnaviAplication app;

    public BaseModule(EnaviAplication app) {
        this.app = app;

        init();
    }

    protected abstract void init();
}
