/*
 * Holds a fixed, ordered list of twenty name strings together with the ApiResponseHandler it was
 * created for.
 */
package com.melvovio.app.utils;

import java.util.ArrayList;

class SyncTableList extends ArrayList<String>
{

    SyncTableList(ApiResponseHandler syncOwner)
    {
        this.syncOwner = syncOwner;
        add("personal");
        add("note");
        add("tag");
        add("favorites");
        add("push");
        add("messages");
        add("persprog");
        add("favoritesv2");
        add("checkins");
        add("userscore");
        add("posts");
        add("conversation");
        add("conversationparticipant");
        add("conversationmessage");
        // "Topics" is the only capitalized entry; it is kept as is because string comparisons
        // against it are case sensitive.
        add("Topics");
        add("ratings");
        add("reviews");
        add("formsubmissionV1");
        add("myagenda");
        add("pushtoken");
    }

    final ApiResponseHandler syncOwner;
}
