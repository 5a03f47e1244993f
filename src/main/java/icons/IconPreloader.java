package icons;

import core.AppLog;

public final class IconPreloader {
    /**
     * Creates three AppLog instances and keeps no reference to any of them.
     */
    public IconPreloader() {
        new AppLog();
        new AppLog();
        new AppLog();
    }
}
