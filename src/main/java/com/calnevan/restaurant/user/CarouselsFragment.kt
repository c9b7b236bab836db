/*
 * Shows a list of banners through a child ImagesPageFragment: assigning items passes each banner's
 * i18nImage to the child, and selecting a page opens that banner's i18nUrl in a WebViewFragment
 * through MainActivity. The child is looked up in onViewCreated, so items can be assigned only
 * after that has run.
 */
package com.calnevan.restaurant.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calnevan.restaurant.MainActivity
import com.calnevan.restaurant.R
import com.calnevan.restaurant.common.fragment.ImagesPageFragment
import com.calnevan.restaurant.common.fragment.WebViewFragment
import com.calnevan.restaurant.model.Banner

class CarouselsFragment : Fragment() {

    /**
     * Page i of the pager matches items[i] because the image paths are mapped in list order. The
     * setter dereferences imagesFragment with !!, so it needs onViewCreated to have found the
     * child first.
     */
    var items: List<Banner> = emptyList()
        set(value) {
            field = value
            imagesFragment!!.setImagePaths(value.map { i -> i.i18nImage })
        }

    private var imagesFragment: ImagesPageFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_carousels, container, false)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        imagesFragment = childFragmentManager.findFragmentById(R.id.images_fragment) as ImagesPageFragment

        // Tapping a banner with a link opens it in a web view
        imagesFragment!!.setPageSelectedListener { i ->
            val banner = items[i]
            banner.i18nUrl?.let { url ->
                val fragment = WebViewFragment.newInstance(url, banner.i18nTitle)
                (activity as? MainActivity)?.showFragment(fragment)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
