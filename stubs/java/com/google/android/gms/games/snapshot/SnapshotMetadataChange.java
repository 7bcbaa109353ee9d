// Stand-in for Play Games' SnapshotMetadataChange (Play Services is not served here): what a
// commit changes; unset fields stay as they were.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
    private final String description;
    private final Long progressValue;

    private SnapshotMetadataChange(String description, Long progressValue) {
        this.description = description;
        this.progressValue = progressValue;
    }

    public String getDescription() {
        return description;
    }

    public Long getProgressValue() {
        return progressValue;
    }

    public static class Builder {
        private String description;
        private Long progressValue;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        /** Cover images are not kept by this stand-in's server. */
        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, progressValue);
        }
    }
}
