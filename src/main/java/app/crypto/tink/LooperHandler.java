/*
 * A Handler bound to the given Looper, adding nothing of its own, so work posted to it runs on
 * that looper's thread.
 */
package app.crypto.tink;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }
}
