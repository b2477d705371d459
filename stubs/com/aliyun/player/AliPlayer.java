/*
 * Stand-in for the Aliyun player SDK (a renderer, not served). It draws nothing: it learns the
 * media's length from the "duration" parameter (seconds) of the source URL, and while playing its
 * position advances with the main looper's clock, reported as InfoCode.CurrentPosition every half
 * second, until it completes at the duration. It holds the whole media once prepared, reported as
 * InfoCode.BufferedPosition at the duration. A source it cannot measure (a vid and play auth) fails
 * to prepare.
 */
package com.aliyun.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

public class AliPlayer implements IPlayer {

    private static final long TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String uri;
    private PlayerConfig config = new PlayerConfig();
    private boolean prepared;
    private boolean playing;
    private boolean loop;
    private float speed = 1f;
    private long duration;
    private long position;
    private long playingSince;
    private long positionAtStart;

    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = currentPosition();
            if (position >= duration) {
                if (loop) {
                    seekTo(0, SeekMode.Accurate);
                } else {
                    position = duration;
                    playing = false;
                    reportPosition();
                    if (onCompletionListener != null) onCompletionListener.onCompletion();
                    return;
                }
            }
            reportPosition();
            handler.postDelayed(this, TICK_MS);
        }
    };

    private long currentPosition() {
        if (!playing) return position;
        return positionAtStart + (long) ((SystemClock.uptimeMillis() - playingSince) * speed);
    }

    private void reportPosition() {
        if (onInfoListener != null) onInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, position));
    }

    public void setDataSource(UrlSource urlSource) {
        uri = urlSource.getUri();
    }

    public void setDataSource(VidAuth vidAuth) {
        uri = null;
    }

    public void updateVidAuth(VidAuth vidAuth) {
    }

    public void prepare() {
        handler.post(() -> {
            String seconds = uri == null ? null : Uri.parse(uri).getQueryParameter("duration");
            if (seconds == null) {
                if (onErrorListener != null) onErrorListener.onError(new ErrorInfo("cannot play " + uri));
                return;
            }
            duration = Long.parseLong(seconds) * 1000;
            position = Math.min(position, duration);
            prepared = true;
            if (onInfoListener != null) onInfoListener.onInfo(new InfoBean(InfoCode.BufferedPosition, duration));
            // This stub always reports a fixed 1280 by 720 size, whereas the SDK player reports
            // the real size of the source.
            if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(1280, 720);
            if (onPreparedListener != null) onPreparedListener.onPrepared();
        });
    }

    public void start() {
        if (!prepared || playing) return;
        positionAtStart = position;
        playingSince = SystemClock.uptimeMillis();
        playing = true;
        if (onRenderingStartListener != null) onRenderingStartListener.onRenderingStart();
        handler.post(tick);
    }

    public void pause() {
        position = currentPosition();
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void seekTo(long time, SeekMode mode) {
        position = prepared ? Math.max(0, Math.min(time, duration)) : Math.max(0, time);
        positionAtStart = position;
        playingSince = SystemClock.uptimeMillis();
        reportPosition();
        if (onSeekCompleteListener != null) handler.post(onSeekCompleteListener::onSeekComplete);
    }

    public void reset() {
        stop();
        position = 0;
        duration = 0;
    }

    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The surface is ignored in this stub, whereas the SDK player renders decoded frames onto it.
     */
    public void setSurface(Surface surface) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void redraw() {
    }

    /**
     * The volume is dropped in this stub; the SDK player applies it to the playback audio.
     */
    public void setVolume(float volume) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setSpeed(float speed) {
        position = currentPosition();
        positionAtStart = position;
        playingSince = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }

    public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }

    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }

    public void setOnRenderingStartListener(OnRenderingStartListener l) { onRenderingStartListener = l; }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChangedListener = l; }

    public void setOnInfoListener(OnInfoListener l) { onInfoListener = l; }

    /**
     * The listener is not kept, so no loading begin, progress or end ever arrives, while the SDK
     * player reports its buffering through it.
     */
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) { }

    /**
     * The listener is not kept either, so no state change is ever reported, unlike the SDK player.
     */
    public void setOnStateChangedListener(OnStateChangedListener l) { }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekCompleteListener = l; }
}
