/*
 * Rebuilds a ProviderData from a SafeParcel-formatted Parcel. It reads field headers until the
 * object's end offset, taking a k0 credential from field 1 and two strings from fields 2 and 3,
 * then builds the result from them. newArray supplies typed arrays, as Parcelable.Creator
 * requires.
 */
package app.crypto.tink;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.k0;

public final class ProviderDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields absent from the parcel stay null in the result.
        String primaryValue=null;
        String secondaryValue=null;
        k0 credential=null;
        int end= SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition()<end){
            int header= SafeParcelReader.readHeader(parcel);
            // Unknown field ids are skipped, so a parcel with extra fields still reads; a repeated
            // id overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    credential=SafeParcelReader.createParcelable(parcel,header,k0.CREATOR);
                    continue;
                case 2:
                    primaryValue=SafeParcelReader.createString(parcel,header);
                    continue;
                case 3:
                    secondaryValue=SafeParcelReader.createString(parcel,header);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel,header);
                    continue;
            }

        }
        // Throws if reading did not stop exactly at the end offset taken from the header.
        SafeParcelReader.ensureAtEnd(parcel,end);
        return new ProviderData(credential,primaryValue,secondaryValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ProviderData[size];
    }
}
