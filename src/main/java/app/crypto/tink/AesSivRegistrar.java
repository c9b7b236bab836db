/*
 * Registers AES-SIV support once, when the class is first initialized. The static block adds the
 * primitive wrapper and then the key manager to KeyRegistry, and turns any
 * GeneralSecurityException into ExceptionInInitializerError.
 */
package app.crypto.tink;

import java.security.GeneralSecurityException;

public final class AesSivRegistrar {


    public static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.AesSivKey";

    static {
        new AesSivKeyManager();
        RegistryConfigProto.getDefaultInstance();
        RegistryConfigProto.getDefaultInstance();

        try {
            KeyRegistry.registerPrimitiveWrapper(new AesSivPrimitiveWrapper());
            KeyRegistry.registerKeyManager(new AesSivKeyManager(), true);
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }





}
