package com.melvovio.app.utils;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart upload body that reports how many bytes of it have been written.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }

    private final ProgressListener listener;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(new CountingOutputStream(out, listener));
    }

    static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long written;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            written += len;
            listener.onProgress(written);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            written++;
            listener.onProgress(written);
        }
    }
}
