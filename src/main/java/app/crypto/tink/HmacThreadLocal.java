/*
 * Gives each thread its own Mac, created on the first get() from the HmacPrf's algorithm name and
 * initialized with its key. A failure during setup surfaces from get() as IllegalStateException.
 */
package app.crypto.tink;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;

final class HmacThreadLocal extends ThreadLocal<Mac> {
    final HmacPrf params;

     HmacThreadLocal(HmacPrf prf) {
        super();
        this.params=prf;
    }


    @Override
    protected final Mac initialValue() {
        try {
            Mac mac=CryptoEngineFactory.MAC.getInstance(this.params.algorithm);
            mac.init(this.params.key);
            return mac;
        }catch (GeneralSecurityException e){
            throw new IllegalStateException(e);
        }
    }


}
