/*
 * Landing screen that wires three floating buttons to open social pages in a Custom Tab, starts a
 * categories request through ApiServiceManager, and runs an image slider. Everything happens in
 * onViewCreated and relies on requireView(), so it only works after onCreateView has inflated
 * fragment_home. The categories result is delivered to onCategoriesReceived, which currently
 * leaves it unused. launchPage needs an attached Context to build the tab and reports launch
 * failures with a toast.
 */
package me.brivolio.toniguy.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.daimajia.slider.library.Animations.DescriptionAnimation
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.TextSliderView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import me.brivolio.toniguy.R
import me.brivolio.toniguy.adapter.viewdata.CategoryData
import me.brivolio.toniguy.api.ApiServiceManager

class HomeFragment : Fragment() {

    /**
     * Passed to the slider's setDuration as the interval between slides, in milliseconds (2,000 =
     * two seconds).
     */
    private val SLIDE_AWAIT_DURATION: Long = 2_000

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // set listeners
        requireView().findViewById<FloatingActionButton>(R.id.fabFacebook).setOnClickListener {
            launchPage("https://www.facebook.com/example-salon/")
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabInstagram).setOnClickListener {
            launchPage("https://www.instagram.com/example_salon/")
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabYoutube).setOnClickListener {
            launchPage("https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID?app=desktop")
        }
        loadServicesBeforeHand()
        // run slider
        runAnimation()
    }

    /**
     * Asks for categories as soon as the view exists; the reply arrives later through the function
     * reference.
     */
    private fun loadServicesBeforeHand() = ApiServiceManager.getCategories(::onCategoriesReceived)

    private fun onCategoriesReceived(items: List<CategoryData>?, message: String, code: Int) {
    }

    private fun runAnimation() {
        // Each bundled drawable becomes its own TextSliderView, scaled with Fit so the whole image
        // shows inside the slide.
        for (resource in arrayListOf(R.drawable.boy, R.drawable.girl)) {
            val textItem = TextSliderView(context)
            textItem.image(resource).setScaleType(BaseSliderView.ScaleType.Fit)
            requireView().findViewById<SliderLayout>(R.id.slide_image_container).addSlider(textItem)
        }
        // Settings are applied after both slides are added: a stacking page transition, the
        // description animation, the two-second cycle and a hidden page indicator.
        requireView().findViewById<SliderLayout>(R.id.slide_image_container).apply {
            setPresetTransformer(SliderLayout.Transformer.Stack)
            setCustomAnimation(DescriptionAnimation())
            setDuration(SLIDE_AWAIT_DURATION)
            setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible)
        }
    }

    private fun launchPage(url: String) {
        val builder = CustomTabsIntent.Builder()
        // Uses the app's primary colour for the tab toolbar; throws NullPointerException if the
        // fragment is detached before the intent is built.
        val customIntent = builder
            .setToolbarColor(ContextCompat.getColor(context ?: throw NullPointerException(), R.color.colorPrimary))
            .setShowTitle(false)
            .build()
        try {
            customIntent.launchUrl(context, Uri.parse(url))
        } catch (e: Exception) {
            // If the fragment lost its Context there is nowhere to show a toast, so the error is
            // dropped; otherwise the user sees a short message.
            if (context == null) {
                return
            } else {
                Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
