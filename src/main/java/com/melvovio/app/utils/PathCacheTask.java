/*
 * Runnable that asks the given AppInfo to cache a path with the application context. It does
 * nothing when StringUtils.isBlank reports the path as blank.
 */
package com.melvovio.app.utils;

import com.melvovio.app.TCApplication;

class PathCacheTask implements Runnable {
    final AppInfo manager;
    final String path;

    PathCacheTask(AppInfo manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public void run() {
        if(!StringUtils.isBlank(path))
            manager.cachePath(TCApplication.getInstance().getApplicationContext(), path);
    }
}
