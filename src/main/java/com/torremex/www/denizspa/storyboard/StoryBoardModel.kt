/*
 * Holds one page's caption and its image resource id.
 */
package com.torremex.www.denizspa.storyboard

class StoryBoardModel(var text: String, var image: Int)
