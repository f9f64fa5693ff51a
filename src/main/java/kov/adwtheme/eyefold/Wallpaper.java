/*
 * Shows a gallery of wallpaper thumbnails, previews the selected one full-size, and sets it as the
 * device wallpaper when the set button is tapped. onCreate fills two parallel lists from a string
 * array of resource names before the gallery gets its adapter. The adapter draws thumbnails from
 * one list, while selection and the set handler read the full drawable at the same index from the
 * other. A successful set finishes the activity; an IOException is only logged and leaves the
 * screen open.
 */
package kov.adwtheme.eyefold;

import java.io.IOException;
import java.util.ArrayList;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class Wallpaper extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
    private static final String TAG = "Wallpaper - ";
    private Gallery mGallery;
    private ImageView mImageView;
    /**
     * mThumbs and mImages are parallel: index i of each refers to the same wallpaper, because
     * findWallpapers adds to both or to neither.
     */
    private ArrayList<Integer> mThumbs = new ArrayList<Integer>();
    private ArrayList<Integer> mImages = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before the adapter is attached, so the adapter's count already covers every
        // wallpaper when the gallery first asks.
        findWallpapers();
        setContentView(R.layout.wallpaper_chooser);
        mImageView = findViewById(R.id.wallpaper_image);
        mGallery = findViewById(R.id.gallery);
        mGallery.setAdapter(new ImageAdapter());
        mGallery.setOnItemSelectedListener(this);
        findViewById(R.id.set).setOnClickListener(this);
    }

    private void findWallpapers() {
        // array/wallpapers names each wallpaper's drawable; its thumbnail is <name>_thumb.
        Resources resources = getResources();
        String packageName = getPackageName();
        for (String name : resources.getStringArray(R.array.wallpapers)) {
            int image = resources.getIdentifier(name, "drawable", packageName);
            int thumb = resources.getIdentifier(name + "_thumb", "drawable", packageName);
            // getIdentifier returns 0 for a missing resource, so a name lacking either its
            // drawable or its _thumb drawable is left out of both lists, and they keep the same
            // length.
            if (image != 0 && thumb != 0) {
                mImages.add(image);
                mThumbs.add(thumb);
            }
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the adapter, which counts mThumbs, so the same index in mImages is
        // the matching full-size drawable.
        mImageView.setImageResource(mImages.get(position));
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void onClick(View v) {
        try {
            // Reads the gallery's current selection at click time; finish runs only after
            // setResource returns, so a failed set keeps the screen for another try.
            WallpaperManager.getInstance(this).setResource(mImages.get(mGallery.getSelectedItemPosition()));
            finish();
        } catch (IOException e) {
            Log.e(TAG, "Failed to set wallpaper: " + e);
        }
    }

    private class ImageAdapter extends BaseAdapter {
        public int getCount() {
            return mThumbs.size();
        }

        public Object getItem(int position) {
            // The item is the boxed position itself, not a resource id.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view when the gallery offers one, otherwise inflates
            // wallpaper_item with the parent for layout params but without attaching it; the cast
            // requires that layout's root to be an ImageView.
            ImageView image = (ImageView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.wallpaper_item, parent, false));
            image.setImageResource(mThumbs.get(position));
            return image;
        }
    }
}
