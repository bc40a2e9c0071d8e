/*
 * Opens the Gallery screen from one thumbnail. On click it joins the URL and message of every
 * image in the adapter into two delimited strings, turns thumbnail paths into original ones, and
 * hands the intent to the fragment with the tapped position as the start index.
 */
package com.melvovio.app.modules.facebookshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvovio.app.modules.Gallery;

class GalleryOpenListener implements View.OnClickListener {
    final FacebookShareFragment.ThumbsAdapter adapter;
    final int position;

    GalleryOpenListener(final FacebookShareFragment.ThumbsAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(adapter.fragment.getContext(), Gallery.class);
        Bundle bundle = new Bundle();
        String paths = "";
        String messages = "";
        for (FacebookShareFragment.FBImage img : adapter.images) {
            paths += img.url + ",";
            messages += img.message + ";;";
        }
        // The replace runs over the whole joined string, so "a/thumb/1.jpg,b/thumb/2.jpg," becomes
        // "a/original/1.jpg,b/original/2.jpg,".
        paths = paths.replace("/thumb/", "/original/");
        bundle.putString("urls", paths);
        bundle.putString("messages", messages);
        bundle.putInt("index", position);
        bundle.putBoolean("share", true);
        bundle.putString("moduleTypeId", "39");
        intent.putExtras(bundle);
        adapter.fragment.startGallery(intent);

    }
}
