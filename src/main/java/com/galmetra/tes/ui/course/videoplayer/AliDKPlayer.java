/*
 * Adapts an AliPlayer to the videoplayer library's AbstractPlayer contract so that a BaseVideoView
 * can drive it. initPlayer creates the native player, applies buffer settings and registers the
 * listener fields below, which turn SDK callbacks into calls on mPlayerEventListener. Play state,
 * buffered percentage and current position are cached in fields that start/pause/stop and the info
 * callbacks update, while duration and speed are read from the SDK on each call. initPlayer must
 * run before any other method, because every other method uses mAliPlayer, and release detaches
 * each listener before freeing the native player.
 */
package com.galmetra.tes.ui.course.videoplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import xyz.doikki.videoplayer.player.AbstractPlayer;

import java.util.Map;

public class AliDKPlayer extends AbstractPlayer {

    protected AliPlayer mAliPlayer;
    private final Context mAppContext;
    /**
     * Set by prepareAsync and cleared on the first rendering-start callback, so
     * MEDIA_INFO_RENDERING_START is reported once per preparation and not again when rendering
     * restarts.
     */
    private boolean mIsPreparing;
    /**
     * Holds the result of the last start, pause or stop call; isPlaying returns this instead of
     * asking the SDK.
     */
    private boolean mIsPlaying;
    /**
     * A value from 0 to 100, derived in onInfoListener from the buffered position.
     */
    private int mBufferedPercent;
    /**
     * Milliseconds, changed only by CurrentPosition info events, so between events it holds the
     * last reported value.
     */
    private long mCurrentPosition;

    public AliDKPlayer(Context context) {
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void initPlayer() {
        // The listener fields are final instance initializers, so they already exist when
        // initPlayer runs and can be registered directly.
        mAliPlayer = AliPlayerFactory.createAliPlayer(mAppContext);
        setOptions();
        mAliPlayer.setOnCompletionListener(onCompletionListener);
        mAliPlayer.setOnErrorListener(onErrorListener);
        mAliPlayer.setOnPreparedListener(onPreparedListener);
        mAliPlayer.setOnRenderingStartListener(onRenderingStartListener);
        mAliPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        mAliPlayer.setOnInfoListener(onInfoListener);
        mAliPlayer.setOnLoadingStatusListener(onLoadingStatusListener);
        mAliPlayer.setOnStateChangedListener(onStateChangedListener);
        mAliPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    /**
     * Plain URL playback, used by AliDKVideoView when the resource has no play auth.
     */
    public void setDataSource(UrlSource urlSource) {
        mAliPlayer.setDataSource(urlSource);
    }

    /**
     * Playback by video id plus a play auth credential.
     */
    public void setDataSource(VidAuth vidAuth) {
        mAliPlayer.setDataSource(vidAuth);
    }

    public void updateVidAuth(VidAuth vidAuth) {
        mAliPlayer.updateVidAuth(vidAuth);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {

    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) {

    }

    @Override
    public void start() {
        try {
            // The flag is set after the call, so a start that throws and raises onError leaves
            // isPlaying() false.
            mAliPlayer.start();
            mIsPlaying = true;
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void pause() {
        try {
            // The flag is cleared before the call, so even a pause that throws leaves isPlaying()
            // false.
            mIsPlaying = false;
            mAliPlayer.pause();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void stop() {
        try {
            mIsPlaying = false;
            mAliPlayer.stop();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            // Marked before prepare so that onRenderingStartListener can recognise the first frame
            // of this preparation.
            mIsPreparing = true;
            mAliPlayer.prepare();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void reset() {
        // After the reset the surface and display are detached and volume goes back to full, so a
        // reused player keeps neither the old surface nor a lowered volume.
        mAliPlayer.reset();
        mAliPlayer.setSurface(null);
        mAliPlayer.setDisplay(null);
        mAliPlayer.setVolume(1);
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public void seekTo(long time) {
        try {
            // The time is in milliseconds; Accurate mode asks the SDK for the exact position
            // rather than a nearby keyframe.
            mAliPlayer.seekTo(time, IPlayer.SeekMode.Accurate);
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void release() {
        // Listeners are detached first, so no callback reaches mPlayerEventListener during or
        // after the native release; a failing release is only logged.
        mAliPlayer.setOnCompletionListener(null);
        mAliPlayer.setOnErrorListener(null);
        mAliPlayer.setOnPreparedListener(null);
        mAliPlayer.setOnRenderingStartListener(null);
        mAliPlayer.setOnVideoSizeChangedListener(null);
        mAliPlayer.setOnInfoListener(null);
        mAliPlayer.setOnLoadingStatusListener(null);
        mAliPlayer.setOnStateChangedListener(null);
        mAliPlayer.setOnSeekCompleteListener(null);
        try {
            mAliPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public long getDuration() {
        return mAliPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return mBufferedPercent;
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            mAliPlayer.setSurface(surface);
            // A redraw follows the surface change, and a failure in either step is reported as a
            // playback error.
            mAliPlayer.redraw();
        } catch (Exception e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        try {
            mAliPlayer.setDisplay(holder);
            mAliPlayer.redraw();
        } catch (Exception e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void setVolume(float v1, float v2) {
        // The SDK takes a single volume, so the left and right values are averaged; for example
        // 1.0 and 0.5 give 0.75.
        mAliPlayer.setVolume((v1 + v2) / 2);
    }

    @Override
    public void setLooping(boolean isLooping) {
        mAliPlayer.setLoop(isLooping);
    }

    @Override
    public void setOptions() {
        // The current config is read, edited and written back, so SDK values for fields not set
        // here are kept.
        PlayerConfig playerConfig = mAliPlayer.getConfig();
        // 设置最大缓冲区为30秒
        playerConfig.mMaxBufferDuration = 30000;
        // 设置高缓冲的时长为3秒
        playerConfig.mHighBufferDuration = 3000;
        //设置开始缓冲的时长值为0.5秒（单位是ms）
        playerConfig.mStartBufferDuration = 500;
        mAliPlayer.setConfig(playerConfig);
    }

    @Override
    public void setSpeed(float speed) {
        mAliPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        try {
            return mAliPlayer.getSpeed();
        } catch (Exception e) {
            mPlayerEventListener.onError();
            // When the SDK call fails, normal speed 1 is returned after the error is reported.
            return 1;
        }
    }

    @Override
    public long getTcpSpeed() {
        return 0;
    }

    private final IPlayer.OnCompletionListener onCompletionListener =
            () -> mPlayerEventListener.onCompletion();

    private final IPlayer.OnErrorListener onErrorListener = errorInfo -> mPlayerEventListener.onError();

    private final IPlayer.OnPreparedListener onPreparedListener = () -> {
        // 准备好之后就调用开始
        mPlayerEventListener.onPrepared();
        // The prepared notice goes out before start, so listeners see the prepared state before
        // mIsPlaying becomes true and playback begins without the view calling start.
        start();
    };

    private final IPlayer.OnRenderingStartListener onRenderingStartListener = () -> {
        if (mIsPreparing) {
            mPlayerEventListener.onInfo(MEDIA_INFO_RENDERING_START, 0);
            mIsPreparing = false;
        }
    };

    private final IPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = (width, height) -> {
        // Zero dimensions are dropped, so the view is never asked to size itself to an empty
        // video.
        if (width == 0 || height == 0) {
            return;
        }
        mPlayerEventListener.onVideoSizeChanged(width, height);
    };

    private final IPlayer.OnInfoListener onInfoListener = infoBean -> {
        if (infoBean.getCode() == InfoCode.BufferedPosition) {
            // The extra value is the buffered position in ms, kept as a percentage of the duration.
            long duration = getDuration();
            // For example, 45,000 ms buffered of a 180,000 ms duration gives 45000 * 100 / 180000
            // = 25; a zero or negative duration gives 0 instead of a division by zero.
            mBufferedPercent = duration > 0 ? (int) (infoBean.getExtraValue() * 100 / duration) : 0;
        } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
            mCurrentPosition = infoBean.getExtraValue();
        }
    };

    private final IPlayer.OnLoadingStatusListener onLoadingStatusListener = new IPlayer.OnLoadingStatusListener() {
        @Override
        public void onLoadingBegin() {
            // Loading begin and end are forwarded as the library's buffering start and buffering
            // end info codes.
            mPlayerEventListener.onInfo(MEDIA_INFO_BUFFERING_START, 0);
        }

        @Override
        public void onLoadingProgress(int percent, float speed) {

        }

        @Override
        public void onLoadingEnd() {
            mPlayerEventListener.onInfo(MEDIA_INFO_BUFFERING_END, 0);
        }
    };

    private final IPlayer.OnStateChangedListener onStateChangedListener = newState -> {
        // 回调播放器状态
    };

    private final IPlayer.OnSeekCompleteListener onSeekCompleteListener = () -> {
        // 回调seek完成事件
    };

}
