/*
 * Base for screens built as fragments: onCreateView inflates the layout named by getLayoutId and
 * keeps its root, which the loading overlay calls and the progress dialog then use. After the view
 * exists, onViewCreated hides the keyboard and then calls initData and initViews in that order.
 * onResume passes through a one-shot gate that calls onStarted. The host activity stored in
 * onAttach is shared by the keyboard, dialog and lifecycle code. The progress dialog is released
 * in onDestroy, and viewCache is emptied in onDestroyView.
 */
package com.calnevan.restaurant.base

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.calnevan.restaurant.R
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.view.hideOverlay
import com.calnevan.restaurant.common.view.showOverlay
import com.calnevan.restaurant.util.KeyboardUtils
import com.calnevan.restaurant.weight.ProgressDialog

abstract class BaseFragment : Fragment() {
    /**
     * Assigned in onAttach; reading it earlier throws UninitializedPropertyAccessException, so
     * showProgressDialog and hideKeyboard need an attached fragment.
     */
    lateinit var mActivity: AppCompatActivity
    private var rootView: ViewGroup? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Cleared after the first dispatch and never set back, so onStarted runs at most once per
     * fragment instance.
     */
    private var pendingFirstStart = true
    /**
     * Emptied in onDestroyView, so entries last no longer than one view hierarchy.
     */
    val viewCache = mutableMapOf<Int, View>()

    /** The activity that hosts this fragment, known from onAttach on. */
    val hostActivity: AppCompatActivity
        get() = mActivity

    abstract fun getLayoutId(): Int
    abstract fun initData(savedInstanceState: Bundle?)
    abstract fun initViews()

    /** 可重写的 START 生命周期回调 */
    open fun onStarted() { /* no-op */
    }

    /** 只在有页面真正可见（STARTED）时触发一次 onStarted() */
    @Suppress("SENSELESS_COMPARISON")
    private fun dispatchStartOnce() {
        // Both conditions must hold; a resume seen at any other lifecycle state leaves the flag
        // set, so a later onResume can still fire onStarted.
        if (lifecycle.currentState == Lifecycle.State.STARTED && pendingFirstStart) {
            onStarted()
            pendingFirstStart = false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // cast requires the layout's root element to be a ViewGroup.
        rootView = inflater.inflate(getLayoutId(), container, false) as ViewGroup
        return rootView
    }

    override fun onResume() {
        super.onResume()
        dispatchStartOnce()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideKeyboard()
        // initData runs before initViews, so view setup can rely on whatever initData prepared
        // from savedInstanceState.
        initData(savedInstanceState)
        initViews()
    }

    /**
     * 显示loading view
     */
    fun showLoadingView() {
        // The safe call makes this do nothing before onCreateView has inflated a root.
        rootView?.showOverlay()
    }

    /**
     * 隐藏loading view
     */
    fun hideLoadingView() {
        rootView?.hideOverlay()
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(mActivity)
    }

    /**
     * 显示弹Toast
     *
     * @param msg
     */
    fun showToast(msg: String?) {
        // Returns without a toast once the fragment is detached and has no context.
        if (context == null)
            return
        // A null or empty message falls back to the errorMessage string, so the user never sees an
        // empty toast; showMessageToast behaves the same way.
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(context, StringResources.getString(R.string.errorMessage), Toast.LENGTH_SHORT)
                .show()
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun showMessageToast(msg: String?) {
        if (context == null)
            return
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(context, StringResources.getString(R.string.errorMessage), Toast.LENGTH_SHORT)
                .show()
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示progressDialog
     */
    fun showProgressDialog() {
        // The dialog is built once and reused on later calls; nothing is created or shown while
        // the activity is finishing.
        if (progressDialog == null && !mActivity.isFinishing) {
            progressDialog = ProgressDialog(mActivity)
        }
        if (!mActivity.isFinishing) {
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
        }

    }

    /**
     * 关闭progressDialog
     */
    fun dismissProgressDialog() {
        // Does nothing if showProgressDialog never created a dialog.
        progressDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            progressDialog?.dismiss()
            // Dropping the reference makes the next showProgressDialog build a fresh dialog.
            progressDialog = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Open so subclasses can clear more; an override that skips super leaves the map filled.
     */
    open fun clearViewCache() {
        viewCache.clear()
    }
}
