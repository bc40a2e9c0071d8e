/*
 * Receives a list of CountingBase entries along with the isFinaished flag.
 */
package com.melvovio.app.modules.agenda;

import java.util.List;

public interface ItemsLoadedCallback {

	void onItemsLoaded(List<CountingBase> list, boolean isFinaished);
	
}
