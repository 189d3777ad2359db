package com.lormeno.priory.view;

/**
 * Passes one session's player events to its media view. Event types: 5 playing, 6 paused.
 */
final class VideoViewListener {
    private final IFLYMediaView view;
    private final IFLYMediaView.AdSession session;

    VideoViewListener(IFLYMediaView view, IFLYMediaView.AdSession session) {
        this.view = view;
        this.session = session;
    }

    void onPrepared(int duration) {
        IFLYMediaView.onVideoPrepared(view, session, duration);
    }

    void onPlaying() {
        IFLYMediaView.onVideoPlaying(view, session, 5);
    }

    void onPaused() {
        IFLYMediaView.onVideoEvent(view, session, 6);
    }

    void onFinished() {
        IFLYMediaView.onVideoFinished(view, session);
    }

    void onError(String message) {
        IFLYMediaView.onVideoError(view, session, message);
    }
}
