/*
 * Describes one invoice period for a restaurant: an id, optional from and to times, optional pdf
 * and excel references, and a status. Every field except the id may be null. The class is
 * Serializable, and toString prints every field.
 */
package com.calnevan.restaurant.model;

import java.io.Serializable;

public final class RestaurantInvoices implements Identifiable, Serializable {

    public String id;

    /**
     * Nullable Longs; null means the bound has not been set.
     */
    private Long fromDate;
    private Long toDate;
    private String pdf;
    private String excel;
    private String status;

    public RestaurantInvoices() {
    }

    public final String getExcel() {
        return this.excel;
    }

    public final Long getFromDate() {
        return this.fromDate;
    }

    @Override
    public String getId() {
        String id = this.id;
        if (id != null) {
            return id;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("id");
        throw null;
    }

    public final String getPdf() {
        return this.pdf;
    }

    public final String getStatus() {
        return this.status;
    }

    public final Long getToDate() {
        return this.toDate;
    }

    public final void setExcel(String excel) {
        this.excel = excel;
    }

    public final void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    @Override
    public void setId(String id) {
        // Rejects null. id is the only field whose setter checks for null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    public final void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setToDate(Long toDate) {
        this.toDate = toDate;
    }

    @Override
    public String toString() {
        // Calls getId, so printing an instance without an id throws
        // UninitializedPropertyAccessException.
        return "RestaurantInvoices(id='" + getId() + "', fromDate=" + this.fromDate + ", toDate=" + this.toDate + ", pdf=" + this.pdf + ", excel=" + this.excel + ", status=" + this.status + ")";
    }
}
