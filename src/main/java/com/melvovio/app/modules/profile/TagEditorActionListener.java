/*
 * When the keyboard's Done action fires, splits the tag field's text on commas and starts one save
 * task for each trimmed, non-empty tag.
 */
package com.melvovio.app.modules.profile;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TagEditorActionListener implements TextView.OnEditorActionListener {
	final TagEditor owner;

	TagEditorActionListener(final TagEditor owner) {
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(final TextView textView, final int i, final KeyEvent keyEvent) {
		String tags = textView.getText().toString();
		// Masking with 0xff keeps only the action bits, so extra flags still match Done; for
		// example, "a, ,b" saves "a" and "b".
		if ((i & 0xff) == EditorInfo.IME_ACTION_DONE) {

			// Empty text returns false, so the Done event is left unhandled.
			if (tags.equals(""))
				return false;

			String[] a = tags.split(",");
			for (int j = 0; j < a.length; j++) {
				String tag = a[j].trim();
				if (tag.equals(""))
					continue;

				new TagSaveTask(this, textView).execute(tag);
			}

			return true;
		}
		return false;
	}
}
