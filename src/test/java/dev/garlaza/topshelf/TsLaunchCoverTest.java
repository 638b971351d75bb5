/*
 * Checks the launch cover: a view that TsLaunchCover adds over Unity's surface inside the
 * surface's parent and removes on hide or when a safety timer runs out. Each test finds that
 * parent through the resource id "unitySurfaceView", so it can count children and inspect the
 * cover, which is the second child.
 */
package dev.garlaza.topshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TsLaunchCoverTest {
    private Activity game;
    private ViewGroup player;

    @Before public void start() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The id is looked up by name at run time.
        int id = game.getResources().getIdentifier("unitySurfaceView", "id", game.getPackageName());
        player = (ViewGroup) game.findViewById(id).getParent();
    }

    @Test public void theCoverShowsTheSplashOverTheSurfaceUntilHidden() {
        TsLaunchCover.show(game);
        // A second show adds no second cover: the parent holds only the surface and one cover.
        TsLaunchCover.show(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TsLaunchCover.isUp());
        assertEquals(2, player.getChildCount());
        View cover = player.getChildAt(1);
        // The background layers a solid color under a bitmap; the asserts check both colors.
        LayerDrawable layers = (LayerDrawable) cover.getBackground();
        assertEquals(0xFF14213D, ((ColorDrawable) layers.getDrawable(0)).getColor());
        assertEquals(0xFFFF7A1A, ((BitmapDrawable) layers.getDrawable(1)).getBitmap().getPixel(0, 0));

        TsLaunchCover.hide(game);
        assertFalse(TsLaunchCover.isUp());
        // hide removes the cover at once, with no looper idle needed.
        assertEquals(1, player.getChildCount());
    }

    @Test public void theSafetyTimerRemovesTheCover() {
        TsLaunchCover.show(game);
        // On the looper clock the cover is still up at 19 seconds and gone by 20, so the timer
        // fires in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(TsLaunchCover.isUp());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(TsLaunchCover.isUp());
        assertNull(player.getChildAt(1));
    }
}
