// Stand-in for Google Play Games Services' saved game: its contents and metadata, in one file.
package com.google.android.gms.games.snapshot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Snapshot {
    private final File file;
    private final SnapshotContents contents = new SnapshotContents();

    public Snapshot(File file) {
        this.file = file;
        contents.file = file;
    }

    public SnapshotContents getSnapshotContents() { return contents; }

    public SnapshotMetadata getMetadata() { return new SnapshotMetadata(file.lastModified()); }

    /** Writes what was put in the contents; called by SnapshotsClient.commitAndClose. */
    public SnapshotMetadata commit() throws IOException {
        if (contents.written != null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), contents.written);
        }
        return getMetadata();
    }
}
