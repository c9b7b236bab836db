/*
 * initData wires the login button to startSignIn, and initViews enables that same button.
 * startSignIn builds a FirebaseUI sign-in intent and launches it through the host activity rather
 * than the fragment.
 */
package com.calnevan.restaurant.auth

import android.os.Bundle
import android.view.View
import com.calnevan.restaurant.R
import com.calnevan.restaurant.base.BaseFragment
import com.firebase.ui.auth.AuthUI

/**
 * The sign-in screen shown while no one is signed in. Its button starts the sign-in flow from the
 * activity, so the activity gets the result under request code 123.
 */
class LoginFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_login

    override fun initData(savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.loginButton).setOnClickListener { startSignIn() }
    }

    override fun initViews() {
        requireView().findViewById<View>(R.id.loginButton).isEnabled = true
    }

    private fun startSignIn() {
        val intent = AuthUI.getInstance().createSignInIntentBuilder()
            .setAvailableProviders(listOf(AuthUI.IdpConfig.EmailBuilder().build()))
            .build()
        requireActivity().startActivityForResult(intent, SIGN_IN_REQUEST)
    }

    companion object {
        const val SIGN_IN_REQUEST = 123
    }
}
