package com.mibelor.multiaid.feedback.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main banner's pager: one page per BannerItem, turning to the next page every few seconds
 * while it has more than one (the carousel).
 */
public class BannerPager extends ViewPager {
    private static final long CAROUSEL_INTERVAL = 4000L;
    private final List<BannerItem> items = new ArrayList<>();
    private final Carousel carousel = new Carousel();
    public UpdateListener updateListener;

    public interface UpdateListener {
        void update();
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new BannerAdapter());
    }

    public void setPagerChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The item at a page; with wrap, a position past the end counts again from the first page.
     */
    public BannerItem getBannerItem(int position, boolean wrap) {
        if (items.isEmpty() || position < 0) {
            return null;
        }
        if (wrap) {
            position %= items.size();
        }
        return position < items.size() ? items.get(position) : null;
    }

    public void addBanner(BannerItem item) {
        if (items.contains(item)) {
            return;
        }
        items.add(item);
        changed();
    }

    public void removeAllBanners() {
        items.clear();
        changed();
    }

    public Carousel getCarouseUtil() {
        return carousel;
    }

    public void stopCarousel() {
        removeCallbacks(carousel);
    }

    private void changed() {
        getAdapter().notifyDataSetChanged();
        stopCarousel();
        if (items.size() > 1) {
            postDelayed(carousel, CAROUSEL_INTERVAL);
        }
        if (updateListener != null) {
            updateListener.update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCarousel();
        super.onDetachedFromWindow();
    }

    /**
     * Turns the pages; hasShareBanner tells that the share page is among them.
     */
    public class Carousel implements Runnable {
        public boolean hasShareBanner;

        @Override
        public void run() {
            if (items.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % items.size(), true);
                postDelayed(this, CAROUSEL_INTERVAL);
            }
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = items.get(position).view;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
