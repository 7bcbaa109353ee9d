/*
 * Keeps the conflicting snapshot with the higher progress value, or on equal progress the one
 * modified later, and keeps the local one when both are equal.
 */
package com.talvalin.extensions;

import android.util.Log;

import com.google.android.gms.games.snapshot.Snapshot;
import com.talvalin.extensions.gpgs.IGoogleConflictProcessor;

class GoogleConflictResolver implements IGoogleConflictProcessor
{
    @Override
    public Snapshot merge(Snapshot localSnapshot, Snapshot remoteSnapshot, String snapshotName)
    {
        Log.i("talvalin", "RESOLVING A CONFLICT " + snapshotName
                + " " + localSnapshot.getMetadata().getProgressValue()
                + " " + remoteSnapshot.getMetadata().getProgressValue());
        // Example: local progress 10 and remote 12 gives remote. Both at 10, with local modified
        // at 1000 and remote at 2000, gives remote. Identical values give local.
        if (localSnapshot.getMetadata().getProgressValue() < remoteSnapshot.getMetadata().getProgressValue())
        {
            return remoteSnapshot;
        }
        else
        if (localSnapshot.getMetadata().getProgressValue() == remoteSnapshot.getMetadata().getProgressValue()
                && localSnapshot.getMetadata().getLastModifiedTimestamp() < remoteSnapshot.getMetadata().getLastModifiedTimestamp())
        {
            return remoteSnapshot;
        }
        return localSnapshot;
    }
}
