/*
 * Builds EncryptedKeyProto messages. Each setter copies the instance once after a build, delegates
 * the write to a static setter on EncryptedKeyProto and returns the builder for chaining. The
 * three setters cover params, key format and version, and can be called in any order.
 */
package app.crypto.tink;

public final class EncryptedKeyBuilder extends MessageBuilder<EncryptedKeyProto, EncryptedKeyBuilder> implements ProtoMessageOrBuilder {

    private EncryptedKeyBuilder() {
        super(EncryptedKeyProto.DEFAULT_INSTANCE);
    }

    public final EncryptedKeyBuilder setParams(EncryptedKeyParams params) {
        // After a build, copyOnWrite runs and isBuilt is reset, so only the first setter after
        // that build makes the copy.
        if (isBuilt) {
            copyOnWrite();
            isBuilt=false;
        }
        EncryptedKeyProto.setParams((EncryptedKeyProto) instance,params);
        return this;
    }

    public final EncryptedKeyBuilder setKeyFormat(EncryptedKeyFormat keyFormat) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt=false;
        }
        EncryptedKeyProto.setKeyFormat((EncryptedKeyProto) instance,keyFormat);
        return this;
    }

    public final EncryptedKeyBuilder setVersion(KeyVersion version) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt=false;
        }
        EncryptedKeyProto.setVersion((EncryptedKeyProto) instance,version);
        return this;
    }

    EncryptedKeyBuilder(EncryptedKeyBuilderTag tag) {
        super(EncryptedKeyProto.DEFAULT_INSTANCE);
    }
}
