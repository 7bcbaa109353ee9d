/*
 * One shared coordinator sits between callers and SnapshotsClient: open marks a name held, and the
 * hold is dropped when a close or delete of that name completes, or when the open itself fails. A
 * call for a held name is chained on that hold's task and retried afterwards. Conflict resolution
 * and the selection intent pass straight to the client.
 */
package com.talvalin.extensions.gpgs;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one open copy of a saved game at a time: opening a name that is open waits until it is
 * closed (or deleted), and waitForClosed waits for pending closes of a name.
 */
public final class SnapshotCoordinator {

    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    // name -> completed when that open copy is closed or deleted
    private final Map<String, TaskCompletionSource<Result>> opened = new HashMap<>();
    // name -> the latest pending close of that name
    private final Map<String, Task<?>> closing = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    public boolean isAlreadyClosing(String name) {
        return closing.containsKey(name);
    }

    public Task<Result> waitForClosed(final String name) {
        // Checks again after each close, because another close of the same name may have replaced
        // this one in the meantime; the result finishes once none is pending.
        Task<?> close = closing.get(name);
        if (close == null) {
            // With nothing pending, an already-finished task lets callers chain without waiting.
            TaskCompletionSource<Result> done = new TaskCompletionSource<>();
            done.setResult(null);
            return done.getTask();
        }
        return close.continueWithTask(task -> waitForClosed(name));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(final SnapshotsClient client, final String name, final boolean createIfNotFound) {
        TaskCompletionSource<Result> held = opened.get(name);
        if (held != null) {
            // Retries the whole open when the hold ends, so if another open takes the name first,
            // this one waits again. Example: two opens of "slot": the second waits until
            // commitAndClose of slot completes, then calls client.open.
            return held.getTask().continueWithTask(task -> open(client, name, createIfNotFound));
        }
        Task<SnapshotsClient.DataOrConflict<Snapshot>> open = client.open(name, createIfNotFound);
        // The hold is stored before any listener can run, and released if the open fails so that
        // waiting opens go ahead.
        opened.put(name, new TaskCompletionSource<Result>());
        return open.addOnFailureListener(e -> release(name));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        // Keyed by the snapshot's unique name, which must equal the name given to open for that
        // hold to be released.
        return closing(snapshot.getMetadata().getUniqueName(), client.commitAndClose(snapshot, change));
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        return closing(snapshot.getMetadata().getUniqueName(), client.discardAndClose(snapshot));
    }

    /**
     * Leaves the hold untouched.
     */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId, Snapshot snapshot) {
        return client.resolveConflict(conflictId, snapshot);
    }

    public Task<String> delete(SnapshotsClient client, SnapshotMetadata metadata) {
        final String name = metadata.getUniqueName();
        // Releases the name when the delete completes, whether it succeeded or failed.
        return client.delete(metadata).addOnCompleteListener(task -> release(name));
    }

    public Task<Intent> getSelectSnapshotIntent(SnapshotsClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return client.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots);
    }

    private <T> Task<T> closing(final String name, final Task<T> close) {
        closing.put(name, close);
        return close.addOnCompleteListener(task -> {
            // Removes the entry only if no newer close of the name has replaced it, so
            // isAlreadyClosing stays true while the later close runs.
            if (closing.get(name) == close) {
                closing.remove(name);
            }
            release(name);
        });
    }

    private void release(String name) {
        TaskCompletionSource<Result> held = opened.remove(name);
        if (held != null) {
            held.setResult(null);
        }
    }
}
