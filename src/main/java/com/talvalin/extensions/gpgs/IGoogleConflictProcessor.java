package com.talvalin.extensions.gpgs;

import com.google.android.gms.games.snapshot.Snapshot;
import com.talvalin.extensions.gameservices.ISnapshotConflictProcessor;

public interface IGoogleConflictProcessor extends ISnapshotConflictProcessor {

    /**
     * Returns the version to keep: local or remote.
     */
    Snapshot merge(Snapshot local, Snapshot remote, String name);
}
