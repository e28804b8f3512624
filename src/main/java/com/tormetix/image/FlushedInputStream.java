/*
 * Wraps an input stream so that skip keeps going until the requested count is skipped or the
 * stream ends, reading a single byte whenever the underlying skip makes no progress.
 */
package com.tormetix.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream {
    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L) {
                // A zero skip does not show whether the stream ended, so one byte is read instead;
                // -1 stops the loop early.
                int bytesToRead = read();
                if (bytesToRead < 0) {
                    break;
                }
                bytesSkipped = 1;
            }
            totalBytesSkipped += bytesSkipped;
        }
        Logger.debug("FlushedInputStream", "totalBytesSkipped = " + totalBytesSkipped);
        return totalBytesSkipped;
    }
}
