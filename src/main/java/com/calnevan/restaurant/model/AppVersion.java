package com.calnevan.restaurant.model;

public final class AppVersion {

    public String id;

    /**
     * Has no setter, so it stays 0 until assigned some other way.
     */
    private int minimumAndroidBuild;

    public AppVersion() {
    }

    public final String getId() {
        String id = this.id;
        if (id != null) {
            return id;
        }
        i.x.d.i_2.q("id");
        throw null;
    }

    public final int getMinimumAndroidBuild() {
        return this.minimumAndroidBuild;
    }

    public final void setId(String id) {
        i.x.d.i_2.e(id, "<set-?>");
        this.id = id;
    }
}
