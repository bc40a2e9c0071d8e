package com.melvovio.app.modules.activityFeed1;

import java.util.Arrays;
import java.util.List;

/**
 * Forwards each mention query result to the owner for loading. It always reports the single bucket
 * "Registrant".
 */
class RegistrantSuggestionProvider implements ergbrbfbfbbbbfb.wergeegkjgrgern.begkelgelgbkewg.begkelgelgbkewg.ergbrbfbfbbbbfb.ergbrbfbfbbbbfb.begkelgelgbkewg_2
{
    @Override
    public List<String> begkelgelgbkewg(ergbrbfbfbbbbfb.wergeegkjgrgern.begkelgelgbkewg.begkelgelgbkewg.ergbrbfbfbbbbfb.begkelgelgbkewg_2 suggestionsResult)
    {
        owner.loadSuggestions(suggestionsResult.a());
        return Arrays.asList("Registrant");
    }

    RegistrantSuggestionProvider(AddPostFragment addPostFragment)
    {
        owner = addPostFragment;
    }

    final AddPostFragment owner;
}
