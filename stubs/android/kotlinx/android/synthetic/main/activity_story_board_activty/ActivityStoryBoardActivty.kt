/*
 * Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin (made for
 * Gradle, not run by this Maven build) generates for the layout activity_story_board_activty.
 */
package kotlinx.android.synthetic.main.activity_story_board_activty

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.torremex.www.denizspa.R

val Activity.storyBack: ImageView get() = findViewById<ImageView>(R.id.storyBack)!!
val Activity.Next: Button get() = findViewById<Button>(R.id.Next)!!
val Activity.Previoes: Button get() = findViewById<Button>(R.id.Previoes)!!
val Activity.GoToApp: Button get() = findViewById<Button>(R.id.GoToApp)!!
val Activity.storyBoardSlider: ViewPager get() = findViewById<ViewPager>(R.id.storyBoardSlider)!!
val Activity.pageIndicatorView: PageIndicatorView get() = findViewById<PageIndicatorView>(R.id.pageIndicatorView)!!
