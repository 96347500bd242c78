/*
 * One page of the photo viewer: the photo, scaled to the page, over a panel with its title and
 * caption. A long press on the photo opens the activity's context menu. The caption flag is kept
 * in the arguments, so a view made later, or after recreation, follows the last toggle.
 */
package com.mivorio.dev672710.app690303;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    /**
     * Set only by newInstance; a fragment the system recreates from its arguments gets null here,
     * and onCreateView falls back to the ImageCache singleton.
     */
    private ImageCache imageCache;
    private View captionPanel;

    /**
     * Everything but the cache goes into the arguments Bundle, which the framework keeps across
     * recreation.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, ImageCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        if (imageCache == null)
            imageCache = ImageCache.getInstance(getActivity());

        String assetPath = args.getString(ARG_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // Tagged before the lookup: on a miss the ImageLoadTask started by getDrawable sets its
        // photo only while the tag still equals this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        // On a hit no task runs; the photo is set at once and the tag cleared, the same end state
        // a finished ImageLoadTask leaves.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.photoTitle)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photoCaption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.captionPanel);
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view so that setCaptionVisible, called while no view exists, only
        // records the flag instead of touching a detached panel.
        captionPanel = null;
    }

    public void setCaptionVisible(boolean visible, boolean animate) {
        // Written before the early return, so the choice reaches the next onCreateView even when
        // there is no view or nothing changes.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        // Returns when the panel already matches, e.g. it is visible and visible is true, so a
        // repeated toggle starts no fade.
        if (captionPanel == null || (captionPanel.getVisibility() == View.VISIBLE) == visible)
            return;
        if (animate) {
            // Alpha 0 to 1 when showing, 1 to 0 when hiding.
            Animation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(300);
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
