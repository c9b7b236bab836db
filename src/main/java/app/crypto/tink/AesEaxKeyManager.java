/*
 * Manages AES-EAX keys for the key registry: it gives their type URL, marks them symmetric, parses
 * them from bytes, and checks version, key size and IV size. Primitives come from the
 * AesEaxPrimitiveFactory handed to the superclass, and new keys come from AesEaxKeyFactory.
 * createKeyFormat builds templates that pair a key format with an output prefix type.
 */
package app.crypto.tink;

import java.security.GeneralSecurityException;

/**
 * Key manager for {@code AesEaxKey} keys.
 */
public final class AesEaxKeyManager extends KeyTypeManager {

    AesEaxKeyManager() {
        super(AesEaxKeyProto.class, new AesEaxPrimitiveFactory(AeadPrimitive.class));
    }

    // Builds a key format with the given key size and IV size.
    static KeyFormatTemplate createKeyFormat(int keySize, int ivSize, int outputPrefixType) {
        // The params message is built and attached to the format builder before the format is
        // built, so the template carries both the key size and the IV size.
        AesEaxKeyFormatBuilder formatBuilder = AesEaxKeyFormat.newBuilder();
        formatBuilder.setKeySize(keySize);
        AesEaxParamsBuilder paramsBuilder = AesEaxParams.newBuilder();
        paramsBuilder.setIvSize(ivSize);
        formatBuilder.setParams((AesEaxParams) paramsBuilder.build());
        AesEaxKeyFormat format = (AesEaxKeyFormat) formatBuilder.build();
        return new KeyFormatTemplate<>(format, outputPrefixType);
    }

    @Override
    public final KeyFactoryBase<AesEaxKeyFormat, AesEaxKeyProto> createKeyFactory() {

        return new AesEaxKeyFactory(this, AesEaxKeyFormat.class);
    }
    @Override
    public final String getTypeUrl() {
        return "type.googleapis.com/google.crypto.tink.AesEaxKey";
    }


    @Override
    public final KeyMaterialType getKeyMaterialType() {
        return KeyMaterialType.SYMMETRIC;
    }


    @Override
    public final ProtoMessage parseKey(ProtoBytes byteString) throws InvalidProtoException {
        return AesEaxKeyProto.parseFrom(byteString, ProtoExtensionRegistry.getEmptyRegistry());
    }


    @Override
    public final void validateKey(ProtoMessage key) throws GeneralSecurityException {
        AesEaxKeyProto aesEaxKey=(AesEaxKeyProto)key;
        // Only version 0 passes, and the key size is checked on the raw byte count of the key
        // value.
        KeyValidators.validateVersion(aesEaxKey.getVersion(), 0);
        KeyValidators.validateAesKeySize(aesEaxKey.getKeyValue().size());
        // The IV must be exactly 12 or 16 bytes; an 8-byte IV fails here even when the key size
        // passed.
        if (aesEaxKey.getParams().getIvSize()!=12&&aesEaxKey.getParams().getIvSize()!=16){
            throw new GeneralSecurityException("invalid IV size; acceptable values have 12 or 16 bytes");
        }
    }


}
