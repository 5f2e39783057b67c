package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torremex.www.denizspa.storyboard.StoryBoardActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void firstLaunchOpensTheStoryBoard() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StoryBoardActivty.class.getName(), next.getComponent().getClassName());
    }
}
