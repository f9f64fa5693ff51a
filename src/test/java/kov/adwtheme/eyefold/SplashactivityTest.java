/*
 * Robolectric tests of splashactivity, the launch screen, checking which intent, broadcast, dialog
 * or finish each button and menu item produces. Static helpers install a fake package with a
 * version name into the shadow package manager and launch the activity as the launcher would. They
 * then read started intents from the shadow application one at a time. Start and WallpaperTest
 * reuse install, start, nextStarted and pickMenuItem. Every test installs its launchers before
 * calling start, because the startup dialog and the theme buttons depend on what is installed.
 */
package kov.adwtheme.eyefold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashactivityTest {
    private static final String PACKAGE = "kov.adwtheme.eyefold";

    /**
     * The PackageInfo carries only a name and a versionName; the startup test shows a null
     * versionName counts as not installed, so callers pass a version to make a launcher present.
     */
    static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static splashactivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start and resume, so any startup dialog
        // already exists when this returns.
        return Robolectric.buildActivity(splashactivity.class, launch).setup().get();
    }

    static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one; it
        // gives null once none is left, which tapForDialog asserts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks the options menu item of that title, as the window does: menu created, then selected. */
    static boolean pickMenuItem(Activity activity, String title) {
        // The RoboMenu is filled by the activity's own onCreateOptionsMenu, and selection goes
        // through onMenuItemSelected with FEATURE_OPTIONS_PANEL, so it reaches the activity's item
        // handling as a real tap would. Returns false when no title matches, otherwise whatever
        // the activity returns.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
        }
        return false;
    }

    private static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click queued on the main looper, such as the dismiss and the button's
        // listener, so its effects are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For a theme button whose launcher is missing: asserts the click showed a dialog with this
     * title, started nothing and did not finish, then returns the dialog for a button tap.
     */
    private static AlertDialog tapForDialog(splashactivity activity, int id, String title) {
        activity.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle());
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
        return dialog;
    }

    private static void assertMarket(String packageName) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The next started intent must view the store details page for packageName.
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }

    @Test
    public void menuShowsItsEightControls() {
        // Five buttons are checked by their text; the three theme buttons only for having a click
        // listener.
        splashactivity activity = start();
        String[] texts = {"Get Pro", "Find Apps", "Twitter", "Website", "Wallpapers"};
        int[] buttons = {R.id.get_pro, R.id.find_apps, R.id.twitter, R.id.website, R.id.wallpapers};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(texts[i], ((Button) activity.findViewById(buttons[i])).getText().toString());
        }
        for (int id : new int[] {R.id.set_theme_adw, R.id.set_theme_apex, R.id.set_theme_go}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void adwWithTheExVersionStartsAChooserOverSetTheme() {
        // With only org.adwfreak.launcher installed, the SET_THEME intent is wrapped in a chooser
        // whose EXTRA_INTENT carries this package as the theme name; then a toast, then finish.
        install("org.adwfreak.launcher", "1.0");
        splashactivity activity = start();
        activity.findViewById(R.id.set_theme_adw).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.adw.launcher.SET_THEME", inner.getAction());
        assertEquals(PACKAGE, inner.getStringExtra("org.adw.launcher.theme.NAME"));
        assertEquals("Press apply theme to finalize!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adwWithoutTheExVersionAsksForItAndItsButtonsOpenTheMarketOrExit() {
        // With only org.adw.launcher installed, the same button asks instead. The dialog is
        // reopened before each button because every tap closes it: positive opens the store for
        // org.adwfreak.launcher, neutral for org.adw.launcher, and negative finishes.
        install("org.adw.launcher", "1.0");
        splashactivity activity = start();
        String title = "ADW LAUNCHER REQUIRED";
        tap(tapForDialog(activity, R.id.set_theme_adw, title), DialogInterface.BUTTON_POSITIVE);
        assertMarket("org.adwfreak.launcher");
        tap(tapForDialog(activity, R.id.set_theme_adw, title), DialogInterface.BUTTON_NEUTRAL);
        assertMarket("org.adw.launcher");
        tap(tapForDialog(activity, R.id.set_theme_adw, title), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apexInstalledGetsSetThemeInANewTask() {
        install("com.anddoes.launcher", "2.0");
        splashactivity activity = start();
        activity.findViewById(R.id.set_theme_apex).performClick();
        Intent intent = nextStarted();
        assertEquals(splashactivity.ACTION_SET_THEME, intent.getAction());
        assertEquals(PACKAGE, intent.getStringExtra(splashactivity.EXTRA_PACKAGE_NAME));
        // The flag is tested by bit mask, so other flags on the intent do not fail the check.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Press apply to finalize!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apexMissingAsksForItAndItsButtonsOpenTheMarketOrExit() {
        // Nothing is installed, so the button shows the dialog; only its positive and negative
        // buttons are exercised.
        splashactivity activity = start();
        String title = "APEX LAUNCHER REQUIRED";
        tap(tapForDialog(activity, R.id.set_theme_apex, title), DialogInterface.BUTTON_POSITIVE);
        assertMarket("com.anddoes.launcher");
        tap(tapForDialog(activity, R.id.set_theme_apex, title), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goInstalledGetsTheMyThemeBroadcast() {
        install("com.gau.go.launcherex", "3.0");
        splashactivity activity = start();
        activity.findViewById(R.id.set_theme_go).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Reads the first broadcast the application recorded, which must be the one this click
        // sent.
        Intent broadcast = app.getBroadcastIntents().get(0);
        assertEquals(splashactivity.ACTION_MYTHEME, broadcast.getAction());
        assertEquals(1, broadcast.getIntExtra("type", 0));
        assertEquals(PACKAGE, broadcast.getStringExtra("pkgname"));
        assertEquals("Theme applied to Go launcher!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goMissingAsksForIt() {
        splashactivity activity = start();
        // Only the positive button is checked here; it must open the store page for
        // com.gau.go.launcherex.
        tap(tapForDialog(activity, R.id.set_theme_go, "GO LAUNCHER REQUIRED"), DialogInterface.BUTTON_POSITIVE);
        assertMarket("com.gau.go.launcherex");
    }

    @Test
    public void linkButtonsViewTheirAddresses() {
        splashactivity activity = start();
        // ids and uris are parallel arrays; nextStarted consumes one intent per click, so each
        // click is matched against its own URI.
        int[] ids = {R.id.get_pro, R.id.find_apps, R.id.twitter, R.id.website};
        String[] uris = {"market://details?id=kov.adwtheme.thafold", "market://search?q=pub:exampledev",
                "http://twitter.com/exampledev", "http://www.developer.example/"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(uris[i], intent.getDataString());
        }
    }

    @Test
    public void wallpapersStartsTheWallpaperScreen() {
        start().findViewById(R.id.wallpapers).performClick();
        // The button must start the Wallpaper activity by explicit component, which WallpaperTest
        // and Start then build from that intent.
        assertEquals(new ComponentName(PACKAGE, PACKAGE + ".Wallpaper"), nextStarted().getComponent());
    }

    @Test
    public void menuExitFinishes() {
        splashactivity activity = start();
        assertTrue(pickMenuItem(activity, "Exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuHideIconRemovesTheLauncherIconOnlyOnRemove() {
        // An installed adw package means no startup dialog, so the latest dialog afterwards is the
        // one the menu item opens.
        install("org.adw.launcher", "1.0");
        splashactivity activity = start();
        PackageManager pm = activity.getPackageManager();
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".splashactivity");
        // The setting is recorded before any tap, so the negative path can be checked as unchanged
        // whatever the default is.
        int enabled = pm.getComponentEnabledSetting(launcher);

        assertTrue(pickMenuItem(activity, "Hide Icon"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("HIDE APP ICON", shadowOf(dialog).getTitle());
        tap(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(enabled, pm.getComponentEnabledSetting(launcher));
        assertFalse(activity.isFinishing());

        // A second pick opens a fresh dialog; its positive button must disable the launcher
        // component, show a toast and finish.
        pickMenuItem(activity, "Hide Icon");
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals("Icon will be removed. Exiting app!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startupAsksForAdwOnlyWhenNeitherAdwIsInstalled() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ADW LAUNCHER REQUIRED", shadowOf(dialog).getTitle());
        assertTrue(dialog.isShowing());
        // Clearing the shadow's record means the next check sees only dialogs from the next start.
        ShadowAlertDialog.reset();

        install("org.adw.launcher", null); // no versionName: counts as not installed
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.reset();

        // Either package alone suffices: first org.adw.launcher, then org.adwfreak.launcher with
        // org.adw.launcher removed, and neither start shows a dialog.
        install("org.adw.launcher", "1.0");
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        install("org.adwfreak.launcher", "1.0");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("org.adw.launcher");
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
