// Stand-in for Google Play Games Services' metadata of a saved game.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final long lastModifiedTimestamp;

    SnapshotMetadata(long lastModifiedTimestamp) { this.lastModifiedTimestamp = lastModifiedTimestamp; }

    public long getLastModifiedTimestamp() { return lastModifiedTimestamp; }
}
