package com.melvovio.app.modules.facebookshare;

import com.melvovio.app.utils.ProgressMultipartEntity;

/**
 * Turns byte counts from the multipart entity into a whole percent and publishes it through the
 * upload task.
 */
class UploadProgressListener implements ProgressMultipartEntity.ProgressListener {
    final FacebookShareFragment.HttpMultipartPost post;

    UploadProgressListener(final FacebookShareFragment.HttpMultipartPost post) {
        this.post = post;
    }

    @Override
    public void onProgress(long progress) {
        // Float division keeps the fraction; for example, 512 of 2048 bytes gives 0.25 * 100 = 25.
        post.publishProgress((int) ((progress / (float) post.totalBytes) * 100));
    }
}
