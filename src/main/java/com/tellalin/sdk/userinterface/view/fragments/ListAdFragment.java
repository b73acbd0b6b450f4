/*
 * Inserts an out-stream video ad as an extra row of a ListView. init records the list, the host
 * activity and the ad row index, and attachAdapter then swaps the list's adapter for a wrapper
 * that reports one more item and shifts every real row after the ad index down by one. The
 * wrapper's getView builds the player layout lazily on the ad row and reuses it afterwards.
 * Visibility first requires that row to be on screen. lastOrientation, seeded in onAttach, lets a
 * layout pass after rotation re-apply the video size.
 */
package com.tellalin.sdk.userinterface.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tellalin.sdk.osvad.TellalinOutStreamAdPlayerLayout;

public class ListAdFragment extends OutStreamFragment {

    /**
     * Index of the ad row in the combined list; original items at or after it appear one row
     * later.
     */
    public int adPosition = 0;
    /**
     * Last seen configuration orientation; hasOrientationChanged compares against it and updates
     * it, so each rotation is reported once.
     */
    public int lastOrientation;
    public Context hostContext;
    public ListView listView;

    // Methods
    private boolean hasOrientationChanged()
    {
        // Returns true only on the first call after the orientation differs from lastOrientation,
        // storing the new value; needs hostContext, set by init or onAttach.
        if (lastOrientation != hostContext.getResources().getConfiguration().orientation)
        {
            lastOrientation = hostContext.getResources().getConfiguration().orientation;
            return true;
        }

        return false;
    }

    /**
     * Must run before attachAdapter and before the view is created, since both read listView and
     * adPosition.
     */
    public void init(ListView listView, Activity parentActivity, int position)
    {
        this.hostContext = parentActivity;
        adPosition = position;
        this.listView = listView;

    }

    @Override
    public boolean isVisibleEnough() {
        // The ad row must lie in the list's visible range before the inherited check is consulted;
        // with rows 4 to 9 on screen and adPosition 3, this returns false.
        if (adPosition < listView.getFirstVisiblePosition()|| adPosition > listView.getLastVisiblePosition())
        {
            return false;
        }

        return super.isVisibleEnough();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.hostContext = context;

        // Seeds the orientation baseline so the first layout pass after attach is not taken as a
        // rotation.
        lastOrientation = context.getResources().getConfiguration().orientation;

    }

    // Methods

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The video area is full width, 300 pixels high and centred in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoLayout.setLayoutParams(params);

        // started keeps start from being called twice. An ad that is not visible enough is
        // marked as paused by scroll instead of started.
        if (isVisibleEnough() && !started)
        {
            started = true;
            videoLayout.getTellalinVideoView().start();
        }else
        {
            // outStreamPlayerLayout is used here and below without a null check, so the ad row's
            // getView must already have built it.
            outStreamPlayerLayout.isPausedDuetoScroll = true;
        }

        // Attach scroll listener
        outStreamPlayerLayout.setScrollListener();

    }

    public void attachAdapter()
    {
        // The list's current adapter must be a BaseAdapter. Call once: a second call would wrap
        // the wrapper and insert the ad row again.
        BaseAdapter originalAdapter = (BaseAdapter)listView.getAdapter();
        listView.setAdapter(new ListAdAdapter(originalAdapter));
    }

    // Wrapper adapter
    private class ListAdAdapter extends BaseAdapter
    {
        /**
         * The app's own adapter; every real row, ID and change notification comes from it.
         */
        public final BaseAdapter wrappedAdapter;

        public ListAdAdapter(BaseAdapter wrappedAdapter)
        {
            this.wrappedAdapter = wrappedAdapter;
        }

        /**
         * The list hears the wrapped adapter's changes, as the app reports them there.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            wrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            // Unregistering goes to the same adapter, so observers added above are removed there.
            wrappedAdapter.unregisterDataSetObserver(observer);
        }

        /**
         * The ad row is counted only when adPosition is at most the wrapped count; with 5 items,
         * adPosition 3 or 5 gives 6 rows, while adPosition 6 gives 5 and the ad never appears.
         */
        @Override
        public int getCount()
        {
            // Add an extra count for the ad view
            return adPosition > wrappedAdapter.getCount() ? wrappedAdapter.getCount() : wrappedAdapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            // The ad row yields the boxed Integer -1 instead of a wrapped item.
            if (position == adPosition)
            {
                // Return a dummy object if the current position is for the ad view
                return -1;
            }

            // With adPosition 3, combined row 4 maps to wrapped item 3, and rows 0 to 2 pass
            // through unchanged.
            if (position > adPosition)
            {
                // This is still a view in the list, so we need to return objects in sync with the initial list
                return wrappedAdapter.getItem(position - 1);
            }

            return wrappedAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            if (position == adPosition)
            {
                // The ad row's ID is simply its own position.
                return position;
            }

            if (position > adPosition)
            {
                // This is still a view in the list, so we need to return an ID in sync with the initial list
                return wrappedAdapter.getItemId(position - 1);
            }

            return wrappedAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (position == adPosition)
            {
                // Add a new instance of the TellalinOutStreamAdPlayerLayout
                if (outStreamPlayerLayout == null) {
                    // Built once and returned on every later call for the ad row, so the list
                    // always gets the same player view.
                    outStreamPlayerLayout = new TellalinOutStreamAdPlayerLayout(hostContext, ListAdFragment.this);
                    outStreamPlayerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // Layout passes are frequent; only the first one after a rotation
                            // resets the video size, and it stops if videoLayout is still null or
                            // the orientation is neither landscape nor portrait.
                            if (hasOrientationChanged()) {
                                int orientation = hostContext.getResources().getConfiguration().orientation;

                                RelativeLayout.LayoutParams params = null;
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                                    if (videoLayout == null) {
                                        return;
                                    }
                                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);

                                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    if (videoLayout == null) {
                                        return;
                                    }
                                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
                                } else {
                                    return;
                                }

                                // center the layout
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                videoLayout.setLayoutParams(params);
                            }
                        }
                    });

                    // AbsListView params are used because this view becomes a list row; its height
                    // is 300 pixels.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 300);
                    outStreamPlayerLayout.setLayoutParams(params);

                    outStreamPlayerLayout.setId(View.generateViewId());
                }

                // Playback starts from here only when the presenter exists and the inherited
                // play-button state equals 1.
                if (outStreamPlayerLayout != null && adPresenter != null && getPlayButtonState() == 1) {
                    playVideo();
                }

                return outStreamPlayerLayout;
            }

            // Compensate for the ad view
            if (position > adPosition)
            {
                position--;
            }

            // Never hand the ad layout to the wrapped adapter as a convert view
            if (convertView instanceof TellalinOutStreamAdPlayerLayout) {
                // BaseAdapter reports a single view type, so the list may offer the ad layout as a
                // recycled view; dropping it makes the wrapped adapter build its own row.
                convertView = null;
            }

            return wrappedAdapter.getView(position, convertView, parent);
        }
    }
}
