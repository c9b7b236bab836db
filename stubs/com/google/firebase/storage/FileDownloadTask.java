// Stand-in for the Firebase Android SDK (firebase-storage), written for this app: not the real
// library. Writes the bytes stored at a StorageReference to a local file.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        this.destination = destination;
    }

    @Override
    TaskSnapshot perform() throws Exception {
        FirebaseStorage.StoredObject object = reference.storage().get(reference.objectPath());
        if (object == null) {
            throw reference.notFound();
        }
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(destination)) {
            out.write(object.bytes);
        }
        return new TaskSnapshot(object.bytes.length);
    }

    public static class TaskSnapshot {
        private final long totalByteCount;

        TaskSnapshot(long totalByteCount) {
            this.totalByteCount = totalByteCount;
        }

        /**
         * This is always the full length, because a snapshot only exists once the write is done;
         * the real SDK also reports partial counts while the download runs.
         */
        public long getBytesTransferred() {
            return totalByteCount;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
