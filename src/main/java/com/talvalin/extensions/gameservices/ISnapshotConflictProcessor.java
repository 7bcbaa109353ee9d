package com.talvalin.extensions.gameservices;

/**
 * Marker for whatever settles two versions of a saved game; each game service defines the method.
 */
public interface ISnapshotConflictProcessor {
}
