/*
 * Drives the app like a user from system properties and prints each screen, dialog, started
 * intent, broadcast and toast that results. Open screens form a stack; each tap goes to the top
 * one, after which the main looper is idled and report prints only what changed since the last
 * report. Counters and the last shown dialog keep anything from printing twice. Started intents
 * naming this app's activities are built into new screens and pushed, so a tap on the wallpapers
 * button carries on in Wallpaper, and finished screens are popped.
 */
package kov.adwtheme.eyefold;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, the phone here, as the launcher does, and prints what the screen shows.
 * Not named *Test, so the plain test run skips it; run it with
 * mvn test -Dtest=Start -Dpackages=org.adwfreak.launcher:1.0 -Dtaps="set_theme_adw"
 * packages: launchers to install first, as name:versionName, comma-separated.
 * taps, in order: a view id, an options menu item's title, a dialog button's text, or gallery:N.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * The top of the stack is the screen taps go to; show pushes, report pops finished screens.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    private AlertDialog shownDialog;
    /**
     * toasts is the toast count already seen, and broadcasts is the index of the next unprinted
     * broadcast, so report prints only new ones.
     */
    private int toasts;
    private int broadcasts;

    @Test
    public void start() {
        for (String launcher : list("packages")) {
            // The limit of 2 keeps the version whole: "name:1.0" gives [name, 1.0]. A bare name
            // gets "1.0", so it counts as installed.
            String[] nameVersion = launcher.split(":", 2);
            SplashactivityTest.install(nameVersion[0], nameVersion.length > 1 ? nameVersion[1] : "1.0");
            System.out.println("installed: " + launcher);
        }
        show(SplashactivityTest.start());
        report();
        for (String tap : list("taps")) {
            System.out.println("\n> " + tap);
            // A tap with no screen left, or one that matches nothing, is printed and skipped
            // without idling or reporting, and the remaining taps still run.
            if (screens.isEmpty() || !tap(screens.peek(), tap)) {
                System.out.println("not there: " + tap);
                continue;
            }
            // Runs work the click queued, such as dialog dismissals and listeners, before report
            // inspects the result.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    private static List<String> list(String property) {
        List<String> values = new ArrayList<>();
        // An unset property splits to a single empty string, which the trim check drops, giving an
        // empty list; "a, ,b" gives [a, b].
        for (String value : System.getProperty(property, "").split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    /** The dialog on top: the last one shown that is still open. */
    private static AlertDialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so a dialog opened over another wins; closed dialogs stay
        // in the shown list, hence the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The open dialog's visible buttons, in the order that they are printed. */
    private static List<Button> buttons(AlertDialog dialog) {
        List<Button> buttons = new ArrayList<>();
        // An AlertDialog keeps all three button views and hides those without a label, so only
        // labelled buttons are returned, in positive, neutral, negative order.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog == null ? null : dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    private boolean tap(Activity screen, String tap) {
        // Dialog buttons are matched by text first, so a label that equals a view id or menu title
        // clicks the dialog button.
        for (Button button : buttons(openDialog())) {
            if (tap.equals(button.getText().toString())) {
                return button.performClick();
            }
        }
        // "gallery:2" splits into [gallery, 2]; getIdentifier returns 0 when the app has no id of
        // that name, and then no view is looked up.
        String[] idItem = tap.split(":", 2);
        int id = screen.getResources().getIdentifier(idItem[0], "id", screen.getPackageName());
        View view = id == 0 ? null : screen.findViewById(id);
        // Only an AdapterView given an index is selected rather than clicked; an index outside 0
        // to count-1 returns false, so "not there" is printed.
        if (view instanceof AdapterView && idItem.length == 2) {
            int item = Integer.parseInt(idItem[1]);
            if (item < 0 || item >= ((AdapterView<?>) view).getCount()) {
                return false;
            }
            ((AdapterView<?>) view).setSelection(item);
            System.out.println("selected: item " + item);
            return true;
        }
        // Any other view found is clicked; a tap naming no view is tried as an options menu title.
        if (view != null) {
            return view.performClick();
        }
        return SplashactivityTest.pickMenuItem(screen, tap);
    }

    private void show(Activity screen) {
        screens.push(screen);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        // android.R.id.content is the frame holding the activity's layout, so printing starts from
        // the app's own views.
        print(screen.findViewById(android.R.id.content), screen);
    }

    private static void print(View view, Activity screen) {
        // Only ids whose top byte is 0x7f, the package id the build gives the app's own resources,
        // are printed, which leaves out framework views such as the content frame.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            String line = "  " + screen.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")";
            if (view instanceof TextView) {
                line += " \"" + ((TextView) view).getText() + "\"";
            }
            if (view instanceof AdapterView) {
                AdapterView<?> items = (AdapterView<?>) view;
                line += " items: " + items.getCount() + ", selected: " + items.getSelectedItemPosition();
            }
            System.out.println(line);
        }
        // Recurses into view groups but not into adapter views, whose item views are summed up as
        // a count and selection.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    private void report() {
        List<Intent> started = new ArrayList<>();
        // Draining the queue consumes each started intent, so it is printed once; they are kept
        // and followed only after the dialog state is printed.
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            System.out.println("started: " + describe(intent));
            started.add(intent);
        }
        List<Intent> sent = app.getBroadcastIntents();
        // broadcasts persists across reports, so only broadcasts sent since the last report are
        // printed.
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("broadcast: " + describe(sent.get(broadcasts)));
        }
        // Comparing counts rather than text means a repeated identical toast still prints, but
        // only the latest text appears when several came since the last report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity screen = screens.peek();
        // Checks every wallpaper name against the shadow manager and prints each one recorded as
        // set.
        if (screen instanceof Wallpaper) {
            WallpaperManager manager = WallpaperManager.getInstance(screen);
            for (String name : screen.getResources().getStringArray(R.array.wallpapers)) {
                if (manager.hasResourceWallpaper(screen.getResources().getIdentifier(name, "drawable", screen.getPackageName()))) {
                    System.out.println("wallpaper set: " + name);
                }
            }
        }
        // Pops every finished screen from the top, so the screen beneath a finished one becomes
        // the target of the next tap.
        while (!screens.isEmpty() && screens.peek().isFinishing()) {
            System.out.println("finished: " + screens.pop().getClass().getSimpleName());
        }
        AlertDialog dialog = screens.isEmpty() ? null : openDialog(); // a finished screen's dialogs go with it
        if (dialog == null && shownDialog != null) {
            System.out.println("dialog closed");
        }
        // A dialog prints only the first time it is seen; shownDialog remembers it, and losing it
        // prints "dialog closed".
        if (dialog != null && dialog != shownDialog) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage());
            for (Button button : buttons(dialog)) {
                System.out.println("  [" + button.getText() + "]");
            }
        }
        shownDialog = dialog;
        // Followed last, so a new screen prints after the output of the tap that started it.
        for (Intent intent : started) {
            follow(intent);
        }
    }

    /** An intent naming one of this app's activities opens that screen, as the phone would. */
    private void follow(Intent intent) {
        // Only explicit intents into this app are followed; store links, choosers and other
        // launchers' intents are just printed.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return;
        }
        try {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is handed to the new activity, so its getIntent sees the same
            // extras.
            show(Robolectric.buildActivity(screen, intent).setup().get());
        } catch (ClassNotFoundException e) {
            System.out.println("no such activity: " + intent.getComponent().getClassName());
        }
    }

    private static String describe(Intent intent) {
        // String.valueOf writes "null" for an intent without an action.
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getComponent() != null) {
            text.append(" component=").append(intent.getComponent().flattenToShortString());
        }
        if (intent.getFlags() != 0) {
            text.append(" flags=0x").append(Integer.toHexString(intent.getFlags()));
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=")
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }
}
