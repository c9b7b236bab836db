/*
 * Builds the restaurant settings screen. onViewCreated looks up the views, wires each row to an
 * activity, dialog or fragment, and starts a carousel listener that feeds the child
 * CarouselsFragment. When the fragment is shown again, it fetches the restaurant, pushes it into
 * the activity-scoped InvoicesViewModel and binds it to the name, the closed switch and the row
 * visibility. The fragment stays the chat listener from onCreate to onDestroy, which outlasts its
 * view, so the unread badge update checks for a view first. The carousel registration lives only
 * as long as the view and is removed in onDestroyView.
 */
package com.calnevan.restaurant.user

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.calnevan.restaurant.MainActivity
import com.calnevan.restaurant.R
import com.calnevan.restaurant.ViewIds
import com.calnevan.restaurant.common.FcmTokenManager
import com.calnevan.restaurant.common.PushTokenManager
import com.calnevan.restaurant.common.StringResources
import com.calnevan.restaurant.common.UserPreferences
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.common.getAppVersionName
import com.calnevan.restaurant.common.ToastExtensionsKt.showErrorToast
import com.calnevan.restaurant.common.ToastExtensionsKt.showToast
import com.calnevan.restaurant.common.startActivityNoExtras
import com.calnevan.restaurant.common.support.FreshchatHelper
import com.calnevan.restaurant.model.InvoicesViewModel
import com.calnevan.restaurant.model.Restaurant
import com.calnevan.restaurant.user.invoices.InvoicesActivity
import com.calnevan.restaurant.user.menu.MenuActivity
import com.calnevan.restaurant.user.sunmiprint.PrintSettingActivity
import com.calnevan.restaurant.user.time.BeepSettingActivity
import com.calnevan.restaurant.user.time.TimeForPreparingFragment
import com.calnevan.restaurant.weight.CustomToolBar
import com.calnevan.restaurant.weight.ProgressDialog
import com.google.firebase.firestore.ListenerRegistration

class UserFragment : Fragment(), FreshchatHelper.ChatListener {

    /**
     * Obtained from the host activity's ViewModelProviders scope in onViewCreated and dereferenced
     * with !! afterwards, so refreshRestaurant and the switch callbacks rely on onViewCreated
     * having run.
     */
    private var viewModel: InvoicesViewModel? = null

    /**
     * Created lazily on the first showProgress and reused by later calls.
     */
    private var progressDialog: ProgressDialog? = null

    private var carouselsFragment: CarouselsFragment? = null
    /**
     * Handle for the carousel listener started in onViewCreated. Removing it in onDestroyView
     * stops updates from reaching carouselsFragment once the view is gone.
     */
    private var carouselsRegistration: ListenerRegistration? = null
    private var printSettingLayout: LinearLayout? = null
    private var selectLanguageButton: View? = null
    private var selectLanguageView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FreshchatHelper.getInstance().setListener(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        FreshchatHelper.getInstance().setListener(null);
    }

    override fun onDestroyView() {
        super.onDestroyView()
        carouselsRegistration?.remove()
    }

    /**
     * Refetches the restaurant each time the fragment goes from hidden to shown. Hiding it does
     * nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshRestaurant()
        }
    }

    /**
     *  init UI
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CustomToolBar>(ViewIds.toolbar).setTitleText(getString(R.string.restaurant), true)
        printSettingLayout = requireView().findViewById<LinearLayout>(ViewIds.print_setting_layout)
        selectLanguageButton = requireView().findViewById<FrameLayout>(ViewIds.select_language_button)
        selectLanguageView=  requireView().findViewById<TextView>(ViewIds.select_language_view)
        // Must run after selectLanguageButton and selectLanguageView are found, since
        // setupLanguageSelector dereferences both with !!.
        setupLanguageSelector()
        printSettingLayout?.setOnClickListener {
            val ref = requireActivity()
           ref.startActivityNoExtras(PrintSettingActivity::class.java)
        }

        requireView().findViewById<Button>(ViewIds.logout_button).setOnClickListener {
            val ref = requireContext()
            val builder = AlertDialog.Builder(ref)
            builder.setMessage(StringResources.getString(R.string.logoutAlert))
            builder.setPositiveButton(R.string.logout) { v, i ->
                this.logout()
            }

            builder.setNegativeButton(R.string.cancel, null)
            builder.show()
        }

        // Any exception from starting the viewer, such as no app handling ACTION_VIEW, is caught,
        // and nothing is shown.
        requireView().findViewById<FrameLayout>(ViewIds.privacy_policy_button).setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://firebasestorage.googleapis.com/v0/b/sample-project.example/o/common%2Frestauarnt_privacy_policy.html?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
                startActivity(intent);
            } catch (exception: Exception) {
            }
        }

        requireView().findViewById<FrameLayout>(ViewIds.menu_button).setOnClickListener {
            // Without a cached restaurant in AppSession, this shows an error toast and opens
            // nothing. Otherwise MenuActivity receives the id under the restaurantId extra.
            val restaurant = AppSession.default.restaurant ?: return@setOnClickListener showToast(this, StringResources.getString(R.string.errorMessage))
            val ref = requireActivity()
            val intent = Intent(ref, MenuActivity::class.java)
            intent.putExtra("restaurantId", restaurant.id)
            ref.startActivity(intent)
        }

        // Throws if the fragment has no activity at this point.
        this.viewModel = activity?.let { ViewModelProviders.of(it).get(InvoicesViewModel::class.java) }
            ?: throw Exception("Invalid Activity")

        this.carouselsFragment = childFragmentManager.findFragmentById(R.id.carousels_fragment) as CarouselsFragment
        // A null list from the listener clears the carousel by assigning an empty list. The
        // child's items setter relies on the child's own onViewCreated having run.
        this.carouselsRegistration = AppSession.default.observeCarousels { i, _ -> this.carouselsFragment!!.items = i ?: emptyList() }

        requireView().findViewById<FrameLayout>(ViewIds.preparing_time_button).setOnClickListener {
            // Added over the activity's R.id.rootView with a back-stack entry, so Back removes it
            // and returns to this screen.
            val fragment = TimeForPreparingFragment();
            val transaction = activity!!.supportFragmentManager.beginTransaction()
            transaction.add(R.id.rootView, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
        }

        requireView().findViewById<FrameLayout>(ViewIds.beep_setting_button).setOnClickListener {
            requireActivity().startActivityNoExtras(BeepSettingActivity::class.java)
        }

        requireView().findViewById<LinearLayout>(ViewIds.invoices_layout).setOnClickListener {
            requireActivity().startActivityNoExtras(InvoicesActivity::class.java)
        }

        view.findViewById<ConstraintLayout>(ViewIds.chat_layout).setOnClickListener {
            FreshchatHelper.getInstance().showConversations(requireContext());
            // Hides the badge as soon as the chat opens, before any new unread count arrives.
            view.findViewById<View>(ViewIds.unread_badge)?.visibility = View.GONE
        }
        requireView().findViewById<TextView>(ViewIds.version_text).text = getAppVersionName(context)
        // Sets the badge once when the view is created. Later updates arrive when FreshchatHelper
        // calls onMessageReceived.
        onMessageReceived();

    }

    /**
     * On success, the view model update and the push and FCM token requests run whether or not the
     * view still exists. Only the view binding is guarded.
     */
    fun refreshRestaurant() {
        // Failures are ignored and the screen keeps its previous values. The views are bound only
        // if the view still exists when the fetch completes.
        AppSession.default.fetchRestaurant().subscribe({ restaurant ->
            viewModel!!.data(restaurant)
            if (view != null) {
                bindRestaurant(restaurant)
                updateOwnerVisibility()
                updateGroceryVisibility(restaurant)
            }
            context?.let { PushTokenManager.register(it) }
            FcmTokenManager.requestFcmToken()
        }, {})
    }

    /**
     * bind & events
     */
    private fun bindRestaurant(restaurant: Restaurant) {
        requireView().findViewById<TextView>(ViewIds.restaurant_name_text).text = restaurant.i18nName

        val closedSwitch = requireView().findViewById<SwitchCompat>(ViewIds.closed_switch)
        // The switch means closed, so it is checked when isOpen is false.
        closedSwitch.isChecked = !restaurant.isOpen
        closedSwitch.setOnClickListener {
            showProgress()
            // The switch has already toggled when the click listener runs, so the requested open
            // value is the negation of its new checked state. For example, an open restaurant
            // shows unchecked, a tap checks it, and false is sent.
            AppSession.default.setRestaurantOpen(restaurant, !requireView().findViewById<SwitchCompat>(ViewIds.closed_switch).isChecked).subscribe(
                {
                    // Both callbacks set the switch from restaurant.isOpen again rather than
                    // keeping the tapped state. They use view? and context? because the request
                    // can finish after the view is destroyed.
                    view?.findViewById<SwitchCompat>(ViewIds.closed_switch)?.isChecked = !restaurant.isOpen
                    viewModel!!.data(restaurant)
                    context?.let { showToast(it, StringResources.getString(R.string.updateSuccessfully)) }
                    hideProgress()
                },
                {
                    context?.let { showErrorToast(it) }
                    view?.findViewById<SwitchCompat>(ViewIds.closed_switch)?.isChecked = !restaurant.isOpen
                    hideProgress()
                }
            )
        }
    }

    /**
     * logout
     */
    private fun logout() {
        // Assumes the host is MainActivity. An exception from startSignOut is reported with an
        // error toast instead of propagating.
        val activity = activity as MainActivity
        try {
            activity.startSignOut()
        } catch (e: Exception) {
            showErrorToast(activity)
        }
    }

    private fun setupLanguageSelector() {
        val context = context
        if (context != null) {
            // With no stored language, the label keeps its layout text. Any stored value other
            // than zh shows the second label.
            val language = UserPreferences(context).getSelectedLanguage()
            if (language != null) {
                if ("zh" == language) {
                    selectLanguageView!!.text = "中文"
                } else {
                    selectLanguageView!!.text = "French"
                }
            }
        }
        selectLanguageButton!!.setOnClickListener {
            activity?.let { activity -> showLanguageDialog(activity) }
        }
    }

    /**
     *  show language dialog
     */
    private fun showLanguageDialog(activity: Activity) {
        val languages = arrayOf("中文", "French")
        val builder = AlertDialog.Builder(activity)
        // Index 0 stores zh and any other index stores fr. The toast only confirms the choice; the
        // code here refreshes just the label, on dismiss.
        builder.setItems(languages) { dialog: DialogInterface?, which: Int ->
            if (which == 0) {
                UserPreferences(activity).setSelectedLanguage("zh")

                showToast(activity, "语言已更换，重启App后生效")
            } else {
                UserPreferences(activity).setSelectedLanguage("fr")
                showToast(activity,"La langue a été changée, vous devez relancer l'application")
            }
        }
       // Any dismissal, including after a pick, reruns setupLanguageSelector so the label shows
       // the stored choice. This also sets the button listener again.
       builder.setOnDismissListener { dialog -> setupLanguageSelector() }
        builder.show()
    }


    /**
     * show / hide progress
     */
    fun showProgress() {
        val activity = activity
        // Skipped while the activity is missing or finishing, so no dialog is attached to a
        // closing window.
        if (activity != null && !activity.isFinishing) {
            if (null == progressDialog) {
                progressDialog = ProgressDialog(activity)
            }
            if (progressDialog != null) {
                progressDialog?.setCanceledOnTouchOutside(false)
                progressDialog?.show()
            }

        }
    }

    /**
     * Does nothing if showProgress never created a dialog.
     */
    fun hideProgress() {
        progressDialog?.dismiss()
    }

    /**
     * update visibility
     */
    private fun updateOwnerVisibility() {
        // The invoices row appears only when AppSession reports isOwner.
        requireView().findViewById<LinearLayout>(ViewIds.invoices_layout).visibility = if (AppSession.default.isOwner) View.VISIBLE; else View.GONE
    }

    private fun updateGroceryVisibility(restaurant: Restaurant) {
        // The match is case-sensitive: only a type exactly equal to Grocery hides the row.
        requireView().findViewById<FrameLayout>(ViewIds.non_grocery_layout).visibility = if ("Grocery" == restaurant.type) View.GONE; else View.VISIBLE
    }

    /**
     * Runs from onViewCreated and from FreshchatHelper. FreshchatHelper can call it while no view
     * exists, because the listener stays registered until onDestroy. A count of 0 hides the badge
     * and a count of 3 shows it.
     */
    override fun onMessageReceived() {
        view?.let {
            // Waits 1000 ms before asking for the unread count, and only if a view exists. The
            // delayed block does nothing if the fragment is detached by then.
            it.postDelayed({
                val context = context ?: return@postDelayed
                FreshchatHelper.getInstance().getUnreadCount(context) { unreadCount ->
                    // check unreadCount and update visibility of notice flag
                    view?.findViewById<View>(ViewIds.unread_badge)?.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
                }
            }, 1000)
        }

    }

}
