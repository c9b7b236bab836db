/*
 * AES-GCM AEAD over a key fixed at construction, with one Cipher per thread taken from
 * CIPHER_POOL. decrypt expects a 12-byte IV, then the GCM ciphertext ending in its 128-bit tag,
 * and authenticates associatedData along with it.
 */
package app.crypto.tink;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmCipher implements AeadPrimitive {

    private final SecretKey key;

    public AesGcmCipher(byte[] keyBytes) throws GeneralSecurityException {
        // Key lengths that AES does not accept are rejected before the bytes are wrapped as an AES
        // SecretKeySpec.
        KeyValidators.validateAesKeySize(keyBytes.length);
        this.key = new SecretKeySpec(keyBytes, "AES");
    }

    @Override
    public final byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        throw null;
    }

    @Override
    public final byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        // The ciphertext holds at least a 12-byte IV and a 16-byte tag
        if (ciphertext.length < 28) {
            throw new GeneralSecurityException("ciphertext too short");
        } else {

            // Android API level 19 and below gets an IvParameterSpec instead of a GCMParameterSpec
            AlgorithmParameterSpec spec=!RuntimeEnv.isAndroid()||RuntimeEnv.getApiLevel()>19?(AlgorithmParameterSpec) new GCMParameterSpec(128,ciphertext,0,12):(AlgorithmParameterSpec) new IvParameterSpec(ciphertext,0,12);
            // Mode 2 is Cipher.DECRYPT_MODE. init runs on every call so that the thread's reused
            // cipher picks up this ciphertext's IV.
            CIPHER_POOL.get().init(2,key,spec);
            // Empty associated data skips updateAAD; a null array would throw NullPointerException
            // at the length check.
            if (associatedData.length != 0) {
               CIPHER_POOL.get().updateAAD(associatedData);
            }
            // Skips the 12 IV bytes: a 40-byte input decrypts bytes 12 to 39, and once the 16-byte
            // tag is checked that yields 12 bytes of plaintext.
            return CIPHER_POOL.get().doFinal(ciphertext,12,ciphertext.length-12);

        }

    }





    /**
     * Per-thread, because a Cipher keeps state between init and doFinal; GcmCipherThreadLocal
     * supplies each thread's instance.
     */
    private static final ThreadLocal<Cipher> CIPHER_POOL=new GcmCipherThreadLocal();





}
