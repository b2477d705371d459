/*
 * A BaseVideoView that plays one course resource through AliDKPlayer and reports watch progress.
 * setResSource chooses the resource, and prepareDataSource turns it into a URL or auth source and
 * resumes at mCurrentPosition. start posts a 500 ms polling runnable that passes each new whole
 * second to the play-time listener and sends a report heartbeat every 60 seconds; pause,
 * onCompletion and release send suspend, finish and unfinished heartbeats. isCompletion stops the
 * polling after completion and keeps release from sending an unfinished report.
 */
package com.galmetra.tes.ui.course.videoplayer;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.blankj.utilcode.util.StringUtils;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.util.L;
import com.galmetra.tes.ui.course.bean.CourseHeartbeatBean;
import com.galmetra.tes.ui.course.bean.CourseSectionBean;

public class AliDKVideoView extends BaseVideoView<AliDKPlayer> {
    // 播放器播放状态是否完成
    private boolean isCompletion = false;
    protected CourseSectionBean.ResBean mResSource;
    private HeartbeatCallback heartbeatCallback;
    private PlayTimeChangeListener playTimeChangeListener;

    public AliDKVideoView(Context context) {
        this(context, null);
    }

    public AliDKVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliDKVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The library's progress manager is cleared, and the factory is replaced so that every
        // player this view creates is an AliDKPlayer.
        mProgressManager = null;
        mPlayerFactory = AliDKPlayerFactory.create();
    }

    @Override
    protected boolean prepareDataSource() {
        if (mResSource != null) {
            // An empty play auth selects plain URL playback; otherwise the video id and play auth
            // are used.
            if (StringUtils.isEmpty(mResSource.getPlayAuth())) {
                UrlSource urlSource = new UrlSource();
                urlSource.setTitle(mResSource.getResName());
                urlSource.setUri(mResSource.getVideoUrl());
                mMediaPlayer.setDataSource(urlSource);
            }else{
                VidAuth vidAuth = new VidAuth();
                vidAuth.setPlayAuth(mResSource.getPlayAuth());
                vidAuth.setVid(mResSource.getVideoId());
                mMediaPlayer.setDataSource(vidAuth);
            }
            // Seeks to the stored position so that a re-prepared resource resumes where it was.
            mMediaPlayer.seekTo(mCurrentPosition);
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        super.start();
        if (mResSource != null) {
            // Polling starts only when a resource is set.
            post(playingLoopRunnable);
        }
    }

    private final Runnable playingLoopRunnable = new Runnable() {

        private long playTime = 0;

        @Override
        public void run() {
            // Any pending copy is removed first, so repeated start calls never keep two loops
            // running.
            removeCallbacks(playingLoopRunnable);
            if (heartbeatCallback == null || mResSource == null) return;
            if (isCompletion) return;
            // The position is in whole seconds; for example 59,300 ms and 59,800 ms both give 59,
            // so the listener fires once per second although polling runs every 500 ms.
            long position = mCurrentPosition / 1000;
            if (playTime == position) {
                postDelayed(this, 500);
                return;
            }
            playTime = position;
            playTimeChangeListener.onPlayTimeChange(playTime, mResSource);
            // For example, reaching second 120 sends a report, while second 0 is excluded by the
            // playTime > 0 check.
            if (playTime % 60 == 0 && playTime > 0) {
                // 60秒回调一次
                heartbeatCallback.onHeartbeat(CourseHeartbeatBean.STATUS_REPORT, playTime, mResSource);
            }
            postDelayed(this, 500);
        }
    };

    @Override
    public void pause() {
        // A suspend heartbeat goes out only while the player is actually playing, so pausing an
        // already paused view does not report again.
        if (heartbeatCallback != null && mResSource != null && isInPlaybackState() && mMediaPlayer.isPlaying()) {
            heartbeatCallback.onHeartbeat(CourseHeartbeatBean.STATUS_SUSPEND, mCurrentPosition / 1000, mResSource);
        }
        super.pause();
    }

    @Override
    public void release() {
        // An unfinished report is sent unless completion already sent finish; clearing the
        // resource afterwards also makes the next poll return without posting again.
        if (heartbeatCallback != null && mResSource != null && !isCompletion) {
            heartbeatCallback.onHeartbeat(CourseHeartbeatBean.STATUS_UNFINISH, mCurrentPosition / 1000, mResSource);
        }
        mResSource = null;
        isCompletion = false;
        super.release();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // isCompletion blocks a second finish heartbeat if completion is reported twice.
        if (heartbeatCallback != null && mResSource != null && !isCompletion) {
            heartbeatCallback.onHeartbeat(CourseHeartbeatBean.STATUS_FINISH, mCurrentPosition / 1000, mResSource);
        }
        isCompletion = true;
    }

    @Override
    public void skipPositionWhenPlay(int position) {
        // Callers pass seconds and the base call receives milliseconds; for example 90 becomes
        // 90,000.
        super.skipPositionWhenPlay(position * 1000);
    }

    // 播放资源
    public void setResSource(CourseSectionBean.ResBean resSource) {
        mResSource = resSource;
    }

    public void setHeartbeatCallback(HeartbeatCallback heartbeatCallback) {
        this.heartbeatCallback = heartbeatCallback;
    }

    public void setPlayTimeChangeListener(PlayTimeChangeListener playTimeChangeListener) {
        this.playTimeChangeListener = playTimeChangeListener;
    }

    public interface HeartbeatCallback {
        void onHeartbeat(String action, long playTime, CourseSectionBean.ResBean resource);
    }

    public interface PlayTimeChangeListener {
        void onPlayTimeChange(long playTime, CourseSectionBean.ResBean resource);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        L.d("onSaveInstanceState: " + mCurrentPosition);
        saveProgress();
        return super.onSaveInstanceState();
    }
}
