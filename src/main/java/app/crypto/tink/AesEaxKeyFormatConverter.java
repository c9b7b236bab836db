/*
 * Turns a MAC key message into a tag-producing primitive: the raw key bytes feed a KeyedPrf, and
 * PrfTagMac wraps it with the tag size taken from the key's parameters.
 */
package app.crypto.tink;

import java.security.GeneralSecurityException;

final class AesEaxKeyFormatConverter extends PrimitiveFactory {
    AesEaxKeyFormatConverter(Class cls) {
        super(cls);
    }

    @Override
    public final Object createKey(Object key) throws GeneralSecurityException {
        MacKeyProto macKey=(MacKeyProto)key;
        return new PrfTagMac(new KeyedPrf(macKey.getKeyValue().toByteArray()),macKey.getParams().getTagSize());
    }

}
