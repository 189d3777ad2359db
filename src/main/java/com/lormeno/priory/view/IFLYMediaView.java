/*
 * Hosts one ad's media at a time: either an image loaded with Glide, or a VideoView in a container
 * with a cover image stacked above it. bindAd builds an AdSession keyed by ad id, slot and session
 * id, and makes it current under the view's lock. The key-based controls and the static playback
 * callbacks act only while that session is still current and open. Each operation takes a
 * reference-counted SessionHandle, so a session's VideoView is released and removed once, by
 * whichever comes later: deactivation or the last handle release. Media events go to
 * AdEventReporter tagged with the session's key.
 */
package com.lormeno.priory.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lormeno.priory.IFLYNativeAdBinding;
import com.lormeno.priory.bean.AdImage;
import com.lormeno.priory.o.AppStateUtil;
import com.lormeno.priory.tracking.AdEventReporter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * IFLYMediaView（负责承载图片或视频的视图）
 */
public class IFLYMediaView extends FrameLayout {
	private final ImageView imageView;
	private final FrameLayout videoContainer;
	/**
	 * Added last, so it draws above videoContainer; it is shown before playback starts and again
	 * after a stop or finish.
	 */
	private final ImageView coverImageView;
	/**
	 * Guarded by this view's monitor; every read or swap of the current session happens inside
	 * synchronized (this).
	 */
	private AdSession currentSession;
	public IFLYMediaView(Context context) {
		this(context, null);
	}

	public IFLYMediaView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IFLYMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, matchParentParams());

		videoContainer = new FrameLayout(context);
		videoContainer.setBackgroundColor(Color.WHITE);
		videoContainer.setVisibility(GONE);
		addView(videoContainer, matchParentParams());

		coverImageView = new ImageView(context);
		coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverImageView.setVisibility(GONE);
		addView(coverImageView, matchParentParams());
	}

    /**
     * Returns false for an empty id or slot, a non-positive session id, or video material without
     * a URL, and returns true at once if the same key is already bound. Creating the VideoView,
     * loading the URL and releasing the old video happen outside the lock, so the key is checked
     * again before the sessions are swapped.
     */
    public final boolean bindAd(String adId, String adSlot, long sessionId, int materialType, AdImage adImage, String videoUrl, String mediaCoverUrl) {
        if (!usable(adId) || !usable(adSlot) || sessionId <= 0L) {
            return false;
        }
        synchronized (this) {
            if (matches(currentSession, adId, adSlot, sessionId)) {
                return true;
            }
        }

        // Material type 4 selects video; every other value is handled as an image.
        final boolean videoMaterial = materialType == 4;
        final AdSession session = new AdSession(sessionId, adId, adSlot, videoMaterial);
        if (videoMaterial && !usable(videoUrl)) {
            dispatchMediaEvent(session, 10, 71011, "视频URL为空");
            return false;
        }

        if (videoMaterial) {
            // Built before the lock is taken; its listener is tied to this new session, not to
            // whichever session is current later.
            VideoView vv = new VideoView(getContext());
            vv.setLayoutParams(matchParentParams());
            session.videoView = vv;
            vv.setListener(new VideoViewListener(this, session));
        }

        boolean sameSession;
        SessionHandle hold = null;
        AdSession previous = null;
        boolean deactivatePrevious = false;
        // Swap step: deactivate the old session, install the new one, bind the views, and take a
        // hold so the new VideoView cannot be released while load runs below.
        synchronized (this) {
            sameSession = matches(currentSession, adId, adSlot, sessionId);
            if (!sameSession) {
                previous = currentSession;
                if (previous != null) {
                    deactivatePrevious = previous.deactivate();
                }
                currentSession = session;
                bindViews(session, adImage, mediaCoverUrl);
                // retain fails only if the session was already deactivated, in which case hold
                // stays null.
                hold = session.retain() ? new SessionHandle(session, session.videoView) : hold;
            }
        }

        // Another call installed the same key between the two locked sections, so the VideoView
        // built here is unused and is released.
        if (sameSession) {
            detachVideo(session);
            return true;
        }

        if (previous != null) {
            previous.unbind();
        }
        // deactivate returned true only when the old session had no outstanding handles; otherwise
        // the last releaseHandle on it detaches its video.
        if (deactivatePrevious) {
            detachVideo(previous);
        }

        try {
            if (videoMaterial) {
                dispatchMediaEvent(session, 2, 0, "");
                VideoView videoView = session.videoView;
                if (videoView != null) {
                    videoView.load(videoUrl);
                }
            }
        } finally {
            // If the session was cleared during load, releasing this last hold is what detaches
            // its video.
            releaseHandle(hold);
        }

        // The result reports whether the session survived the load; a concurrent clearSession or
        // reset makes it false.
        synchronized (this) {
            return currentSession == session && session.isOpen();
        }
    }

	/**
	 * Every key-based control follows one pattern: take a handle only if the key matches the
	 * current playable session, act on the handle's VideoView, then release the handle in finally.
	 */
	public final void muteSession(String adId, String adSlot, long sessionId, boolean muted) {
		SessionHandle hold = acquireHandleByKey(adId, sessionId, adSlot);
		if (hold == null) return;
		try {
			VideoView videoView = hold.videoView;
			if (videoView != null) {
				videoView.setMute(muted);
			}
		} finally {
			releaseHandle(hold);
		}
	}

	/**
	 * Foreground is true only when not detached, the view is shown with a visible window, an
	 * enclosing Activity is neither finishing nor destroyed, the app is not in background, and the
	 * keyguard is not restricting input.
	 */
	public final void updatePlayback(String adId, String adSlot, long sessionId, boolean detached) {
		SessionHandle hold = acquireHandleByKey(adId, sessionId, adSlot);
		if (hold == null) {
			return;
		}
		try {
			VideoView videoView = hold.videoView;
			if (videoView != null) {
				boolean foreground = false;
				if (!detached && isShown() && getWindowVisibility() == VISIBLE) {
					// 沿 ContextWrapper 链查找未结束、未销毁的 Activity
					boolean activityAlive = false;
					// The identity set ends the walk if a wrapper chain loops back to a context
					// already seen.
					Set<Context> visited = Collections.newSetFromMap(new IdentityHashMap<>());
					Context context = getContext();
					while (context != null && visited.add(context)) {
						if (context instanceof Activity) {
							Activity activity = (Activity) context;
							activityAlive = !activity.isFinishing() && !activity.isDestroyed();
							break;
						}
						// A context that is neither an Activity nor a ContextWrapper ends the walk
						// with activityAlive left false.
						if (context instanceof ContextWrapper) {
							context = ((ContextWrapper) context).getBaseContext();
						} else {
							break;
						}
					}
					foreground = activityAlive && !AppStateUtil.isAppInBackground(this.getContext()) && !((KeyguardManager) this.getContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
				}
				videoView.updatePlayState(detached, foreground);
			}
		} finally {
			releaseHandle(hold);
		}
	}

	public final void pauseByKey(String adId, long sessionId, String adSlot) {
		SessionHandle hold = acquireHandleByKey(adId, sessionId, adSlot);
		if (hold == null) return;
		try {
			VideoView videoView = hold.videoView;
			if (videoView != null) {
				videoView.pause();
			}
		} finally {
			releaseHandle(hold);
		}
	}

	public final void startByKey(String adId, long sessionId, String adSlot) {
		SessionHandle hold = acquireHandleByKey(adId, sessionId, adSlot);
		if (hold == null) return;
		try {
			VideoView videoView = hold.videoView;
			if (videoView != null) {
				videoView.start();
			}
		} finally {
			releaseHandle(hold);
		}
	}

	public final void stopByKey(String adId, long sessionId, String adSlot) {
		showVideoHandle(acquireHandleByKey(adId, sessionId, adSlot));
	}

	/**
	 * Returns 0 when the key does not match, the session is not playable, or no duration has been
	 * set yet.
	 */
	public final int queryDuration(String adId, long sessionId, String adSlot) {
		SessionHandle hold = acquireHandleByKey(adId, sessionId, adSlot);
		if (hold == null) return 0;
		try {
			return hold.session.getDuration();
		} finally {
			releaseHandle(hold);
		}
	}

	/**
	 * Unlike reset, this only deactivates the session and clears the views; it does not call
	 * unbind on the session.
	 */
	public final void clearSession(String adId, long sessionId, String adSlot) {
		AdSession previous;
		boolean deactivate;
		synchronized (this) {
			if (!matches(currentSession, adId, adSlot, sessionId)) return;
			previous = currentSession;
			currentSession = null;
			deactivate = previous.deactivate();
			resetViews();
		}
		if (deactivate) {
			detachVideo(previous);
		}
	}

	public void release() {
		reset();
	}

	/**
	 * Clears the views even when no session exists; otherwise it drops the session, unbinds it,
	 * and releases its video now only if no handles are held.
	 */
	public void reset() {
		AdSession previous;
		boolean destroyVideo;
		synchronized (this) {
			previous = currentSession;
			if (previous == null) {
				resetViews();
				return;
			}
			currentSession = null;
			destroyVideo = previous.deactivate();
			resetViews();
		}
		previous.unbind();
		if (destroyVideo) {
			detachVideo(previous);
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public ImageView getCoverImageView() {
		return coverImageView;
	}

	/**
	 * The deprecated controls act on whichever session is current, with no key check, provided it
	 * is playable.
	 */
	@Deprecated
	public void startVideo() {
		SessionHandle hold = acquireCurrentHandle();
		if (hold == null) return;
		try {
			VideoView videoView = hold.videoView;
			if (videoView != null) {
				videoView.start();
			}
		} finally {
			releaseHandle(hold);
		}
	}

	@Deprecated
	public void stopVideo() {
		showVideoHandle(acquireCurrentHandle());
	}

	@Deprecated
	public void pauseVideo() {
		SessionHandle hold = acquireCurrentHandle();
		if (hold == null) return;
		try {
			VideoView videoView = hold.videoView;
			if (videoView != null) {
				videoView.pause();
			}
		} finally {
			releaseHandle(hold);
		}
	}

	@Deprecated
	public void setVideoMute(boolean mute) {
		SessionHandle hold = acquireCurrentHandle();
		if (hold == null) return;
		try {
			VideoView videoView = hold.videoView;
			if (videoView != null) {
				videoView.setMute(mute);
			}
		} finally {
			releaseHandle(hold);
		}
	}

	@Deprecated
	public int getVideoDuration() {
		SessionHandle hold = acquireCurrentHandle();
		if (hold == null) return 0;
		try {
			return hold.session.getDuration();
		} finally {
			releaseHandle(hold);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final void onDetachedFromWindow() {
		release();
		super.onDetachedFromWindow();
	}

	/**
	 * Runs while the view's lock is held. Glide requests are cleared and drawables nulled first,
	 * so a previous ad's image cannot show up in the new one.
	 */
	private void bindViews(AdSession session, AdImage image, String videoCoverUrl) {
		Context appContext = getContext().getApplicationContext();
		Glide.with(appContext).clear(imageView);
		Glide.with(appContext).clear(coverImageView);
		imageView.setImageDrawable(null);
		coverImageView.setImageDrawable(null);

		if (session.isVideo) {
			imageView.setVisibility(GONE);
			videoContainer.setVisibility(VISIBLE);
			coverImageView.setVisibility(VISIBLE);
			View videoView = session.videoView;
			// The parent check keeps addView from failing when the VideoView is already attached.
			if (videoView != null && videoView.getParent() == null) {
				videoContainer.addView(session.videoView);
			}
			if (usable(videoCoverUrl)) {
				Glide.with(getContext()).load(videoCoverUrl).into(coverImageView);
			}
			return;
		}

		imageView.setVisibility(VISIBLE);
		videoContainer.setVisibility(GONE);
		coverImageView.setVisibility(GONE);
		// A null image yields an empty URL, which usable rejects, leaving imageView blank.
		String imageUrl = image == null ? "" : image.getUrl();
		if (usable(imageUrl)) {
			Glide.with(getContext()).load(imageUrl).into(imageView);
		}
	}

	private void resetViews() {
		Context appContext = getContext().getApplicationContext();
		Glide.with(appContext).clear(imageView);
		Glide.with(appContext).clear(coverImageView);
		imageView.setImageDrawable(null);
		coverImageView.setImageDrawable(null);
		imageView.setVisibility(GONE);
		coverImageView.setVisibility(GONE);
		videoContainer.setVisibility(GONE);
	}

	/**
	 * A null session or a null argument gives false; session.adId and adSlot are non-null because
	 * bindAd rejects empty values.
	 */
	private static boolean matches(AdSession session, String adId, String adSlot, long sessionId) {
		return session != null && session.sessionId == sessionId && session.adId.equals(adId) && session.adSlot.equals(adSlot);
	}

	private static boolean usable(String value) {
		return value != null && value.length() != 0;
	}

	/**
	 * The playability check runs outside the lock because it calls AdEventReporter; when it fails,
	 * the hold is given back at once.
	 */
	private SessionHandle acquireCurrentHandle() {
		SessionHandle hold;
		synchronized (this) {
			hold = acquireHandle(currentSession);
		}
		if (hold != null && !hold.session.isPlayable()) {
			releaseHandle(hold);
			return null;
		}
		return hold;
	}

	private SessionHandle acquireHandleByKey(String adId, long sessionId, String adSlot) {
		SessionHandle hold;
		synchronized (this) {
			if (!matches(currentSession, adId, adSlot, sessionId)) {
				return null;
			}
			hold = acquireHandle(currentSession);
		}
		if (hold != null && !hold.session.isPlayable()) {
			releaseHandle(hold);
			return null;
		}
		return hold;
	}

	/**
	 * retain happens in the same locked block as the currency check, so a handle exists only for
	 * the session that was current at that moment.
	 */
	private SessionHandle acquireHandle(AdSession session) {
		synchronized (this) {
			return currentSession == session && session != null && session.retain() ? new SessionHandle(session, session.videoView) : null;
		}
	}

	/**
	 * Stops playback, then shows the cover and reports event 9 only if the session is still
	 * current and open; a non-null handle is released on every path.
	 */
	private void showVideoHandle(SessionHandle hold) {
		if (hold == null) return;
		boolean shouldDispatch = false;
		try {
			VideoView videoView = hold.videoView;
			if (videoView != null) {
				videoView.stop();
			}
			synchronized (this) {
				if (currentSession == hold.session && hold.session.isOpen()) {
					coverImageView.setVisibility(VISIBLE);
					shouldDispatch = true;
				}
			}
			if (shouldDispatch) {
				dispatchMediaEvent(hold.session, 9, 0, "");
			}
		} finally {
			releaseHandle(hold);
		}
	}

	/**
	 * releaseHold returns true only for the last release after deactivation. For example,
	 * holdCount 1 with active false drops to 0, marks the session unbound and triggers the detach;
	 * a further call with count 0 returns false.
	 */
	private void releaseHandle(SessionHandle hold) {
		if (hold != null && hold.session.releaseHold()) {
			detachVideo(hold.session);
		}
	}

	/**
	 * The listener is cleared before release so no callbacks reach a discarded session; the view
	 * is removed only while it still sits in videoContainer.
	 */
	private void detachVideo(AdSession session) {
		VideoView videoView = session == null ? null : session.videoView;
		if (videoView == null) {
			return;
		}
		videoView.setListener(null);
		videoView.release();
		ViewParent parent = videoView.getParent();
		ViewGroup container = this.videoContainer;
		if (parent == container) {
			container.removeView(videoView);
		}
	}

	/**
	 * A negative duration clamps to 0, so -1 gives 0. The duration is stored, and three events are
	 * dispatched, only if the session is still current and open.
	 */
	public static void onVideoPrepared(IFLYMediaView view, AdSession session, int duration) {
		SessionHandle hold = view.acquireHandle(session);
		if (hold == null) return;
		int safeDuration = Math.max(duration, 0);
		try {
			boolean current;
			synchronized (view) {
				current = view.currentSession == session && session.isOpen();
				if (current) {
					session.setDuration(safeDuration);
				}
			}
			if (current) {
				dispatchMediaEvent(session, 1, 0, "");
				dispatchMediaEvent(session, 3, 0, "");
				dispatchMediaEvent(session, 4, safeDuration, "");
			}
		} finally {
			view.releaseHandle(hold);
		}
	}

	/**
	 * Once playback runs, hides the cover and reports the caller's event type, but only for the
	 * still-current session.
	 */
	public static void onVideoPlaying(IFLYMediaView view, AdSession session, int eventType) {
		SessionHandle hold = view.acquireHandle(session);
		if (hold == null) return;
		try {
			boolean current;
			synchronized (view) {
				current = view.currentSession == session && session.isOpen();
				if (current) {
					view.coverImageView.setVisibility(GONE);
				}
			}
			if (current) {
				dispatchMediaEvent(session, eventType, 0, "");
			}
		} finally {
			view.releaseHandle(hold);
		}
	}

	/**
	 * No recheck is made here, because acquireHandle already required the session to be current
	 * and active when the handle was taken.
	 */
	public static void onVideoEvent(IFLYMediaView view, AdSession session, int eventType) {
		SessionHandle hold = view.acquireHandle(session);
		if (hold == null) return;
		try {
			dispatchMediaEvent(session, eventType, 0, "");
		} finally {
			view.releaseHandle(hold);
		}
	}

	public static void onVideoFinished(IFLYMediaView view, AdSession session) {
		SessionHandle hold = view.acquireHandle(session);
		if (hold == null) return;
		try {
			boolean current;
			synchronized (view) {
				current = view.currentSession == session && session.isOpen();
				if (current) {
					view.coverImageView.setVisibility(VISIBLE);
				}
			}
			if (current) {
				dispatchMediaEvent(session, 8, 0, "");
			}
		} finally {
			view.releaseHandle(hold);
		}
	}

	/**
	 * A null message is reported as an empty string.
	 */
	public static void onVideoError(IFLYMediaView view, AdSession session, String message) {
		SessionHandle hold = view.acquireHandle(session);
		if (hold == null) return;
		try {
			dispatchMediaEvent(session, 10, 71012, message == null ? "" : message);
		} finally {
			view.releaseHandle(hold);
		}
	}

	private static void dispatchMediaEvent(AdSession session, int eventType, int extraCode, String extraMessage) {
        AdEventReporter.reportMediaEvent(session.adId, session.adSlot, session.sessionId, eventType, extraCode, extraMessage);
    }

	private static FrameLayout.LayoutParams matchParentParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Each session starts active, and deactivate ends it. holdCount counts outstanding handles,
	 * and unbound marks that its video release has been claimed, so that deactivate and
	 * releaseHold hand the detach to exactly one caller.
	 */
	public final class AdSession implements IFLYNativeAdBinding {
		final String adId;
		final String adSlot;
		final long sessionId;
		final boolean isVideo;
		VideoView videoView; // 视频播放管理器
		private int holdCount; // 引用计数
		private boolean durationSet;
		private boolean unbound;
		private int duration;
		private boolean active = true; // 是否存活

		public AdSession(long sessionId, String adId, String adSlot, boolean isVideo) {
			this.adId = adId;
			this.adSlot = adSlot;
			this.sessionId = sessionId;
			this.isVideo = isVideo;
		}

		/**
		 * Fails after deactivation, so no new handle can be taken on an ended session.
		 */
		public final synchronized boolean retain() {
			if (!active) {
				return false;
			}
			holdCount++;
			return true;
		}

		public final synchronized boolean releaseHold() {
			if (holdCount <= 0) {
				return false;
			}
			--holdCount;
			return !active && holdCount == 0 && !unbound ? (unbound = true) : false;
		}

		/**
		 * Needs both the local active flag and AdEventReporter's binding state for the same key.
		 */
		public final boolean isPlayable() {
			boolean alive;
			synchronized (this) {
				alive = active;
			}
			return alive && AdEventReporter.isBindingActive(adId, sessionId, adSlot);
		}

		@Override
		public final boolean isActive() {
			return isPlayable();
		}

		@Override
		public final void close() {
			unbind();
		}

		@Override
		public final void unbind() {
			AdEventReporter.unbind(adId, sessionId, adSlot);
		}

		public final synchronized void setDuration(int duration) {
			if (!active) {
				return;
			}
			this.durationSet = true;
			this.duration = Math.max(duration, 0);
		}

		/**
		 * Stays 0 until setDuration has run while the session was active.
		 */
		public final synchronized int getDuration() {
			return durationSet ? Math.max(duration, 0) : 0;
		}

		public final synchronized boolean isOpen() {
			return active;
		}

		/**
		 * Returns true only when this call ends the session with no holds outstanding; while holds
		 * remain, the detach is left to releaseHold.
		 */
		public final synchronized boolean deactivate() {
			if (!active) {
				return false;
			}
			active = false;
			if (holdCount == 0 && !unbound) {
				unbound = true;
				return true;
			}
			return false;
		}
	}

	/**
	 * Captures the VideoView at acquire time, so callers use the same instance the hold keeps
	 * alive.
	 */
	public static final class SessionHandle {
		final AdSession session;
		final VideoView videoView;

		public SessionHandle(AdSession session, VideoView videoView) {
			this.session = session;
			this.videoView = videoView;
		}
	}
}
