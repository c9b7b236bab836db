// Stand-in for the Huawei HMS base library, written for this app: the exception an HMS call fails
// with, carrying a ConnectionResult-style status code.
package com.huawei.hms.common;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    /**
     * The library's constructor takes a Status object instead.
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
