package com.melvovio.app.modules.profile;

/**
 * The tag field of the interests screen: the tags it saves go to its screen's interests.
 */
class TagEditor {
	final InterestsFragment owner;

	TagEditor(final InterestsFragment owner) {
		this.owner = owner;
	}
}
