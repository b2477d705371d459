/*
 * A course video controller that stops the learner from seeking past the furthest point they have
 * reached, unless enableFastForwardUnlearned is true. Play positions reported through setProgress
 * raise maxLearnedPositionMS. The seek bar release handler and the horizontal slide gesture both
 * test their target against that mark: the bar clamps the target to the mark, and the gesture is
 * dropped. The player and play state callbacks set the title bar, bottom bar, lock button,
 * spinner, thumbnail, replay button and network warning. Positions are milliseconds inside, but
 * maxLearnedPosition and currentPosition expose whole seconds.
 */
package com.galmetra.tes.ui.course.videoplayer

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videoplayer.controller.GestureVideoController
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.player.VideoViewManager
import xyz.doikki.videoplayer.util.PlayerUtils
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.ext.toast
import com.galmetra.tes.R

/**
 * The learned mark belongs to this instance, so it starts at zero until maxLearnedPosition is set
 * or progress is reported.
 */
@SuppressLint("ViewConstructor")
class CourseVideoController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GestureVideoController(context, attrs, defStyleAttr) {
    /**
     * 是否允许快进尚未学到的部分
     */
    var enableFastForwardUnlearned = false

    /**
     * 是否正在拖动进度条
     */
    private var mIsDragging = false

    /**
     * 已经学习到的最大视频时长位置（毫秒）
     */
    private var maxLearnedPositionMS: Long = 0

    /**
     * setEnableOrientation here goes through the override below, so the orientation helper is
     * enabled right at construction.
     */
    init {
        addControlComponent(ErrorView(context))
        addControlComponent(CourseGestureView(context))
        setEnableInNormal(true)
        setEnableOrientation(true)
    }

    /**
     * Every view looked up by id in this class comes from this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.course_video_player_controller_layout
    }

    fun getThumbImageView() = findViewById<ImageView>(R.id.ivVideoControllerThumb)
    fun getTitleBar() = findViewById<TitleBar>(R.id.barVideoControllerTitle)

    /**
     * Whole seconds over the millisecond mark: the getter truncates, so 90500 ms reads as 90, and
     * setting 90 stores 90000. Setting a low value does not stick for long, because setProgress
     * raises it again as playback passes it.
     */
    var maxLearnedPosition: Long
        get() = maxLearnedPositionMS / 1000
        set(value) {
            maxLearnedPositionMS = value * 1000
        }

    /**
     * Truncated to whole seconds, e.g. 12999 ms from the wrapper reads as 12.
     */
    val currentPosition: Long
        get() = mControlWrapper.currentPosition / 1000

    override fun initView() {
        super.initView()
        //适配Android5.0
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val seekBar = findViewById<SeekBar>(R.id.seekVideoControllerBottomBar)
            seekBar.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        findViewById<ImageView>(R.id.ivVideoControllerLock)
            .setOnClickListener { mControlWrapper.toggleLockState() }

        // The continue button belongs to the network warning shown on STATE_START_ABORT. The flag
        // is set on the shared VideoViewManager instance, not on this controller, and playback
        // starts only after it is set.
        findViewById<AppCompatButton>(R.id.btnVideoControllerContinuePlay).setOnClickListener {
            findViewById<LinearLayout>(R.id.llVideoControllerNetWarningLayout).visibility = View.GONE
            VideoViewManager.instance().setPlayOnMobileNetwork(true)
            mControlWrapper.start()
        }
        findViewById<ImageView>(R.id.ivVideoControllerCompleteReplay)
            .setOnClickListener { mControlWrapper.replay(true) }
        findViewById<ImageView>(R.id.ivVideoControllerBottomPlay)
            .setOnClickListener { togglePlay() }
        findViewById<ImageView>(R.id.ivVideoControllerBottomFullscreen)
            .setOnClickListener { toggleFullScreen() }
        findViewById<SeekBar>(R.id.seekVideoControllerBottomBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // The drag flag makes setProgress skip its updates so they cannot move the thumb
                // under the finger. Stopping progress and fade-out keeps the controls still and
                // visible during the drag.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    mIsDragging = true
                    stopProgress()
                    stopFadeOut()
                }

                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags change the label here, because setProgress writes the label
                    // itself for programmatic updates.
                    if (!fromUser) {
                        return
                    }
                    findViewById<TextView>(R.id.tvVideoControllerBottomCurrentTime).text =
                        PlayerUtils.stringForTime(progress)
                }

                // The bar's max is the duration in ms, so progress is a target position in ms.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val progress = seekBar.progress.toLong()
                    var targetPosition = progress
                    // Only forward seeks past the mark are limited. For example, with a mark of
                    // 60000 a release at 95000 shows the toast and seeks to 60000, while a release
                    // at 30000 seeks freely.
                    if (!enableFastForwardUnlearned && maxLearnedPositionMS < progress) {
                        toast(R.string.seek_disable_tips)
                        targetPosition = maxLearnedPositionMS
                    }
                    mControlWrapper.seekTo(targetPosition)
                    // The drag flag is cleared before startProgress so the first update after the
                    // seek is not skipped.
                    mIsDragging = false
                    startProgress()
                    startFadeOut()
                }
            })
    }

    override fun slideToChangePosition(deltaX: Float) {
        val duration = mControlWrapper.duration.toInt()
        // One full-width swipe is worth 120000 ms, in the opposite direction to the sign of
        // deltaX. For example, with a width of 1080 and deltaX of -540, the target is the current
        // position plus 60000.
        var newPosition = (-deltaX / measuredWidth * 120000
                + mControlWrapper.getCurrentPosition()).toInt()
        // The target is clamped to [0, duration] before the check, so a swipe past the end is
        // tested as the end itself.
        if (newPosition > duration) newPosition = duration
        if (newPosition < 0) newPosition = 0
        // Past the mark, the gesture is dropped and super never runs, so the slide has no effect
        // at all.
        if (!enableFastForwardUnlearned && maxLearnedPositionMS < newPosition) {
            return
        }
        super.slideToChangePosition(deltaX)
    }

    /**
     * The mark only grows here, from positions reported during playback. Because of the early
     * return, nothing is recorded while the bar is being dragged.
     */
    override fun setProgress(duration: Int, position: Int) {
        // 如果正在触摸拖动进度条，则不更新
        if (mIsDragging) {
            return
        }
        if (maxLearnedPositionMS < position) {
            maxLearnedPositionMS = position.toLong()
        }
        // A duration of zero or less disables the bar and leaves its max and progress unchanged.
        if (duration > 0) {
            findViewById<SeekBar>(R.id.seekVideoControllerBottomBar).isEnabled = true
            findViewById<SeekBar>(R.id.seekVideoControllerBottomBar).max = duration
            findViewById<SeekBar>(R.id.seekVideoControllerBottomBar).progress = position
        } else {
            findViewById<SeekBar>(R.id.seekVideoControllerBottomBar).isEnabled = false
        }
        // The Long multiply avoids Int overflow: at 100 percent, a duration above 21474836 ms
        // (about six hours) would overflow an Int product.
        val percent = mControlWrapper.getBufferedPercentage()
        // The bar's max is the duration in ms, so the buffered percentage is scaled to it.
        findViewById<SeekBar>(R.id.seekVideoControllerBottomBar).secondaryProgress = (percent * duration.toLong() / 100).toInt()
        findViewById<TextView>(R.id.tvVideoControllerBottomTotalTime).text =
            PlayerUtils.stringForTime(duration)
        findViewById<TextView>(R.id.tvVideoControllerBottomCurrentTime).text =
            PlayerUtils.stringForTime(position)
    }

    /**
     * The selected state switches the lock icon. The visibility call with no animation hides the
     * bars as soon as the player is locked and shows them again when it is unlocked.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        if (isLocked) {
            findViewById<ImageView>(R.id.ivVideoControllerLock).isSelected = true
            toast(R.string.dkplayer_locked)
        } else {
            findViewById<ImageView>(R.id.ivVideoControllerLock).isSelected = false
            toast(R.string.dkplayer_unlocked)
        }
        onVisibilityChanged(!isLocked, null)
    }

    /**
     * The lock button only appears in fullscreen. Each visibility check skips views already in the
     * wanted state, so their animation does not restart.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        if (mControlWrapper.isFullScreen) {
            if (isVisible) {
                val lock = findViewById<ImageView>(R.id.ivVideoControllerLock)
                if (lock.visibility == GONE) {
                    lock.visibility = VISIBLE
                    anim?.let { lock.startAnimation(anim) }
                }
            } else {
                val lock = findViewById<ImageView>(R.id.ivVideoControllerLock)
                if (lock.visibility == VISIBLE) {
                    lock.visibility = GONE
                    anim?.let { lock.startAnimation(anim) }
                }
            }
        }
        // While locked, both bars are forced hidden whatever isVisible says. Only the bottom bar
        // is animated; the title bar disappears at once.
        if (mIsLocked) {
            val topContainer = findViewById<TitleBar>(R.id.barVideoControllerTitle)
            if (topContainer.visibility == VISIBLE) {
                topContainer.visibility = GONE
            }
            val bottomContainer =
                findViewById<LinearLayout>(R.id.llVideoControllerBottomContainer)
            if (bottomContainer.visibility == VISIBLE) {
                bottomContainer.visibility = GONE
                anim?.let { bottomContainer.startAnimation(it) }
            }
            return
        }
        // When unlocked, both bars follow isVisible, but the animation is again applied only to
        // the bottom container.
        val topContainer = findViewById<TitleBar>(R.id.barVideoControllerTitle)
        topContainer.visibility = if (isVisible) VISIBLE else GONE
        val bottomContainer = findViewById<LinearLayout>(R.id.llVideoControllerBottomContainer)
        bottomContainer.visibility = if (isVisible) VISIBLE else GONE
        anim?.let {
            bottomContainer.startAnimation(it)
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
        super.onPlayerStateChanged(playerState)
        when (playerState) {
            // Leaving fullscreen resets the controller to fill its parent and hides the lock,
            // which only appears in fullscreen.
            VideoView.PLAYER_NORMAL -> {
                setLayoutParams(
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                findViewById<ImageView>(R.id.ivVideoControllerLock).visibility = GONE
                findViewById<ImageView>(R.id.ivVideoControllerBottomFullscreen).isSelected = false
            }
            VideoView.PLAYER_FULL_SCREEN -> {
                // On entering fullscreen, the lock appears only if the controls are currently
                // showing.
                findViewById<ImageView>(R.id.ivVideoControllerLock).visibility =
                    if (isShowing) VISIBLE else GONE
                findViewById<ImageView>(R.id.ivVideoControllerBottomFullscreen).isSelected = true
            }
        }
        // This runs only when there is an activity and the screen has a cutout; other orientations
        // keep their current margins.
        mActivity?.takeIf { hasCutout() }?.apply {
            val orientation = requestedOrientation
            val cutoutHeight = getCutoutHeight()
            val lockPadding = PlayerUtils.dp2px(context, 24f)
            val params = this@CourseVideoController.findViewById<ImageView>(R.id.ivVideoControllerLock)
                .layoutParams as ConstraintLayout.LayoutParams

            when (orientation) {
                // In landscape, the cutout height is added to both side margins so the lock clears
                // the cutout on either side. For example, 24dp plus the cutout height.
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                    params.setMargins(
                        lockPadding + cutoutHeight,
                        0,
                        lockPadding + cutoutHeight,
                        0
                    )
                }
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                    params.setMargins(lockPadding, 0, lockPadding, 0)
                }
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
                    params.setMargins(lockPadding, 0, lockPadding, 0)
                }
            }
        }
    }

    /**
     * Three independent when blocks run on every state: the first sets the spinner and lock, the
     * second the bars and play button, the third the thumbnail, warning and replay overlays.
     */
    override fun onPlayStateChanged(playState: Int) {
        super.onPlayStateChanged(playState)
        // BUFFERED restarts the periodic progress updates.
        if (playState == VideoView.STATE_BUFFERED) {
            startProgress()
        }
        when (playState) {
            VideoView.STATE_ERROR, VideoView.STATE_PREPARED, VideoView.STATE_PLAYING,
            VideoView.STATE_PAUSED, VideoView.STATE_BUFFERED -> findViewById<ProgressBar>(
                R.id.pbVideoControllerLoading
            ).visibility = GONE
            VideoView.STATE_IDLE -> {
                findViewById<ImageView>(R.id.ivVideoControllerLock).isSelected = false
                findViewById<ProgressBar>(R.id.pbVideoControllerLoading).visibility = GONE
            }
            VideoView.STATE_PREPARING, VideoView.STATE_BUFFERING -> findViewById<ProgressBar>(
                R.id.pbVideoControllerLoading
            ).setVisibility(VISIBLE)
            // On completion the lock is hidden and unselected, so a replay starts unlocked.
            VideoView.STATE_PLAYBACK_COMPLETED -> {
                findViewById<ImageView>(R.id.ivVideoControllerLock).visibility = GONE
                findViewById<ImageView>(R.id.ivVideoControllerLock).isSelected = false
                findViewById<ProgressBar>(R.id.pbVideoControllerLoading).visibility = GONE
            }
        }
        when (playState) {
            // The bottom bar stays hidden until playback actually starts.
            VideoView.STATE_ERROR, VideoView.STATE_PREPARING,
            VideoView.STATE_PREPARED, VideoView.STATE_START_ABORT -> findViewById<LinearLayout>(R.id.llVideoControllerBottomContainer).visibility =
                GONE
            // The bar is reset to zero here so the next playback does not start from stale
            // progress or buffer marks.
            VideoView.STATE_IDLE, VideoView.STATE_PLAYBACK_COMPLETED -> {
                findViewById<TitleBar>(R.id.barVideoControllerTitle).visibility = VISIBLE
                findViewById<LinearLayout>(R.id.llVideoControllerBottomContainer).visibility = GONE
                findViewById<SeekBar>(R.id.seekVideoControllerBottomBar).progress = 0
                findViewById<SeekBar>(R.id.seekVideoControllerBottomBar).secondaryProgress = 0
            }
            // The bars follow the current show state instead of popping up on every resume, and
            // startProgress begins the timed setProgress calls.
            VideoView.STATE_PLAYING -> {
                findViewById<TitleBar>(R.id.barVideoControllerTitle).visibility =
                    if (mControlWrapper.isShowing) VISIBLE else GONE
                findViewById<LinearLayout>(R.id.llVideoControllerBottomContainer).visibility =
                    if (mControlWrapper.isShowing) VISIBLE else GONE
                findViewById<ImageView>(R.id.ivVideoControllerBottomPlay).isSelected = true
                startProgress()
            }
            VideoView.STATE_PAUSED -> findViewById<ImageView>(R.id.ivVideoControllerBottomPlay).setSelected(
                false
            )
            // During buffering, the play button reflects whether the player still reports that it
            // is playing.
            VideoView.STATE_BUFFERING, VideoView.STATE_BUFFERED -> {
                findViewById<ImageView>(R.id.ivVideoControllerBottomPlay).setSelected(
                    mControlWrapper.isPlaying
                )
            }
        }
        when (playState) {
            VideoView.STATE_IDLE -> {
                findViewById<ImageView>(R.id.ivVideoControllerThumb).visibility = VISIBLE
                findViewById<LinearLayout>(R.id.llVideoControllerNetWarningLayout).visibility =
                    GONE
                findViewById<ImageView>(R.id.ivVideoControllerCompleteReplay).visibility = GONE
            }
            VideoView.STATE_ERROR, VideoView.STATE_PLAYING, VideoView.STATE_PAUSED,
            VideoView.STATE_BUFFERING, VideoView.STATE_BUFFERED -> {
                findViewById<ImageView>(R.id.ivVideoControllerThumb).visibility = GONE
                findViewById<LinearLayout>(R.id.llVideoControllerNetWarningLayout).visibility =
                    GONE
                findViewById<ImageView>(R.id.ivVideoControllerCompleteReplay).visibility = GONE
            }
            VideoView.STATE_PLAYBACK_COMPLETED -> {
                findViewById<ImageView>(R.id.ivVideoControllerThumb).visibility = GONE
                findViewById<LinearLayout>(R.id.llVideoControllerNetWarningLayout).visibility =
                    GONE
                findViewById<ImageView>(R.id.ivVideoControllerCompleteReplay).visibility = VISIBLE
            }
            // Preparing leaves the thumbnail as it is, so the cover stays visible until playback
            // begins.
            VideoView.STATE_PREPARING -> {
                findViewById<LinearLayout>(R.id.llVideoControllerNetWarningLayout).visibility =
                    GONE
                findViewById<ImageView>(R.id.ivVideoControllerCompleteReplay).visibility = GONE
            }
            // Only this state shows the network warning; the continue button wired in initView
            // hides it again.
            VideoView.STATE_START_ABORT -> {
                findViewById<LinearLayout>(R.id.llVideoControllerNetWarningLayout).visibility =
                    VISIBLE
                findViewById<ImageView>(R.id.ivVideoControllerCompleteReplay).visibility = GONE
            }
        }
    }

    /**
     * The helper is switched on or off here before the flag is passed to super.
     */
    override fun setEnableOrientation(enableOrientation: Boolean) {
        if (enableOrientation) {
            mOrientationHelper.enable()
        } else {
            mOrientationHelper.disable()
        }
        super.setEnableOrientation(enableOrientation)
    }

    /**
     * 退出全屏
     */
    fun exitFullScreen() {
        // Nothing happens when there is no activity or it is finishing. Portrait is requested
        // before stopFullScreen runs.
        val activity = mActivity
        if (activity == null || activity.isFinishing) {
            return
        }

        if (mControlWrapper.isFullScreen) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            stopFullScreen()
        }
    }

    /**
     * While locked, back only shows the controls again and is consumed. In fullscreen, back leaves
     * fullscreen and returns the result of stopFullScreen; otherwise super decides.
     */
    override fun onBackPressed(): Boolean {
        if (isLocked()) {
            show()
            toast(R.string.dkplayer_lock_tip)
            return true
        }
        return if (mControlWrapper.isFullScreen) stopFullScreen() else super.onBackPressed()
    }
}
