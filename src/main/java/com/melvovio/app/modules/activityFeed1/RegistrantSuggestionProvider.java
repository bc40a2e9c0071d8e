/*
 * Spyglass query receiver. The keywords of each query token go to AddPostFragment.loadSuggestions,
 * and the single bucket name "Registrant" is returned to the library as the bucket those
 * suggestions will come back under.
 */
package com.melvovio.app.modules.activityFeed1;

import java.util.Arrays;
import java.util.List;

class RegistrantSuggestionProvider implements com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver
{
    @Override
    public List<String> onQueryReceived(com.linkedin.android.spyglass.tokenization.QueryToken suggestionsResult)
    {
        owner.loadSuggestions(suggestionsResult.getKeywords());
        return Arrays.asList("Registrant");
    }

    RegistrantSuggestionProvider(AddPostFragment addPostFragment)
    {
        owner = addPostFragment;
    }

    final AddPostFragment owner;
}
