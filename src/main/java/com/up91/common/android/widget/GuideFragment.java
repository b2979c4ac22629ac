/*
 * Builds a ViewPager in code with one full-size image page per resource id passed to init. init
 * may come before or after the view exists: the ids are kept in a field, and if the pager already
 * exists a new adapter is set so the pages show at once. Page taps and the optional exit view both
 * end in exit(). exit() prefers the listener and otherwise removes the fragment through the
 * manager given to init.
 */
package com.up91.common.android.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages through guide images. Tapping a page shows the next one; tapping the last page, or the
 * exit view, ends the guide.
 */
public class GuideFragment extends Fragment {

    public interface OnGuideExitListener {
        void onGuideExit();
    }

    private FragmentManager mFragmentManager;
    /**
     * Empty until init, so a pager created before init shows no pages.
     */
    private int[] mImageResIds = new int[0];
    private OnGuideExitListener mOnExitListener;
    private ViewPager mPager;

    /**
     * @param exitView a view that ends the guide when tapped, or null
     */
    public void init(FragmentManager fm, View exitView, int... imageResIds) {
        mFragmentManager = fm;
        mImageResIds = imageResIds;
        if (exitView != null) {
            exitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
        }
        // Needed when init runs after onCreateView; otherwise onCreateView sets the adapter.
        if (mPager != null) {
            mPager.setAdapter(new GuidePagerAdapter());
        }
    }

    public void setOnExitListener(OnGuideExitListener listener) {
        mOnExitListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPager = new ViewPager(getActivity());
        mPager.setAdapter(new GuidePagerAdapter());
        return mPager;
    }

    /** Tells the listener; without one the fragment removes itself. */
    private void exit() {
        // With neither a listener nor a manager, exit does nothing.
        if (mOnExitListener != null) {
            mOnExitListener.onGuideExit();
        } else if (mFragmentManager != null) {
            mFragmentManager.beginTransaction().remove(this).commit();
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageResIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(mImageResIds[position]);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example with 3 images: a tap on page 0 scrolls to page 1, a tap on page 1
                    // scrolls to page 2, and a tap on page 2 exits.
                    if (position < getCount() - 1) {
                        mPager.setCurrentItem(position + 1, true);
                    } else {
                        exit();
                    }
                }
            });
            container.addView(iv);
            // Returning the view itself lets isViewFromObject compare by identity.
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
