/*
 * Sends Firebase Authentication requests over an API connection obtained in the background. The
 * constructor starts the connection on an executor right away, and ConnectionHolder.getConnection
 * later waits on that same future. Each public operation builds an AuthApiRequest subclass,
 * attaches the app, user, result callback, error handler or phone verification callbacks it needs,
 * then hands it to executeAsync or execute and returns the resulting Task. Google sign-in, Google
 * reauthentication and Google credential linking first clear PhoneAuthCache's pending phone
 * sessions.
 */
package app.crypto.tink;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.t;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.a0;
import com.google.firebase.auth.d_2;
import com.google.firebase.auth.g_2;
import com.google.firebase.auth.h_2;
import com.google.firebase.auth.i_2;
import com.google.firebase.auth.k0;
import com.google.firebase.auth.m0;
import com.google.firebase.auth.n0;
import com.google.firebase.auth.p0;
import com.google.firebase.auth.y;
import com.google.firebase.auth.internal.b0;
import com.google.firebase.auth.internal.f1;
import com.google.firebase.auth.internal.j1;
import com.google.firebase.auth.internal.l0;
import com.google.firebase.auth.internal.l1;
import com.google.firebase.auth.internal.s0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class FirebaseAuthClient extends ConnectionHolder<AuthOptions> {
    /**
     * The context and the options are read only when the ConnectionCallable is built in
     * createConnectionFuture.
     */
    private final Context context;

    private final AuthOptions apiKeyConfig;

    private final Future<ApiConnection<AuthOptions>> connectionFuture;

    FirebaseAuthClient(Context context, AuthOptions apiKeyConfig) {
        this.context = context;
        this.apiKeyConfig = apiKeyConfig;
        // createConnectionFuture reads context and apiKeyConfig, so both must be assigned first;
        // connectionFuture is still null at this point, so a new future is submitted.
        this.connectionFuture   =this.createConnectionFuture();
    }






    @Override
    final Future<ApiConnection<AuthOptions>> createConnectionFuture() {
        // Once the constructor has stored the future, later calls from getConnection get that same
        // future back instead of submitting another connection attempt.
        if (this.connectionFuture != null) {
            return this.connectionFuture;
        } else {
            // The value 2 is handed unchanged to ExecutorFactory to select the executor that runs
            // the callable, off the caller's thread.
            byte executorKind = 2;
            Context context = this.context;
            AuthOptions options = this.apiKeyConfig;
            ConnectionCallable callable = new ConnectionCallable(options, context);
            return ExecutorFactory.getInstance().createExecutor(executorKind).submit(callable);
        }
    }



    public final Task<Void> revokeToken(String token) {
        // Only the token is carried; no app or callback is attached to the request.
        return this.executeAsync(new RevokeTokenRequest(token));
    }




    /**
     * Builds a j1 from accountInfo. Its list starts with an f1 made from accountInfo and
     * "firebase", followed by one f1 per provider info entry in list order. Then l1 of the last
     * sign-in and creation timestamps, isNewUser, the account state and b0.b of the MFA list go to
     * P1, O1, N1 and G1 in turn.
     */
    static j1 buildUserImpl(FirebaseApp app, UserAccountInfo accountInfo) {
        t.j(app);
        t.j(accountInfo);
        List providers = new ArrayList();
        providers.add(new f1(accountInfo, "firebase"));
        List providerInfos = accountInfo.getProviderUserInfoList();
        // A null or empty provider list leaves only the "firebase" entry; two provider infos give
        // three entries.
        if (providerInfos != null && !providerInfos.isEmpty()) {
            for(int i = 0; i < providerInfos.size(); ++i) {
                providers.add(new f1((ProviderUserInfo) providerInfos.get(i)));
            }
        }

        j1 user = new j1(app, providers);
        user.P1(new l1(accountInfo.getLastSignInTimestamp(), accountInfo.getCreationTimestamp()));
        user.O1(accountInfo.isNewUser());
        user.N1(accountInfo.getAccountState());
        user.G1(b0.b(accountInfo.getMfaInfoList()));
        return user;
    }



    /**
     * Sign-in requests attach the app and an s0 result callback, with no user, and go through
     * executeAsync.
     */
    public final Task<h_2> signInWithCustomToken(FirebaseApp app, s0 callback, String token) {
        AuthApiRequest request=new SignInWithCustomTokenRequest(token);
        request.withApp(app);
        request.withResultCallback(callback);
        return this.executeAsync(request);
    }


    public final Task<h_2> signInWithCredential(FirebaseApp app, g_2 credential, String tenantValue, s0 callback) {
        AuthApiRequest request=(new SignInWithCredentialRequest(credential,tenantValue));
        request.withApp(app);
        request.withResultCallback(callback);
        return this.executeAsync(request);

    }


    /**
     * Same flow as signInWithPassword but with SignInWithEmailRequest; both carry email, password
     * and tenantValue.
     */
    public final Task<h_2> signInWithEmail(FirebaseApp app, String email, String password, String tenantValue, s0 callback) {
        AuthApiRequest request=new SignInWithEmailRequest(email,password,tenantValue);
        request.withApp(app);
        request.withResultCallback(callback);
        return this.executeAsync(request);
    }




    /**
     * Phone sign-in takes an i_2 credential and passes no tenantValue.
     */
    public final Task<h_2> signInWithPhone(FirebaseApp app, i_2 credential, s0 callback) {
        AuthApiRequest request =new SignInWithPhoneRequest(credential);
        request.withApp(app);
        request.withResultCallback(callback);
        return this.executeAsync(request);
    }




    public final Task<h_2> signInWithGoogle(FirebaseApp app, k0 credential, String tenantValue, s0 callback) {
        // Clearing pending phone sessions first means a later resumeSession, for any number, finds
        // no stored entry and returns false.
        PhoneAuthCache.clearAll();
        AuthApiRequest request=(new SignInWithGoogleRequest(credential,tenantValue));
        request.withApp(app);
        request.withResultCallback(callback);
        return this.executeAsync(request);
    }




    /**
     * All the verification options go into the request, and withVerificationCallbacks binds the
     * callbacks, activity and executor under phoneNumber; no FirebaseApp is attached.
     */
    public final Task<Void> verifyPhoneNumber(com.google.firebase.auth.internal.h_2 session, String phoneNumber, String tenantValue, long timeout, boolean forceResend, boolean disableAutoRetrieval, String recaptchaToken, String safetyNetToken, boolean useSafetyNet, m0.b_2 callbacks, Executor executor, Activity activity) {
        AuthApiRequest request=new VerifyPhoneNumberRequest(session,phoneNumber,tenantValue,timeout,forceResend,disableAutoRetrieval,recaptchaToken,safetyNetToken,useSafetyNet);
        request.withVerificationCallbacks(callbacks,activity,executor,phoneNumber);
        return this.executeAsync(request);
    }





    public final Task<Void> reauthenticatePhone(com.google.firebase.auth.internal.h_2 session, n0 factorInfo, String tenantValue, long timeout, boolean forceResend, boolean disableAutoRetrieval, String recaptchaToken, String safetyNetToken, boolean useSafetyNet, m0.b_2 callbacks, Executor executor, Activity activity) {
        // Unlike verifyPhoneNumber, the request gets factorInfo and session.m1() instead of a raw
        // phone number, and the callbacks are keyed by factorInfo.o1().
        AuthApiRequest request=new ReauthenticatePhoneRequest(factorInfo,session.m1(),tenantValue,timeout,forceResend,disableAutoRetrieval,recaptchaToken,safetyNetToken,useSafetyNet);
        request.withVerificationCallbacks(callbacks,activity,executor,factorInfo.o1());
        return this.executeAsync(request);
    }



    /**
     * User-bound updates attach app and user, and pass the same l0 as both result callback and
     * error handler.
     */
    public final Task<Void> updateProfile(FirebaseApp app, y user, com.google.firebase.auth.s0 profileChange, l0 callback) {
        AuthApiRequest request=new UpdateProfileRequest(profileChange);
        request.withApp(app);
        request.withUser(user);
        request.withResultCallback(callback);
        request.withErrorHandler(callback);
        return this.executeAsync(request);
    }



    /**
     * The returned Task is discarded, so the caller learns the outcome only through the callbacks,
     * keyed by the verification's phone number.
     */
    public final void verifyPhoneCode(FirebaseApp app, PhoneVerificationRequest verification, m0.b_2 callbacks, Activity activity, Executor executor) {
        AuthApiRequest request= new VerifyPhoneCodeRequest(verification);
        request.withApp(app);
        request.withVerificationCallbacks(callbacks,activity,executor,verification.getPhoneNumber());
        this.executeAsync(request);
    }



    /**
     * Returns an untyped Task; only the app is attached, with no user or callback.
     */
    public final Task<Object> linkWithPhone(FirebaseApp app, String code, String tenantValue) {
        AuthApiRequest request= (new LinkWithPhoneRequest(code,tenantValue));
        request.withApp(app);
        return this.executeAsync(request);
    }




    public final Task<h_2> signInWithPassword(FirebaseApp app, String email, String password, String tenantValue, s0 callback) {
        AuthApiRequest request=new SignInWithPasswordRequest(email,password,tenantValue);
        request.withApp(app);
        request.withResultCallback(callback);
        return this.executeAsync(request);
    }




    /**
     * Uses execute rather than executeAsync, so the request goes through the connection's api.d
     * instead of api.f.
     */
    public final Task<p0> getAccessToken(FirebaseApp app, String email, String tenantValue) {
        AuthApiRequest request = new GetAccessTokenRequest(email, tenantValue);
        request.withApp(app);
        return this.execute(request);
    }




    /**
     * Also routed through execute (api.d), unlike the other user-bound updates, which use
     * executeAsync.
     */
    public final Task<a0> updateEmail(FirebaseApp app, y user, String email, l0 callback) {
        AuthApiRequest request=new UpdateEmailRequest(email);
        request.withApp(app);
        request.withUser(user);
        request.withResultCallback(callback);
        request.withErrorHandler(callback);
        return this.execute(request);
    }




    public final Task<h_2> linkWithCredential(FirebaseApp app, y user, g_2 credential, l0 callback) {
        t.j(app);
        t.j(credential);
        t.j(user);
        t.j(callback);
        // If E1 already contains the credential's k1 value, the call returns a Task failed with
        // status 17015 and sends no request; a null list skips this check.
        List providers = user.E1();
        // Fails when the credential's provider is already in the user's provider list
        if (providers != null && providers.contains(credential.k1())) {
            return Tasks.forException(AuthExceptions.fromStatus(new Status(17015)));
        } else {
            AuthApiRequest request;
            // The credential's type picks the request: an i_2 splits on s1() between
            // LinkEmailCredentialRequest and LinkEmailLinkRequest, a k0 uses the Google request
            // after clearing phone sessions, and anything else uses the generic request.
            if (credential instanceof i_2) {
                i_2 emailCredential = (i_2)credential;
                if (!emailCredential.s1()) {
                    request = new LinkEmailCredentialRequest(emailCredential);
                    request.withApp(app);
                    request.withUser(user);
                    request.withResultCallback(callback);
                    request.withErrorHandler(callback);
                    return this.executeAsync(request);
                } else {
                    request = new LinkEmailLinkRequest(emailCredential);
                    request.withApp(app);
                    request.withUser(user);
                    request.withResultCallback(callback);
                    request.withErrorHandler(callback);
                    return this.executeAsync(request);
                }
            } else if (credential instanceof k0) {
                k0 googleCredential = (k0) credential;
                PhoneAuthCache.clearAll();
                request = new LinkGoogleCredentialRequest(googleCredential);
                request.withApp(app);
                request.withUser(user);
                request.withResultCallback(callback);
                request.withErrorHandler(callback);
                return this.executeAsync(request);
            } else {
                t.j(app);
                t.j(credential);
                t.j(user);
                t.j(callback);
                request = new LinkGenericCredentialRequest(credential);
                request.withApp(app);
                request.withUser(user);
                request.withResultCallback(callback);
                request.withErrorHandler(callback);
                return this.executeAsync(request);
            }
        }
    }





    /**
     * Reauthentication attaches the user, and passes the l0 as both result callback and error
     * handler, as linking does.
     */
    public final Task<h_2> reauthenticateWithCredential(FirebaseApp app, y user, g_2 credential, String tenantValue, l0 callback) {
        AuthApiRequest request=new ReauthenticateWithCredentialRequest(credential,tenantValue);
        request.withApp(app);
        request.withUser(user);
        request.withResultCallback(callback);
        request.withErrorHandler(callback);
        return this.executeAsync(request);
    }






    public final Task<h_2> reauthenticateWithPhone(FirebaseApp app, y user, i_2 credential, l0 callback) {
        AuthApiRequest request=new ReauthenticateWithPhoneRequest(credential);
        request.withApp(app);
        request.withUser(user);
        request.withResultCallback(callback);
        request.withErrorHandler(callback);
        return this.executeAsync(request);
    }




    /**
     * Email, password and tenantValue travel together in one UpdatePasswordRequest for the given
     * user.
     */
    public final Task<h_2> updatePassword(FirebaseApp app, y user, String email, String password, String tenantValue, l0 callback) {
        AuthApiRequest request=new UpdatePasswordRequest(email,password,tenantValue);
        request.withApp(app);
        request.withUser(user);
        request.withResultCallback(callback);
        request.withErrorHandler(callback);
        return this.executeAsync(request);
    }




    public final Task<h_2> reauthenticateWithGoogle(FirebaseApp app, y user, k0 credential, String tenantValue, l0 callback) {
        // Clears pending phone sessions first, as Google sign-in and Google linking do.
        PhoneAuthCache.clearAll();
        AuthApiRequest request=new ReauthenticateWithGoogleRequest(credential,tenantValue);
        request.withApp(app);
        request.withUser(user);
        request.withResultCallback(callback);
        request.withErrorHandler(callback);
        return this.executeAsync(request);
    }




    public final Task<Void> sendPasswordResetEmail(FirebaseApp app, String email, d_2 actionCodeSettings, String tenantValue) {
        // x1(1) is called on the caller's own actionCodeSettings object before sending, while
        // sendSignInLinkToEmail calls x1(6). Each request also carries its operation name as a
        // string.
        actionCodeSettings.x1(1);
        AuthApiRequest request= (new SendEmailRequest(email,actionCodeSettings,tenantValue,"sendPasswordResetEmail"));
        request.withApp(app);
        return this.executeAsync(request);
    }


    public final Task<Void> sendSignInLinkToEmail(FirebaseApp app, String email, d_2 actionCodeSettings, String tenantValue) {
        actionCodeSettings.x1(6);
        AuthApiRequest request = (new SendEmailRequest(email,actionCodeSettings,tenantValue,"sendSignInLinkToEmail"));
        request.withApp(app);
        return this.executeAsync(request);
    }




}
