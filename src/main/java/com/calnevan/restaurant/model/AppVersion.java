/*
 * Holds an app version record with a required id and a minimum Android build number that stays 0
 * until it is set.
 */
package com.calnevan.restaurant.model;

public final class AppVersion {

    public String id;

    private int minimumAndroidBuild;

    public AppVersion() {
    }

    /**
     * Throws UninitializedPropertyAccessException while id is null. The throw after that call is
     * never reached.
     */
    public final String getId() {
        String id = this.id;
        if (id != null) {
            return id;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("id");
        throw null;
    }

    public final int getMinimumAndroidBuild() {
        return this.minimumAndroidBuild;
    }

    public final void setId(String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }
}
