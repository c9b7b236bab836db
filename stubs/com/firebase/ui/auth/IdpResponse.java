// Stand-in for FirebaseUI Auth, written for this app: not the real library. The outcome of the
// sign-in activity, carried as a Parcelable extra of its result Intent: the signed-in email and
// provider, or the error.
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class IdpResponse implements Parcelable {

    private static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    /**
     * Written to and read from the parcel only: unlike FirebaseUI's IdpResponse, which offers
     * getEmail and getProviderType, this stub has no getter for the provider or the email.
     */
    private final String providerType;
    private final String email;
    private final FirebaseUiException error;

    IdpResponse(String providerType, String email, FirebaseUiException error) {
        this.providerType = providerType;
        this.email = email;
        this.error = error;
    }

    /** Null when the intent is null or carries no response, as when sign-in was cancelled. */
    @SuppressWarnings("deprecation")
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        resultIntent.setExtrasClassLoader(IdpResponse.class.getClassLoader());
        return resultIntent.getParcelableExtra(EXTRA_IDP_RESPONSE);
    }

    /** Null for a successful sign-in. */
    public FirebaseUiException getError() {
        return error;
    }

    /** The response of a flow that failed with the exception. */
    public static IdpResponse from(Exception e) {
        FirebaseUiException error = e instanceof FirebaseUiException
                ? (FirebaseUiException) e : new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, e.getMessage());
        return new IdpResponse(null, null, error);
    }

    public Intent toIntent() {
        return new Intent().putExtra(EXTRA_IDP_RESPONSE, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(providerType);
        dest.writeString(email);
        dest.writeInt(error == null ? 0 : 1);
        if (error != null) {
            dest.writeInt(error.getErrorCode());
            dest.writeString(error.getMessage());
        }
    }

    public static final Creator<IdpResponse> CREATOR = new Creator<IdpResponse>() {
        @Override
        public IdpResponse createFromParcel(Parcel in) {
            String providerType = in.readString();
            String email = in.readString();
            FirebaseUiException error = null;
            if (in.readInt() == 1) {
                int code = in.readInt();
                error = new FirebaseUiException(code, in.readString());
            }
            return new IdpResponse(providerType, email, error);
        }

        @Override
        public IdpResponse[] newArray(int size) {
            return new IdpResponse[size];
        }
    };
}
