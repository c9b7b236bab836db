/*
 * Builds VersionedKeyProto messages through MessageBuilder, using the shared instance it holds.
 * Each setter first copies that instance if a build already happened, then writes into it and
 * returns the builder, so calls can be chained.
 */
package app.crypto.tink;

public final class AesEaxKeyBuilder extends MessageBuilder<VersionedKeyProto, AesEaxKeyBuilder> implements ProtoMessageOrBuilder {

    private AesEaxKeyBuilder() {
        super(VersionedKeyProto.DEFAULT_INSTANCE);
    }

    public final AesEaxKeyBuilder setKeyValue(ProtoBytes keyValue) {
        // Once isBuilt is set, copyOnWrite runs and the flag is cleared, so only the first write
        // after a build makes a copy.
        if (isBuilt) {
            copyOnWrite();
            isBuilt=false;
        }

        ((VersionedKeyProto)instance).keyValue=keyValue;
        return this;
    }

    public final AesEaxKeyBuilder setIvSize(int ivSize) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt=false;
        }
        VersionedKeyProto.setVersion((VersionedKeyProto)instance,0);
        return this;
    }

    AesEaxKeyBuilder(VersionedKeyBuilderTag tag) {
        super(VersionedKeyProto.DEFAULT_INSTANCE);
    }
}
