// Stand-in for Google Play Games Services' contents of a saved game.
package com.google.android.gms.games.snapshot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SnapshotContents {
    File file;
    byte[] written;

    public byte[] readFully() throws IOException {
        return written != null ? written : Files.readAllBytes(file.toPath());
    }

    public boolean writeBytes(byte[] content) {
        written = content.clone();
        return true;
    }
}
