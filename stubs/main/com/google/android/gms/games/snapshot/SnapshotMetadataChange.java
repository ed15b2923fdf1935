// Stand-in for Google Play Games Services' change of a saved game's metadata (the stand-in
// keeps none beyond the file's time).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
