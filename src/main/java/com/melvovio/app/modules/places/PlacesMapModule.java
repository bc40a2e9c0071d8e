/*
 * A places map module type that adds nothing to AbstractListFragment.
 */
package com.melvovio.app.modules.places;

import com.melvovio.app.AbstractListFragment;

public class PlacesMapModule extends AbstractListFragment {}
