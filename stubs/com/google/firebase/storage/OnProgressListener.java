// Stand-in for the Firebase Android SDK (firebase-storage), written for this app: not the real
// library. Told the progress of a transfer.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
