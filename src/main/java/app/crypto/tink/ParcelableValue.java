/*
 * Wraps one AuthPayload so it can cross a Parcel in SafeParcel format, with writeToParcel storing
 * it as field 1 inside an object header. CREATOR is the static entry point Android uses to rebuild
 * instances from a parcel.
 */
package app.crypto.tink;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelableValue extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ParcelableValue> CREATOR=new ParcelableValueCreator();

    private final AuthPayload value;

    public ParcelableValue(AuthPayload value) {
        this.value=value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header start must be passed to finishObjectHeader so the object's size can be filled
        // in after the field is written; false means a null value is not written.
        int headerStart= SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel,1,value,flags,false);
        SafeParcelWriter.finishObjectHeader(parcel,headerStart);
    }

    public final AuthPayload getValue() {
        return this.value;
    }
}
