// Stand-in for the Freshchat SDK, written for this app: the outcome reported to SDK callbacks.
package com.freshchat.consumer.sdk;

public enum FreshchatCallbackStatus {
    STATUS_SUCCESS,
    STATUS_ERROR
}
