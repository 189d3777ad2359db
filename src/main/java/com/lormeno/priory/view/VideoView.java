package com.lormeno.priory.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * The player of a video ad: the platform VideoView, with mute, play-state and stop, telling its
 * listener what the player does.
 */
final class VideoView extends android.widget.VideoView {
    private VideoViewListener listener;
    private MediaPlayer player;
    private boolean muted;

    VideoView(Context context) {
        super(context);
        setOnPreparedListener(mp -> {
            player = mp;
            applyMute();
            if (listener != null) {
                listener.onPrepared(mp.getDuration());
            }
        });
        setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onFinished();
            }
        });
        setOnErrorListener((mp, what, extra) -> {
            if (listener != null) {
                listener.onError("player error " + what + "/" + extra);
            }
            return true;
        });
    }

    void setListener(VideoViewListener listener) {
        this.listener = listener;
    }

    void load(String url) {
        setVideoURI(Uri.parse(url));
    }

    void setMute(boolean mute) {
        muted = mute;
        applyMute();
    }

    private void applyMute() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    /**
     * Plays only while attached and in the foreground.
     */
    void updatePlayState(boolean detached, boolean foreground) {
        if (!detached && foreground) {
            start();
        } else {
            pause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (listener != null) {
            listener.onPlaying();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            listener.onPaused();
        }
    }

    void stop() {
        super.pause();
        seekTo(0);
    }

    void release() {
        stopPlayback();
        player = null;
    }
}
