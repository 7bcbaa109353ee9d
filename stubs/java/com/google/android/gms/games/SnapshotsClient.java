// Stand-in for Play Games' SnapshotsClient (Play Services is not served here): an in-memory
// saved-games server per account email, empty at first, answering on the main looper.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Saves and planted conflicts sit in static maps keyed by email, so every client of one account
 * sees the same ones. Each call's work runs on a later main-looper turn, and any exception it
 * throws fails the task. While a version is planted for a save, each open of that save answers a
 * conflict. resolveConflict removes the planted version and then stores the chosen snapshot.
 * Deleting the save also removes it.
 */
public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    /** Extra of the saved-games list intent: ArrayList of the saves' SnapshotMetadata; for the host or a test. */
    public static final String EXTRA_SNAPSHOTS = "com.google.android.gms.games.SNAPSHOTS";

    // email -> save name -> stored version; PLANTED holds the conflicting versions.
    private static final Map<String, Map<String, Snapshot>> SAVES = new HashMap<>();
    private static final Map<String, Map<String, Snapshot>> PLANTED = new HashMap<>();

    private final String email;

    SnapshotsClient(String email) {
        this.email = email;
    }

    /** Makes the next open of this save answer a conflict with this version; for the host or a test. */
    public static void plantConflict(String email, String name, byte[] data, long progressValue, long modifiedTime) {
        of(PLANTED, email).put(name, new Snapshot(new SnapshotMetadata(name, null, progressValue, modifiedTime), new SnapshotContents(data)));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        return answer(() -> {
            if (!of(SAVES, email).containsKey(name)) {
                if (!createIfNotFound) {
                    throw new ApiException(26570, "Snapshot not found");
                }
                of(SAVES, email).put(name, new Snapshot(new SnapshotMetadata(name, null, 0, System.currentTimeMillis()), new SnapshotContents(new byte[0])));
            }
            return opened(name);
        });
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        return answer(() -> {
            SnapshotMetadata old = snapshot.getMetadata();
            SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(),
                change.getDescription() != null ? change.getDescription() : old.getDescription(),
                change.getProgressValue() != null ? change.getProgressValue() : old.getProgressValue(),
                System.currentTimeMillis());
            store(new Snapshot(metadata, snapshot.getSnapshotContents()));
            return metadata;
        });
    }

    /** The contents are given up at the call, before the server answers. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        return answer(() -> null);
    }

    /** A save has at most one pending conflict, so its name is the conflict's id. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return answer(() -> {
            if (of(PLANTED, email).remove(conflictId) == null) {
                throw new ApiException(26570, "No conflict pending for " + conflictId);
            }
            store(snapshot);
            return opened(conflictId);
        });
    }

    /**
     * Answers the save's unique name, where the SDK answers the deleted snapshot's id. A missing
     * save fails the task and leaves any planted version in place.
     */
    public Task<String> delete(SnapshotMetadata metadata) {
        return answer(() -> {
            String name = metadata.getUniqueName();
            if (of(SAVES, email).remove(name) == null) {
                throw new ApiException(26570, "Snapshot not found");
            }
            of(PLANTED, email).remove(name);
            return name;
        });
    }

    /** The intent of the host's saved-games list screen, listing at most max saves (all when max is negative). */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return answer(() -> {
            ArrayList<SnapshotMetadata> saves = new ArrayList<>();
            for (Snapshot save : of(SAVES, email).values()) {
                if (saves.size() == maxSnapshots) {
                    break;
                }
                saves.add(save.getMetadata());
            }
            return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title)
                .putExtra("allowAdd", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putParcelableArrayListExtra(EXTRA_SNAPSHOTS, saves);
        });
    }

    /** Stores the snapshot's contents under its metadata and closes the contents. */
    private void store(Snapshot snapshot) throws ApiException, IOException {
        SnapshotContents contents = snapshot.getSnapshotContents();
        if (contents.isClosed()) {
            throw new ApiException(26572, "Snapshot contents unavailable");
        }
        SnapshotMetadata metadata = snapshot.getMetadata();
        of(SAVES, email).put(metadata.getUniqueName(), new Snapshot(metadata, new SnapshotContents(contents.readFully())));
        contents.close();
    }

    private DataOrConflict<Snapshot> opened(String name) throws IOException {
        Snapshot local = copy(of(SAVES, email).get(name));
        Snapshot planted = of(PLANTED, email).get(name);
        if (planted == null) {
            return new DataOrConflict<>(local, null);
        }
        return new DataOrConflict<>(null, new SnapshotConflict(name, local, copy(planted)));
    }

    private static Snapshot copy(Snapshot saved) throws IOException {
        return new Snapshot(saved.getMetadata(), new SnapshotContents(saved.getSnapshotContents().readFully()));
    }

    private static Map<String, Snapshot> of(Map<String, Map<String, Snapshot>> server, String email) {
        return server.computeIfAbsent(email, key -> new LinkedHashMap<>());
    }

    private static <T> Task<T> answer(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                result = work.call();
            }
            catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        private DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        private SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
