/*
 * Follows the wallpapers button from the launch screen into Wallpaper, built from the intent that
 * button started. It checks that the gallery lists six wallpapers, that selecting index 2 previews
 * wall_monster, and that tapping set applies only that drawable and finishes.
 */
package kov.adwtheme.eyefold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Test
    public void wallpapersTapLeadsToSettingTheSelectedWallpaper() {
        SplashactivityTest.start().findViewById(R.id.wallpapers).performClick();
        Wallpaper screen = Robolectric.buildActivity(Wallpaper.class, SplashactivityTest.nextStarted()).setup().get();
        Gallery gallery = screen.findViewById(R.id.gallery);
        assertEquals(6, gallery.getCount());

        gallery.setSelection(2);
        // setSelection queues the selection callback; idling the main looper delivers
        // onItemSelected before the preview is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView large = screen.findViewById(R.id.wallpaper_image);
        assertEquals(R.drawable.wall_monster, shadowOf(large.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.set).performClick();
        WallpaperManager manager = WallpaperManager.getInstance(screen);
        assertTrue(manager.hasResourceWallpaper(R.drawable.wall_monster));
        // A different wallpaper must not count as set, so the check holds for the selected
        // drawable only.
        assertFalse(manager.hasResourceWallpaper(R.drawable.wall_drops));
        assertTrue(screen.isFinishing());
    }
}
