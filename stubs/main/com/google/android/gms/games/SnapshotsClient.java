// Stand-in for Google Play Games Services' saved games: each save is a file under the app's
// files/snapshots; opening a save that doesn't exist, without creating it, fails.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) { this.data = data; }

        public T getData() { return data; }
    }

    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    /**
     * The conflict policy is ignored and a conflict is never returned here, unlike Play Games,
     * whose open can hand back a conflict to resolve.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        File file = new File(dir, name);
        if (!file.exists() && !createIfNotFound)
            return new Task<>(null, new FileNotFoundException(name));
        return new Task<>(new DataOrConflict<>(new Snapshot(file)), null);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            return new Task<>(snapshot.commit(), null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return new Task<>(null, null);
    }
}
