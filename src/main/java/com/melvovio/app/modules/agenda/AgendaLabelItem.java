/*
 * A list entry that holds only a text label and always reports a count of zero.
 */
package com.melvovio.app.modules.agenda;

public class AgendaLabelItem extends CountingBase {

	private String label;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public int count() {
		return 0;
	}
}
