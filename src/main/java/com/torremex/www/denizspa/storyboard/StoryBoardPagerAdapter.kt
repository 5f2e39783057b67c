/*
 * Gives the pager fragments that were built in advance, in the order they were added. The page
 * count is the size of the list.
 */
package com.torremex.www.denizspa.storyboard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class StoryBoardPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    private val mFragmentList = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Call this before the adapter is attached to the pager, because getCount reads this list.
     */
    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment)
    }
}
