/*
 * Shows a theme menu screen whose buttons hand this package's name to one of three home-screen
 * launchers, open store or web pages, or open a wallpaper screen. After the layout is set, every
 * button routes to the single onClick(View), which switches on the view id. Launcher buttons first
 * call isPackageInstalled. If the launcher is present, they send its theme action and finish; if
 * not, they call showDialog with an int id, and onCreateDialog builds the matching install dialog.
 * On creation a queued message runs the same check for two launcher packages. The options menu can
 * exit or disable this activity's launcher entry.
 */
package kov.adwtheme.eyefold;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class splashactivity extends Activity implements View.OnClickListener 
{
    /**
     * Log tag used only by the debug line in isPackageInstalled.
     */
    private static final String TAG = "splashactivity - ";
    /**
     * Sent together with EXTRA_PACKAGE_NAME in the set_theme_apex branch; the extra carries this
     * app's package name so the receiving launcher knows which theme to load.
     */
    public static final String ACTION_SET_THEME = "com.anddoes.launcher.SET_THEME";
    public static final String EXTRA_PACKAGE_NAME = "com.anddoes.launcher.THEME_PACKAGE_NAME";
    /**
     * Action for the broadcast sent in the set_theme_go branch, which is not started as an
     * activity.
     */
    public static final String ACTION_MYTHEME = "com.gau.go.launcherex.MyThemes.mythemeaction";
    /**
     * Dialog ids 0 to 3 are passed to showDialog and matched in onCreateDialog, and the button
     * handlers pass the same ids to removeDialog, so each value must stay distinct.
     */
    private int GETADW = 0;
    private int REMOVE_ICON = 1;
    private int GETAPEX = 2;
    private int GETGO = 3;
    /**
     * The only message "what" value the handler reacts to; any other value is ignored by its
     * switch.
     */
    private static final int MSG_LOAD = 1; 
    /**
     * The no-argument Handler binds to the constructing thread's looper, which is the main thread
     * for an activity, so handleMessage runs there, after onCreate has returned.
     */
    private Handler handler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD:
				// The prompt appears only when neither package is found; if either one is
				// installed, nothing is shown.
				if(!isPackageInstalled("org.adwfreak.launcher") && !isPackageInstalled("org.adw.launcher"))
				{
					showDialog(GETADW);
				}
				break;
			}
		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setOnClickListeners, because findViewById searches this layout and
        // would return null for views that are not yet inflated.
        setContentView(R.layout.theme_menu);
        setOnClickListeners();
        // Queuing the check instead of calling it directly lets onCreate finish before the dialog
        // is shown.
        handler.sendEmptyMessage(MSG_LOAD);
    }
    /**
     * All eight views share this activity as listener, so adding a button here also needs a
     * matching case in onClick(View).
     */
    public void setOnClickListeners()
	{
        	Button btnPro = findViewById(R.id.get_pro);
        	Button btnMarket = findViewById(R.id.find_apps);
        	Button btnTwitter = findViewById(R.id.twitter);
        	Button btnWebsite = findViewById(R.id.website);
        	Button btnWallpapers = findViewById(R.id.wallpapers);
        	ImageButton set_theme_adw = findViewById(R.id.set_theme_adw);
        	ImageButton set_theme_go = findViewById(R.id.set_theme_go);
        	ImageButton set_theme_apex = findViewById(R.id.set_theme_apex);
        	//Set OnClickListener
        	btnPro.setOnClickListener(this);
        	btnMarket.setOnClickListener(this);
        	btnTwitter.setOnClickListener(this);	
        	btnWebsite.setOnClickListener(this);
        	btnWallpapers.setOnClickListener(this);
        	set_theme_adw.setOnClickListener(this);
        	set_theme_go.setOnClickListener(this);
        	set_theme_apex.setOnClickListener(this);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item ids 0 and 1 are the values switched on in onOptionsItemSelected; returning true
    	// lets the menu be displayed.
    	menu.add(0, 0, 0,"Exit").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    	menu.add(0, 1, 0,"Hide Icon").setIcon(android.R.drawable.ic_menu_manage);
    	return true;

    }
    
        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays true for the two items handled here; any other id is passed to the superclass and
    	// uses its result.
    	boolean handled=true;
        switch (item.getItemId()) {
        case 0: 
        	finish();
        	break;
        case 1:
        	// Hiding the icon happens only after the user confirms in the REMOVE_ICON dialog.
        	showDialog(REMOVE_ICON);
        	break;
        default:
        	handled=super.onOptionsItemSelected(item);
        	break;
        } 
		return handled;
    }
        
    @Override
    protected Dialog onCreateDialog(int id) {
        if(id==GETADW) {
            return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("ADW LAUNCHER REQUIRED" )
            .setMessage("To use this button, install the pro (EX) version of ADW by @launcherdev." )

            .setPositiveButton("ADW EX", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                   removeDialog(GETADW);
                   startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=org.adwfreak.launcher")));
                }
            }
            )
            .setNeutralButton("ADW", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(GETADW);
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=org.adw.launcher")));
                }
             }
            )
           .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(GETADW);
                    // EXIT ends the whole activity, not just the dialog.
                    finish ();
                }
            })
            .create();
        }
        else if(id==GETAPEX) {
            return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("APEX LAUNCHER REQUIRED" )
            .setMessage("To use this theme, install the launcher by Android Does. Click below to head to the Google Play page." )

            .setPositiveButton("GET APP", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                   removeDialog(GETAPEX);
                   startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.anddoes.launcher")));
                }
            }
            )
           .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(GETAPEX);
                    finish ();
                }
            })
            .create();
        }
        else if(id==GETGO) {
            return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("GO LAUNCHER REQUIRED" )
            .setMessage("To use this theme, install the launcher by GO Dev Team. Click below to head to the Google Play page." )

            .setPositiveButton("GET APP", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                   removeDialog(GETGO);
                   startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.gau.go.launcherex")));
                }
            }
            )
           .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(GETGO);
                    finish ();
                }
            })
            .create();
        }
        else if(id==REMOVE_ICON) {
            return new AlertDialog.Builder(this)
            .setCancelable(true)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("HIDE APP ICON" )
            .setMessage("This option will remove the icon from your app drawer. This is permanent until you update or re-install the theme.\n\nA restart may be required to take effect." )

            .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(REMOVE_ICON);
                    
                    ComponentName component = new ComponentName(getPackageName(), getPackageName() + ".splashactivity"); // launcher activity whose icon is hidden
                    // Disabling the component removes its launcher entry; DONT_KILL_APP keeps the
                    // process alive so the toast and finish below still run.
                    getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    Toast.makeText(getApplicationContext(), 
                    "Icon will be removed. Exiting app!", Toast.LENGTH_SHORT).show();
                    finish();
                    
                }
            }
            )
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(REMOVE_ICON);
                }
            })
            .create();
        }
        // Unknown ids give no dialog.
        return null;
    }
    	
    @Override
    protected void onDestroy() {
        super. onDestroy ();
        }
    
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.set_theme_apex:
        	// If the launcher is installed but has no activity for ACTION_SET_THEME, the catch
        	// shows a toast and breaks early. That skips the success toast and finish, so the menu
        	// stays open.
        	if(isPackageInstalled("com.anddoes.launcher")) {
	    		Intent intent = new Intent(ACTION_SET_THEME);
	            intent.putExtra(EXTRA_PACKAGE_NAME, getPackageName());
	            // Starts the launcher's activity in its own task rather than on this activity's
	            // stack.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            try {
	                startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	                Toast.makeText(this, "Apex Launcher is not installed!", Toast.LENGTH_SHORT).show();
	                break;
	            }
	            Toast.makeText(getApplicationContext(), "Press apply to finalize!", Toast.LENGTH_LONG).show();
	            finish();
	            }
        	else {
        		showDialog(GETAPEX);
        	}
    	break;	
        case R.id.set_theme_adw:
        	// Only this one package name is checked here, while the queued startup check also
        	// accepts org.adw.launcher.
        	if(isPackageInstalled("org.adwfreak.launcher")) {
	    		Intent i = new Intent();
	    		 i.setAction("org.adw.launcher.SET_THEME");
	    		 i.putExtra("org.adw.launcher.theme.NAME", getPackageName());
	    		 // The chooser lets the user pick a handler when more than one activity answers
	    		 // the action.
	    		 startActivity(Intent.createChooser(i, "activating theme..."));
	    		 Toast.makeText(getApplicationContext(), "Press apply theme to finalize!", Toast.LENGTH_LONG).show();
	    		finish();
        	}
        	else {
        		showDialog(GETADW);
        	}
	    break;	
        case R.id.set_theme_go:			
        	if(isPackageInstalled("com.gau.go.launcherex")) {
	    		Intent intent = new Intent(ACTION_MYTHEME);
	    		// Extras "type" = 1 and "pkgname" form the payload the receiver reads.
	    		// sendBroadcast gives no sign of whether anything received it, so the toast below
	    		// is shown in every case.
	    		intent.putExtra("type",1);
	    		intent.putExtra("pkgname",getPackageName());
	    		sendBroadcast(intent);
	    		Toast.makeText(getApplicationContext(), "Theme applied to Go launcher!", Toast.LENGTH_LONG).show();
	    		finish();
        	}
        	else {
        		showDialog(GETGO);
        	}
        	break;
        case R.id.get_pro:
        	startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=kov.adwtheme.thafold")));
        	break;
        case R.id.wallpapers:
        	// An explicit component in this package, so only its own ".Wallpaper" activity can be
        	// started.
        	Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.addCategory(Intent.CATEGORY_LAUNCHER);
		    intent.setComponent(new ComponentName(getPackageName(), getPackageName()+".Wallpaper"));
		    startActivity(intent);
        	break;
        case R.id.find_apps:
        	startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:exampledev")));
        	break;
        case R.id.twitter:
        	startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://twitter.com/exampledev")));
        	break;
        case R.id.website:
        	startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.developer.example/")));
        	break;
    	}
    }
    
    public boolean isPackageInstalled(String packageName) {
    	boolean installed = false;
    	try {
    	    // getPackageInfo throws NameNotFoundException for a missing package, which leaves installed
    	    // false. An installed package whose versionName is null also counts as not installed.
    	    String versionName = getPackageManager().getPackageInfo (packageName, 0).versionName;
    	    if (versionName != null) {
    	        Log.d(TAG,packageName + " Installed: " + versionName);
    	        installed = true;
    	    }
    	} catch (PackageManager.NameNotFoundException e) {
    
    	}
    	return installed;
    }
}
