/*
 * A MultipartEntity that reports upload progress. writeTo wraps the target stream in
 * ProgressOutputStream, which counts the bytes of each write and passes the running count and the
 * total content length to the listener. The total is taken once, on the first write, and reused.
 */
package cn.ralvitor.ecalendar.manager;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class MultipartBody extends MultipartEntity {

    public static class ProgressOutputStream extends FilterOutputStream {
        private long bytesWritten;
        private long totalLength;
        private final UploadProgressListener listener;

        public ProgressOutputStream(OutputStream out, long totalLength,
                final UploadProgressListener listener) {
            super(out);
            this.listener = listener;
            this.totalLength = totalLength;
            this.bytesWritten = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            // The count goes up only after the underlying write returns, so progress reflects
            // bytes the stream accepted.
            out.write(buffer, offset, length);
            bytesWritten += length;

            // The listener may be null, in which case bytes are still counted but nothing is
            // reported.
            if (listener != null)
                listener.onProgress(bytesWritten, totalLength);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;

            if (listener != null)
                listener.onProgress(bytesWritten, totalLength);
        }

    }

    private final UploadProgressListener listener;
    private long contentLength = 0;

    public MultipartBody(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // 0 means not yet computed, so getContentLength runs only on the first writeTo.
        if (contentLength == 0)
            contentLength = getContentLength();

        super.writeTo(new ProgressOutputStream(outstream, contentLength,
                listener));
    }

    public interface UploadProgressListener {
        public void onProgress(long progress, long total);
    }

}
