// Stand-in for Play Games' SnapshotContents (Play Services is not served here): the bytes of an
// opened saved game, unusable once closed.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;
    private boolean closed;

    public SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("Snapshot contents are closed");
        }
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        if (closed) {
            return false;
        }
        data = content.clone();
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
