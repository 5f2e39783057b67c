/*
 * Shows a slider of five caption-and-image pages and then sends the user on to SignUp. onCreate
 * loads the background, fills list, builds the pager and indicator from list, then wires the
 * buttons. This order matters because setupViewPager reads list. A page-change listener keeps the
 * indicator and the button visibility in step with the current page. Both the final button and
 * Back start SignUp with CLEAR_TOP and finish this activity.
 */
package com.torremex.www.denizspa.storyboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.torremex.www.denizspa.R
import com.torremex.www.denizspa.SignUp
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_story_board_activty.*

class StoryBoardActivty : AppCompatActivity() {
    // Filled once by addStoryBoardData. Each entry becomes one pager page, in list order.
    val list: MutableList<StoryBoardModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_board_activty)
        Picasso.get().load(R.drawable.story_board_back).into(storyBack)

        // Must run before setupViewPager, which creates one fragment per entry and sets the
        // indicator count from list.size; in the other order the pager would have no pages.
        addStoryBoardData()
        setupViewPager()
        setEvents()
    }

    private fun setEvents() {
        Next.setOnClickListener {
            // ViewPager clamps the index to the valid page range, so pressing past either end
            // leaves the page unchanged.
            storyBoardSlider.setCurrentItem(storyBoardSlider.currentItem + 1, true)
        }

        Previoes.setOnClickListener {
            storyBoardSlider.setCurrentItem(storyBoardSlider.currentItem - 1, true)
        }

        GoToApp.setOnClickListener {
            val intent = Intent(this, SignUp::class.java)
            // If SignUp already exists in the task, the activities above it are cleared; finish
            // then also removes this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    private fun setupViewPager() {
        val adapter = StoryBoardPagerAdapter(supportFragmentManager)

        for (l in list) {
            adapter.addFragment(StoryBoardFragment.newInstance(l.text, l.image))
        }
        storyBoardSlider.adapter = adapter
        // The count matches the page count, which is 5 with the current data.
        pageIndicatorView.count = list.size

        storyBoardSlider.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Positions are zero-based, so with five entries 0 is the first page and 4 is the
            // last.
            override fun onPageSelected(position: Int) {
                pageIndicatorView.selection = position

                // On the first page only Previoes is changed; Next and GoToApp keep the visibility
                // they already had.
                if (position == 0) {
                    Previoes.visibility = View.GONE
                } else if (position == 4) {
                    // last page: only the button that leaves the story board is shown
                    Next.visibility = View.GONE
                    Previoes.visibility = View.GONE
                    GoToApp.visibility = View.VISIBLE
                } else {
                    Next.visibility = View.VISIBLE
                    Previoes.visibility = View.VISIBLE
                    GoToApp.visibility = View.GONE
                }
            }
        })
    }

    // The order of these adds sets the page order.
    fun addStoryBoardData() {
        list.add(StoryBoardModel(resources.getString(R.string.storyBoard1_st), R.mipmap.s_b_1))
        list.add(StoryBoardModel(resources.getString(R.string.storyBoard2_st), R.mipmap.s_b_2))
        list.add(StoryBoardModel(resources.getString(R.string.storyBoard3_st), R.mipmap.s_b_3))
        list.add(StoryBoardModel(resources.getString(R.string.storyBoard4_st), R.mipmap.s_b_4))
        list.add(StoryBoardModel(resources.getString(R.string.storyBoard5_st), R.mipmap.s_b_5))
    }

    // Back does not step to the previous page; it leaves the slider the same way GoToApp does.
    override fun onBackPressed() {
        val intent = Intent(this, SignUp::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()

    }
}
