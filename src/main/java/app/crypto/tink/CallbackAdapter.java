/*
 * Chains two calls. On success it takes the token from the first response, pairs it with the
 * stored token in a TokenRequest, and sends that through client.api with a TokenRequestCallback
 * wrapping this adapter. On error it passes the message through j_2.a to get a Status and fails
 * taskSource with it.
 */
package app.crypto.tink;

import com.google.android.gms.common.api.Status;

final class CallbackAdapter implements ApiCallback {

    @Override
    public final void onError(String message) {
        Status status= com.google.firebase.auth.internal.j_2.a(message);
        taskSource.onFailure(status);
    }

    @Override
    public final void onSuccess(Object result) {
        TokenResponse response=(TokenResponse)result;
        TokenRequest request=new TokenRequest(response.getToken(),token);
        client.api.sendTokenRequest(request,new TokenRequestCallback(this));
    }

    CallbackAdapter(AuthRequestHandler client, String token, TaskCallbacks taskSource) {
        this.client = client;
        this.token = token;
        this.taskSource = taskSource;
    }

    final AuthRequestHandler client;
    final String token;
    final TaskCallbacks taskSource;

}
