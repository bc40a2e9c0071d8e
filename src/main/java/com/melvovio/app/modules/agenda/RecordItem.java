/*
 * A CountingBase entry that wraps one DataRecord and always counts as one.
 */
package com.melvovio.app.modules.agenda;

import com.melvovio.app.utils.DataRecord;

public class RecordItem extends CountingBase {
	
	@Override
	public int count() {
		return 1;
	}
	
	private DataRecord data;

	public DataRecord getData() {
		return data;
	}

	public void setData(DataRecord data) {
		this.data = data;
	}
	
}
