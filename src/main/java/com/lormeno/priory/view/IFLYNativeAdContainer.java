/*
 * Tracks whether a native ad's container is on screen enough to count as an exposure, and routes
 * visibility, exposure, click and close events to AdEventReporter. bind installs a ClickBinding,
 * and attach, scroll, layout and visibility events then call checkExposure, which reports
 * visibility and posts checkExposureTimer to the UI thread. That timer polls every 100 ms until
 * the view has been at least half visible for 200 ms, then calls confirmExposure. All shared state
 * is guarded by synchronized(this), and each posted task carries the generation it was scheduled
 * under. Any later bump of generation makes that task return without acting.
 */
package com.lormeno.priory.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lormeno.priory.IFLYNativeAdBinding;
import com.lormeno.priory.tracking.AdEventReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IFLYNativeAdContainer extends FrameLayout {
    /**
     * Minimum time in milliseconds that the view must stay visible enough before an exposure is
     * reported.
     */
    private static final long EXPOSURE_DURATION_THRESHOLD = 200L;
    /**
     * Fraction of the view's own area that must lie inside its global visible rect for it to count
     * as visible.
     */
    private static final float EXPOSURE_THRESHOLD = 0.5f;
    private ClickBinding binding;
    /**
     * Set only after AdEventReporter accepts the exposure; while true, no further exposure checks
     * are scheduled for the binding.
     */
    private boolean exposed;
    /**
     * Zero means no visible period has started; otherwise it holds the wall-clock time at which
     * the current visible streak began.
     */
    private long exposureStartTime;
    /**
     * Once true, bind fails, onAttachedToWindow does nothing and currentBinding returns null.
     */
    private boolean destroyed;
    // Bumped on every state change so that stale scheduled checks can detect they are outdated.
    private long generation;
    /**
     * Written by the touch handlers below and read by the click listeners, so a click report
     * carries the last gesture's coordinates.
     */
    private final TouchState touchState = new TouchState();
    /**
     * Cleared by release and destroy so that pending or new checks stop; bind sets it again.
     */
    private boolean enabled = true;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public final void onScrollChanged() {
            IFLYNativeAdContainer.this.checkExposure();
        }
    };
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            IFLYNativeAdContainer.this.checkExposure();
        }
    };

    public IFLYNativeAdContainer(Context context) {
        super(context);
    }

    public IFLYNativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IFLYNativeAdContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs on every scroll, layout, attach and self-visibility change, so visibility is reported
     * often. A hidden view clears the timer, and a visible one schedules a check without clearing
     * the start time, so the 200 ms streak continues across scrolls.
     */
    private void checkExposure() {
        ClickBinding target = currentBinding();
        if (target == null) {
            return;
        }

        boolean isVisible = isVisibleEnough();
        AdEventReporter.reportVisibility(target.adId, target.token, target.bindId, isVisible);

        if (isVisible) {
            scheduleExposureCheck(target);
        } else {
            resetTimer();
        }
    }

    /**
     * Static so the posted task can pass the container in explicitly. Visibility is measured
     * outside the lock, so each locked section checks the binding again before writing state.
     */
    public static void checkExposureTimer(IFLYNativeAdContainer container, final ClickBinding target, final long gen) {
        synchronized (container) {
            // A newer generation means another check, reset or rebind has superseded this task, so
            // it stops quietly instead of running twice.
            if (!container.isCurrentBinding(target) || container.exposed || !container.enabled || gen != container.generation) {
                return;
            }
        }

        // The visible streak is broken, so the start time is cleared and polling stops until
        // checkExposure schedules a new check.
        if (!container.isVisibleEnough()) {
            synchronized (container) {
                if (!container.isCurrentBinding(target)) {
                    return;
                }
                container.exposureStartTime = 0;
            }
            return;
        }

        long nowTime = System.currentTimeMillis();
        boolean reachedThreshold;
        synchronized (container) {
            if (!container.isCurrentBinding(target) || gen != container.generation) {
                return;
            }
            // The first poll of a streak only records the start. For example, a start at 1000 with
            // a later poll at 1150 gives 150, which is under 200, so it polls again; a poll at
            // 1210 gives 210 and confirms.
            if (container.exposureStartTime == 0) {
                container.exposureStartTime = nowTime;
            }
            reachedThreshold = nowTime - container.exposureStartTime >= EXPOSURE_DURATION_THRESHOLD;
        }
        if (reachedThreshold) {
            container.confirmExposure(target);
        } else {
            // Re-posts with the same target and gen so the follow-up is discarded if anything
            // bumps the generation in the meantime.
            container.postDelayed(new ExposureCheckTask(container, target, gen), 100L);
        }
    }

    /**
     * Bumping generation here invalidates any check already in flight, so at most one polling
     * chain per binding stays live.
     */
    private void scheduleExposureCheck(final ClickBinding target) {
        final long gen;
        synchronized (this) {
            if (!isCurrentBinding(target) || this.exposed || !this.enabled) {
                return;
            }
            gen = ++this.generation;
        }
        this.post(new Runnable() {
            @Override
            public final void run() {
                IFLYNativeAdContainer.checkExposureTimer(IFLYNativeAdContainer.this, target, gen);
            }
        });
    }

    private ClickBinding currentBinding() {
        synchronized (this) {
            return this.destroyed ? null : this.binding;
        }
    }

    private boolean isCurrentBinding(ClickBinding target) {
        return !this.destroyed && this.binding == target;
    }

    /**
     * Cheap flag checks run before the rect math. For example, a 400x200 view with a 400x120
     * visible rect gives 48000/80000 = 0.6, which passes; a 400x90 visible rect gives 0.45 and
     * fails.
     */
    private boolean isVisibleEnough() {
        if (getVisibility() != VISIBLE || getWindowVisibility() != VISIBLE || getAlpha() <= 0f || !isShown()) {
            return false;
        }
        Rect visibleRect = new Rect();
        if (!getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        int totalArea = getWidth() * getHeight();
        // Guards the division against an unmeasured or zero-sized view.
        if (totalArea <= 0) {
            return false;
        }
        int visibleArea = visibleRect.width() * visibleRect.height();
        return (float) visibleArea / totalArea >= EXPOSURE_THRESHOLD;
    }

    /**
     * The reporter call runs outside the lock so that a slow report does not hold the container's
     * monitor.
     */
    private void confirmExposure(final ClickBinding target) {
        synchronized (this) {
            if (!isCurrentBinding(target) || this.exposed) {
                return;
            }
        }

        boolean reported = AdEventReporter.reportExposure(target.adId, target.bindId, target.token);
        final long gen;
        synchronized (this) {
            // On success the generation is bumped so any other pending poll for this binding is
            // dropped.
            if (reported) {
                if (isCurrentBinding(target)) {
                    this.exposed = true;
                    this.generation++;
                }
                return;
            }
            if (!isCurrentBinding(target) || this.exposed || !this.enabled) {
                return;
            }
            gen = ++this.generation;
        }
        // Reporting failed: try again later.
        this.postDelayed(new Runnable() {
            @Override
            public final void run() {
                IFLYNativeAdContainer.checkExposureTimer(IFLYNativeAdContainer.this, target, gen);
            }
        }, 100L);
    }

    /**
     * Invalidates any pending poll as well as clearing the start time, so the next visible streak
     * starts from zero.
     */
    private void resetTimer() {
        synchronized (this) {
            this.exposureStartTime = 0L;
            this.generation++;
        }
    }

    /**
     * Rejects empty ids or tokens, a negative bindId, an empty click list, and click or close
     * views outside this container's subtree. Rebinding the identical adId, token and bindId is a
     * no-op that keeps the current exposure state.
     */
    public final boolean bind(String adId, String token, long bindId, List<View> adViews, View closeView) {
        if (!isUsableToken(adId) || !isUsableToken(token) || bindId < 0
                || !isValidClickViews(adViews) || !isValidCloseView(closeView)) {
            return false;
        }
        ClickBinding oldBinding;
        synchronized (this) {
            if (this.destroyed) {
                return false;
            }
            if (matchesBinding(this.binding, adId, token, bindId)) {
                return true;
            }
            oldBinding = this.binding;
            if (oldBinding != null) {
                // Old listeners are cleared before the new binding installs its own, so views
                // shared by both bindings end up with the new listeners.
                oldBinding.clearListeners();
            }
            this.binding = new ClickBinding(bindId, closeView, this, adId, token, adViews);
            this.enabled = true;
            this.exposed = false;
            this.exposureStartTime = 0L;
            this.generation++;
        }
        if (oldBinding != null) {
            // The reporter unbind runs outside the lock.
            oldBinding.unbind();
        }
        // Starts exposure tracking at once in case the view is already on screen.
        checkExposure();
        return true;
    }

    /**
     * Acts only if all three identifiers match the current binding, so a stale close from an older
     * binding cannot release a newer one. Unlike bind and destroy, it clears listeners but does
     * not call unbind.
     */
    public final void release(String adId, long bindId, String token) {
        ClickBinding oldBinding;
        synchronized (this) {
            if (!matchesBinding(this.binding, adId, token, bindId)) {
                return;
            }
            oldBinding = this.binding;
            this.binding = null;
            this.enabled = false;
            this.exposed = false;
            this.exposureStartTime = 0L;
            this.generation++;
        }
        oldBinding.clearListeners();
    }

    /**
     * Idempotent through the destroyed flag. After it runs, the container drops its child views
     * and stops observing scrolls and layouts.
     */
    public void destroy() {
        ClickBinding oldBinding;
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
            oldBinding = binding;
            binding = null;
            exposed = false;
            exposureStartTime = 0;
            generation++;
            enabled = false;
        }
        if (oldBinding != null) {
            oldBinding.clearListeners();
            oldBinding.unbind();
        }
        resetTimer();
        ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnScrollChangedListener(scrollListener);
            viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
        }

        this.removeAllViews();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A destroyed container must not re-register observers when it is reattached.
        if (destroyed) {
            return;
        }
        ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnScrollChangedListener(scrollListener);
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }

        checkExposure();

    }

    @Override
    public final void onDetachedFromWindow() {
        ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnScrollChangedListener(scrollListener);
            viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
        }
        ClickBinding target = currentBinding();
        // Detaching ends any visible streak and drops pending polls, and visibility false is
        // reported so the reporter sees the ad leave the screen.
        resetTimer();
        if (target != null) {
            AdEventReporter.reportVisibility(target.adId, target.token, target.bindId, false);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Coordinates are recorded in both the intercept path and the self-handling path, so they are
     * captured whether a child or the container consumes the gesture; the event is never consumed
     * here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchState.downX = ev.getX();
                touchState.downY = ev.getY();
                // Up coordinates are zeroed on each down so values from an earlier gesture are not
                // reported with a new one.
                touchState.upX = 0;
                touchState.upY = 0;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                touchState.upX = ev.getX();
                touchState.upY = ev.getY();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchState.downX = ev.getX();
                touchState.downY = ev.getY();
                touchState.upX = 0;
                touchState.upY = 0;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                touchState.upX = ev.getX();
                touchState.upY = ev.getY();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only the container's own visibility change triggers a check; changes on ancestors are
        // ignored here.
        if (changedView == this) {
            checkExposure();
        }
    }

    /**
     * Clears the exposed flag so the same binding can report another exposure, then starts a fresh
     * polling chain.
     */
    @Deprecated
    public void resetExposure() {
        synchronized (this) {
            this.exposed = false;
            this.exposureStartTime = 0L;
            this.generation++;
        }
        ClickBinding target = currentBinding();
        if (target != null) {
            scheduleExposureCheck(target);
        }
    }

    private static boolean isUsableToken(String token) {
        return token != null && !token.isEmpty();
    }

    /**
     * A binding matches only when bindId, adId and token all agree; a null binding never matches.
     */
    private static boolean matchesBinding(ClickBinding binding, String adId, String token, long bindId) {
        return binding != null && binding.bindId == bindId
                && binding.adId.equals(adId)
                && binding.token.equals(token);
    }

    public static final class TouchState {
        private float downX;
        private float downY;
        private float upX;
        private float upY;
    }

    /**
     * Holds one bind call's identifiers and views. The listeners it installs check that it is
     * still the container's current binding, so a listener left over from a replaced binding does
     * nothing.
     */
    public final class ClickBinding implements IFLYNativeAdBinding {
        final IFLYNativeAdContainer container;
        final List<View> views;
        final View clickView;
        final long bindId;
        final String adId;
        final String token;
        private boolean cleared;

        public ClickBinding(long bindId, View closeView, IFLYNativeAdContainer container, String adId, String token,
                List<View> views) {
            this.container = container;
            this.adId = adId;
            this.token = token;
            this.bindId = bindId;
            // The caller's list is copied, so later changes to it do not affect which views
            // clearListeners resets.
            this.views = Collections.unmodifiableList(new ArrayList<>(views));
            this.clickView = closeView;
            this.setupClickListeners();
        }

        private void setupClickListeners() {
            for (final View view : views) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (!container.isCurrentBinding(ClickBinding.this)) {
                            return;
                        }
                        AdEventReporter.reportClick(adId, token, bindId, v, container.touchState.downX,
                                container.touchState.downY, container.touchState.upX, container.touchState.upY);
                    }
                });
            }
            if (clickView != null) {
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (!container.isCurrentBinding(ClickBinding.this)) {
                            return;
                        }
                        AdEventReporter.reportClose(adId, bindId, token);
                        // Closing reports first and then releases this binding, which also clears
                        // its listeners and stops exposure tracking.
                        container.release(adId, bindId, token);
                    }
                });
            }
        }

        public final void clearListeners() {
            // The cleared flag makes repeated calls harmless, for example bind clearing listeners
            // and destroy clearing them again.
            if (cleared) {
                return;
            }
            cleared = true;
            for (View view : views) {
                view.setOnClickListener(null);
            }
            if (clickView != null) {
                clickView.setOnClickListener(null);
            }
        }

        @Override
        public final boolean isActive() {
            // Active only while the container still holds this binding and the reporter also
            // considers it active.
            return container.isCurrentBinding(this) && AdEventReporter.isActive(adId, bindId, token);
        }

        @Override
        public final void close() {
            unbind();
        }

        @Override
        public final void unbind() {
            AdEventReporter.unbind(adId, bindId, token);
        }
    }

    /**
     * Every view must be non-null and inside this container; the container itself also counts.
     */
    private boolean isValidClickViews(List<View> clickViews) {
        if (clickViews.isEmpty()) {
            return false;
        }
        for (View view : clickViews) {
            if (view == null || !isDescendant(view)) {
                return false;
            }
        }
        return true;
    }

    private boolean isValidCloseView(View closeView) {
        return closeView == null || isDescendant(closeView);
    }

    /**
     * Walks up the parent chain and stops at the first parent that is not a View, such as the
     * window root.
     */
    private boolean isDescendant(View view) {
        if (view == this) {
            return true;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent == this) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
