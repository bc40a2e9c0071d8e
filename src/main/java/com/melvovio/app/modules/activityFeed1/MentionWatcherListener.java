/*
 * Passes mention deletions from a MentionsEditText on to AddPostFragment, which removes the
 * mention whose text matches the deleted mention's primary text. Added and partly deleted mentions
 * are ignored.
 */
package com.melvovio.app.modules.activityFeed1;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.ui.MentionsEditText;

class MentionWatcherListener implements MentionsEditText.MentionWatcher
{
    MentionWatcherListener(AddPostFragment addPostFragment)
    {
        owner = addPostFragment;
    }

    @Override
    public void onMentionDeleted(Mentionable mentionable, String s, int i, int i1)
    {
        owner.removeMentionByName(mentionable.getSuggestiblePrimaryText());
    }

    @Override
    public void onMentionAdded(Mentionable mentionable, String s, int i, int i1)
    {
    }

    @Override
    public void onMentionPartiallyDeleted(Mentionable mentionable, String s, int i, int i1)
    {

    }

    final AddPostFragment owner;
}
