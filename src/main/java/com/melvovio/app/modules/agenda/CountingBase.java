package com.melvovio.app.modules.agenda;

/**
 * An abstract class that only has a count function that can be called
 */
public abstract class CountingBase {

    /**
     * Returns the count
     * @return the count
     */
    public abstract int count();
}
