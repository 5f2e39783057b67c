/*
 * Shows one storyboard page. newInstance packs the caption and image resource id into the
 * fragment's arguments, and onCreateView reads them back to fill the text and image views. Because
 * the data lives in arguments, it stays available when the system recreates the fragment.
 */
package com.torremex.www.denizspa.storyboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torremex.www.denizspa.R
import com.squareup.picasso.Picasso

class StoryBoardFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_story_board, container, false)

        // The keys must match those used in newInstance. The !! throws if the fragment was created
        // without newInstance.
        val text = arguments!!.getString("text")
        val image = arguments!!.getInt("image")

        val sText = view.findViewById<View>(R.id.storyBoardText) as TextView
        val sImage = view.findViewById<View>(R.id.storyBoardImage) as ImageView

        sText.text = text
        Picasso.get().load(image).into(sImage)

        return view
    }


    companion object {

        fun newInstance(text: String, image: Int): StoryBoardFragment {
            val fragment = StoryBoardFragment()
            // The 1 is only the initial capacity; the Bundle grows to hold both entries.
            val args = Bundle(1)
            args.putString("text", text)
            args.putInt("image", image)
            fragment.arguments = args
            return fragment
        }
    }
}
