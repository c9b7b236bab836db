/*
 * Base for API clients whose connection is obtained asynchronously. Subclasses supply a Future,
 * and getConnection blocks on it the first time and caches the result. execute and executeAsync
 * both convert the ApiCall with toTaskApiCall and pass it to the cached connection's api, through
 * d or f respectively.
 */
package app.crypto.tink;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Future;

public abstract class ConnectionHolder<T extends ConnectionOptions> {
    private ApiConnection<T> connection;

    abstract Future<ApiConnection<T>> createConnectionFuture();

    public final <ResultT, A extends com.google.android.gms.common.api.a.b_2> Task<ResultT> execute(ApiCall<A, ResultT> request) {
        return getConnection().api.d(request.toTaskApiCall());
    }

    public final <ResultT, A extends com.google.android.gms.common.api.a.b_2> Task<ResultT> executeAsync(ApiCall<A, ResultT> request) {
        return getConnection().api.f(request.toTaskApiCall());
    }

    // Waits for the connection future the first time the connection is needed
    public final ApiConnection<T> getConnection() {
        // Synchronizing on this makes concurrent first callers wait on a single get() and share
        // the one connection.
        synchronized (this) {
            if (this.connection == null) {
                try {
                    this.connection = (ApiConnection) this.createConnectionFuture().get();
                } catch (Exception e) {
                    String message = String.valueOf(e.getMessage());
                    throw new RuntimeException(message.length() != 0 ? "There was an error while initializing the connection to the GoogleApi: ".concat(message) : new String("There was an error while initializing the connection to the GoogleApi: "));
                }
            }

            return this.connection;
        }
    }
}
