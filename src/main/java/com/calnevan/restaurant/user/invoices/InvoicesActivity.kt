/*
 * Setup fetches the restaurant, then its invoices, and fills InvoicesAdapter, whose rows show the
 * period and the file name. A tap chooses the file with invoiceFile, downloads it into filesDir
 * under that name while a progress dialog shows, and hands it to FileOpener. Any failure only
 * shows an error toast.
 */
package com.calnevan.restaurant.user.invoices

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.util.date.format.DateFormatter
import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseActivity
import com.calnevan.restaurant.common.FileOpener
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.ToastExtensionsKt.showErrorToast
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.model.RestaurantInvoices
import com.calnevan.restaurant.weight.CustomToolBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.File

/**
 * The restaurant's sent invoices (owners only; UserFragment shows the row to them). A tapped
 * invoice is downloaded into the app's files and opened with a viewer.
 */
class InvoicesActivity : BaseActivity() {

    private val adapter = InvoicesAdapter()

    override fun getLayoutId(): Int = R.layout.activity_invoices

    override fun initData(bundle: Bundle?) {
        val toolbar = findViewById<CustomToolBar>(R.id.toolBar)
        toolbar.setLeftIcon(R.drawable.back)
        toolbar.setLeftIconOnClickListener { finish() }
        toolbar.setTitleText(StringResources.getString(R.string.invoices), true)

        findViewById<RecyclerView>(R.id.invoicesRecyclerView).adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> openInvoice(adapter.getItem(position)) }

        // Chained so that the invoices query uses the id of the restaurant just fetched; a failure
        // in either step reaches the same error toast.
        AppSession.default.fetchRestaurant()
            .flatMap { AppSession.default.getRestaurantInvoices(it.id) }
            .subscribe({ adapter.setList(it) }, { showErrorToast(this) })
    }

    private fun openInvoice(invoice: RestaurantInvoices) {
        // An invoice with neither a PDF nor a spreadsheet is ignored: no dialog and no download.
        val name = invoiceFile(invoice) ?: return
        // The remote name is reused as the local file name, so the same invoice always maps to the
        // same local path.
        val file = File(filesDir, name)
        showProgressDialog()
        // Both callbacks close the progress dialog before acting, so it never stays up after the
        // download ends.
        AppSession.default.downloadFile(file, name).subscribe({
            dismissProgressDialog()
            FileOpener.INSTANCE.openFile(this, file)
        }, {
            dismissProgressDialog()
            showErrorToast(this)
        })
    }
}

/** The invoice's file: the PDF, else the spreadsheet. */
private fun invoiceFile(invoice: RestaurantInvoices): String? = invoice.pdf ?: invoice.excel

class InvoicesAdapter : BaseQuickAdapter<RestaurantInvoices, BaseViewHolder>(R.layout.item_invoice) {
    override fun convert(holder: BaseViewHolder, item: RestaurantInvoices) {
        // Both dates go through formatDay, so a missing date shows as nothing on its side of the
        // dash.
        holder.setText(R.id.invoicePeriod, DateFormatter.formatDay(item.fromDate) + " - " + DateFormatter.formatDay(item.toDate))
        // Shows the same file a tap would open, or nothing when there is none.
        holder.setText(R.id.invoiceFile, invoiceFile(item) ?: "")
    }
}
