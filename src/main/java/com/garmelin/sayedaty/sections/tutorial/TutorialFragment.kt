/*
 * Shows one tutorial page made of an image, a title and a subtitle, all read from the fragment's
 * arguments. newInstance packs them into a Bundle under the keys image, title and subtitle, and
 * onViewCreated reads the same keys back, so the two must change together.
 */
package com.garmelin.sayedaty.sections.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.fragment.app.Fragment

import com.garmelin.sayedaty.R
import com.garmelin.sayedaty.utils.ImageLoader

class TutorialFragment : Fragment() {
    override fun onCreateView(
        @NonNull inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tutorial_fragment, container, false)
    }

    override fun onViewCreated(@NonNull view: View, @Nullable savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new loader is built for each view from the fragment's context.
        val imageLoader = ImageLoader(context)

        // Without arguments the image id is 0 and the title and subtitle are null, which leaves
        // both text views empty.
        val resImageId = if (arguments != null) arguments!!.getInt("image", 0) else 0
        val title = arguments?.getString("title")
        val subtitle = arguments?.getString("subtitle")

        val ivImage = view.findViewById<ImageView>(R.id.ivImage)
        val tvTitle: TextView = view.findViewById(R.id.tvtitle)
        val tvSubtitle: TextView = view.findViewById(R.id.tvSubtitle)


        imageLoader.loadImageWithoutCrop(resImageId, ivImage)
        tvTitle.text = title
        tvSubtitle.text = subtitle
    }

    companion object {
        /**
         * Passing the data through arguments lets the page keep its content when the
         * FragmentManager recreates it with the no-argument constructor.
         */
        fun newInstance(imageResId: Int, title: String, subtitle: String): TutorialFragment {
            val f = TutorialFragment()
            val args = Bundle()
            args.putInt("image", imageResId)
            args.putString("title", title)
            args.putString("subtitle", subtitle)
            f.arguments = args
            return f
        }
    }
}
