/*
 * Layout that turns raw touches on an ad into ad interactions. Its state lives in view tags rather
 * than fields: an interaction mask, an interaction type, touch-down and touch-up coordinates, and
 * a reward-dialog modal flag. Both the intercept and touch handlers record each gesture's
 * coordinates. While the mask is positive and no modal is flagged, gestures are taken from
 * children. On release, bit 1 with a long upward swipe gives type 3, taps on the skip, close or
 * volume views are forwarded to them, and bit 2 or a tap in the click area gives type 1.
 */
package com.lormeno.priory.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.priory.R;
import com.lormeno.priory.o.AdConstants;

public final class AdContainer extends RelativeLayout {
    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTags();
    }

    private void initTags() {
        // Defaults: mask 0, so children receive touches normally; interaction type 1; all
        // coordinates zero. The acceleration triple is only initialised here.
        setTag(R.id.ifly_ad_container_interaction_mask, 0);
        setTag(R.id.ifly_ad_container_acceleration, new int[]{0, 0, 0});
        setTag(R.id.ifly_ad_container_interaction_type, 1);
        setTag(R.id.ifly_ad_container_touch_down_x, 0f);
        setTag(R.id.ifly_ad_container_touch_down_y, 0f);
        setTag(R.id.ifly_ad_container_touch_up_x, 0f);
        setTag(R.id.ifly_ad_container_touch_up_y, 0f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        recordTouch(ev);
        int mask = 0;
        // A modal reward dialog forces the mask to 0 so touches reach the dialog's own views; a
        // missing or non-numeric mask tag also counts as 0.
        if (!Boolean.TRUE.equals(getTag(R.id.ifly_ad_container_reward_dialog_modal))) {
            Object modeObj = getTag(R.id.ifly_ad_container_interaction_mask);
            if (modeObj instanceof Number) {
                mask = ((Number) modeObj).intValue();
            }
        }
        // Any positive mask, such as 1 or 2, takes the gesture from children so that onTouchEvent
        // decides what it means.
        if (mask > 0) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        recordTouch(event);
        // While the modal flag is set, the container consumes every event itself and performs no
        // click.
        if (Boolean.TRUE.equals(getTag(R.id.ifly_ad_container_reward_dialog_modal))) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int mask = 0;
            if (!Boolean.TRUE.equals(getTag(R.id.ifly_ad_container_reward_dialog_modal))) {
                Object maskObj = getTag(R.id.ifly_ad_container_interaction_mask);
                if (maskObj instanceof Number) {
                    mask = ((Number) maskObj).intValue();
                }
            }
            // Swipe distance is down minus up. A y that moves from 900 to 500 gives 400 and passes
            // the check below; a downward swipe gives a negative value and never does.
            float downY = 0f;
            Object downObj = getTag(R.id.ifly_ad_container_touch_down_y);
            if (downObj instanceof Number) {
                downY = ((Number) downObj).floatValue();
            }
            float upY = 0f;
            Object upObj = getTag(R.id.ifly_ad_container_touch_up_y);
            if (upObj instanceof Number) {
                upY = ((Number) upObj).floatValue();
            }
            // Upward swipe of more than 300px counts as a slide interaction
            if ((mask & 1) == 1 && downY - upY > 300f) {
                setTag(R.id.ifly_ad_container_interaction_type, 3);
                int flag = AdConstants.FLAG;
                performClick();
                return true;
            }
            // Skip, close and volume are tested before the click area so taps on them are not
            // reported as ad clicks; the swipe test runs first, so a long upward swipe that ends
            // on one of them still counts as a slide.
            View skipView = findViewById(R.id.ifly_skip_tv);
            if (isTouchInside(skipView, event)) {
                int flag = AdConstants.FLAG;
                skipView.performClick();
                return true;
            }
            View skipCloseView = findViewById(R.id.ifly_skip_close);
            if (isTouchInside(skipCloseView, event)) {
                int flag = AdConstants.FLAG;
                skipCloseView.performClick();
                return true;
            }
            View volumeView = findViewById(R.id.ifly_ad_volume_click);
            // When no volume-click view exists, only direct children are searched for the volume
            // button.
            if (volumeView == null) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child.getId() == R.id.ifly_ad_volume_btn) {
                        volumeView = child;
                        break;
                    }
                }
            }
            if (isTouchInside(volumeView, event)) {
                int flag = AdConstants.FLAG;
                volumeView.performClick();
                return true;
            }
            View clickArea = findViewById(R.id.ifly_ad_click_area);
            // Bit 2 makes the whole container a click target. For example, mask 3 enables both the
            // swipe and the tap anywhere, while mask 1 needs the tap to land inside the click
            // area.
            if ((mask & 2) == 2 || isTouchInside(clickArea, event)) {
                setTag(R.id.ifly_ad_container_interaction_type, 1);
                int flag = AdConstants.FLAG;
                performClick();
                return true;
            }
        }
        // Non-UP events, and UP events that matched nothing above, are consumed whenever the mask
        // is positive; accepting DOWN is what keeps the gesture's later events, including UP,
        // coming here.
        int modeValue = 0;
        if (!Boolean.TRUE.equals(getTag(R.id.ifly_ad_container_reward_dialog_modal))) {
            Object modeObj = getTag(R.id.ifly_ad_container_interaction_mask);
            if (modeObj instanceof Number) {
                modeValue = ((Number) modeObj).intValue();
            }
        }
        if (modeValue > 0) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void recordTouch(MotionEvent event) {
        // A new DOWN clears the previous up coordinates and resets the type to 1, so a type 3 from
        // an earlier swipe does not carry over.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setTag(R.id.ifly_ad_container_touch_down_x, event.getX());
            setTag(R.id.ifly_ad_container_touch_down_y, event.getY());
            setTag(R.id.ifly_ad_container_touch_up_x, 0f);
            setTag(R.id.ifly_ad_container_touch_up_y, 0f);
            setTag(R.id.ifly_ad_container_interaction_type, 1);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setTag(R.id.ifly_ad_container_touch_up_x, event.getX());
            setTag(R.id.ifly_ad_container_touch_up_y, event.getY());
        }
    }

    /**
     * Converts the raw screen position into view-local coordinates and tests it against the view's
     * visible rect. For example, a view at screen (100, 200) and a touch at raw (150, 230) give
     * local (50, 30). A null view never matches.
     */
    private static boolean isTouchInside(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        Rect hitRect = new Rect();
        view.getLocalVisibleRect(hitRect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return hitRect.contains(
                (int) (event.getRawX() - location[0]),
                (int) (event.getRawY() - location[1])
        );
    }
}
