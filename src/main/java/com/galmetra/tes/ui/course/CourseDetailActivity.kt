/*
 * Plays a course's resources in an AliDKVideoView and holds playback at study checkpoints until a
 * check passes. startLoad asks mViewModel for the section list. Tapping a resource releases the
 * current video, rewinds its recorded position and requests startWatchVideo, and onStartWatchVideo
 * then loads and starts it. Play-time callbacks pause at unchecked checkpoints and request a check
 * by checkType, which onAntiOnHook resolves by resuming or offering retry or exit. The ResBean
 * objects held by the adapter are shared, and the click, heartbeat and LiveData handlers all
 * change their studyRecord in place.
 */
package com.galmetra.tes.ui.course

import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.glide.loadImage
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.ResUtils
import com.galmetra.tes.R
import com.galmetra.tes.ui.course.adapter.CourseSectionListAdapter
import com.galmetra.tes.ui.course.bean.CourseHeartbeatBean
import com.galmetra.tes.ui.course.bean.CourseSectionBean
import com.galmetra.tes.ui.course.videoplayer.AliDKVideoView
import com.galmetra.tes.ui.course.videoplayer.CourseVideoController
import com.galmetra.tes.utils.setOnTitleBarListener
import com.galmetra.tes.utils.showTesMsgDialog
import org.kodein.di.DI
import org.kodein.di.android.retainedDI
import org.kodein.di.instance
import timber.log.Timber

class CourseDetailActivity : BaseActivity() {
    /**
     * Retained DI container that extends the parent graph with courseDIModule, and mViewModel
     * below is resolved from it.
     */
    override val di: DI by retainedDI {
        extend(parentDI)
        import(courseDIModule)
    }

    val mViewModel: CourseViewModel by instance()

    /**
     * Built lazily from this activity, and titleBar and thumbImageView both come from it, so
     * reading either of them first creates the controller.
     */
    private val videoController: CourseVideoController by lazy {
        CourseVideoController(this)
    }
    private val titleBar by lazy {
        videoController.getTitleBar()
    }
    private val thumbImageView by lazy {
        videoController.getThumbImageView()
    }
    private val courseSectionListAdapter: CourseSectionListAdapter by lazy {
        CourseSectionListAdapter()
    }

    /**
     * Intent extras are read on first access into non-null String properties, so an extra the
     * caller left out makes that first access throw.
     */
    val classCode: String by lazy {
        intent.getStringExtra(CLASS_CODE)
    }
    val courseId: String by lazy {
        intent.getStringExtra(COURSE_ID)
    }
    private val courseName: String by lazy {
        intent.getStringExtra(COURSE_NAME)
    }
    private val courseCode: String by lazy {
        intent.getStringExtra(COURSE_CODE)
    }
    private val courseCover: String by lazy {
        intent.getStringExtra(COURSE_COVER)
    }

    override val layoutResId: Int = R.layout.course_detail_activity

    /**
     * Ignores the passed block and always applies this configuration, with light status and
     * navigation icons.
     */
    override fun initImmersionBar(block: (ImmersionBar.() -> Unit)?) {
        super.initImmersionBar {
            titleBar(com.galmetra.tes.easylearn.R.id.barVideoControllerTitle)
            statusBarDarkFont(false)
            navigationBarDarkIcon(false)
        }
    }

    override fun binds() {
        findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).run {
            setVideoController(videoController)
        }

        initImmersionBar()

        titleBar.title = courseName
        titleBar.setOnTitleBarListener(leftClick = {
            onBackPressed()
        })
        thumbImageView.loadImage(courseCover, R.drawable.img_course_cover_default)
        findViewById<RecyclerView>(R.id.rvCourseDetailSectionList).run {
            // Only CourseSectionBean.ResBean items react to clicks, and other item types fall
            // through the when.
            courseSectionListAdapter.setOnItemClickListener { _, _, position ->
                when (val resBean = courseSectionListAdapter.getItem(position)) {
                    is CourseSectionBean.ResBean -> {
                        // Playback state is reset before the new resource is requested, and the
                        // full refresh clears the playing marker from whichever row had it.
                        titleBar.title = courseName
                        videoController.setEnableOrientation(false)
                        this@CourseDetailActivity.findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).release()
                        courseSectionListAdapter.playingResCode = ""
                        courseSectionListAdapter.notifyDataSetChanged()
                        // When more than one checkpoint qualifies, each one overwrites position,
                        // so the last one in map iteration order wins. For example, an unchecked
                        // checkpoint at 300 with position 420 gives 290, and one at 3 with
                        // position 5 gives 0.
                        resBean.run {
                            // Rewind 10 seconds before any unchecked checkpoint already passed
                            getLocalCheckPointMap().forEach { (_, checkPoint) ->
                                if (!checkPoint.isChecked && checkPoint.videoStudyTime <= studyRecord.position) {
                                    studyRecord.position = (checkPoint.videoStudyTime - 10).coerceAtLeast(0)
                                }
                            }
                        }
                        // The result comes back through startWatchLiveData to onStartWatchVideo.
                        mViewModel.startWatchVideo ( classCode , courseId , courseCode , resBean )
                    }
                }
            }
            adapter = courseSectionListAdapter
        }

        // Checkpoints are looked up by exact play time key, so a check fires only when a reported
        // playTime equals a checkpoint's videoStudyTime.
        findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).setPlayTimeChangeListener { playTime, resBean ->
            Timber.tag("PlayTimeChangeListener").d("playTime = $playTime, resBean.resName = ${resBean.resName}")
            val checkPoint = resBean.getLocalCheckPointMap()[playTime]
            if (checkPoint != null && !checkPoint.isChecked) {
                videoController.setEnableOrientation(false)
                videoController.exitFullScreen()
                findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).pause()
                when (checkPoint.checkType) {
                    1 -> {
                        // Each check request passes checkPoint.videoStudyTime as the play time,
                        // and onAntiOnHook later uses that value as the key to mark the checkpoint
                        // checked.
                        mViewModel.verificationCode(
                            classCode,
                            courseId,
                            resBean,
                            checkPoint.videoStudyTime
                        )
                    }
                    2 -> {
                        mViewModel.faceCompare(
                            classCode,
                            courseId,
                            resBean,
                            checkPoint.videoStudyTime,
                            false
                        )
                    }
                    // Video recording also takes its length from the resource's checkRule.
                    3 -> {
                        mViewModel.recordVideo(
                            classCode,
                            courseId,
                            resBean,
                            checkPoint.videoStudyTime,
                            resBean.checkRule.recordVideoTime
                        )
                    }
                }
            }
        }

        // The stored position only moves forward. With position 120, a heartbeat at 90 leaves it
        // at 120, while one at 150 raises it to 150.
        findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).setHeartbeatCallback { status, playTime, resBean ->
            Timber.tag("Heartbeat-Callback").d("status = $status\nplayTime = $playTime")
            if (playTime > resBean.studyRecord.position) {
                resBean.studyRecord.position = playTime
            }
            // finishStatus 2 is the value onStartWatchVideo treats as finished, which unlocks free
            // seeking the next time this resource is opened.
            if (CourseHeartbeatBean.STATUS_FINISH == status) {
                resBean.studyRecord.finishStatus = 2
                courseSectionListAdapter.notifyItemChanged(courseSectionListAdapter.getItemPosition(resBean))
            }
            // The heartbeat carries the reported playTime rather than the stored maximum position.
            val courseHeartbeatBean = CourseHeartbeatBean(status, classCode, courseId, courseCode, resBean.sectionCode, resBean.resCode, resBean.duration, playTime)
            mViewModel.sendCourseHeartbeat(courseHeartbeatBean)
        }

        observe(mViewModel.courseSectionListLiveData, this::onCourseSectionList)
        observe(mViewModel.startWatchLiveData, this::onStartWatchVideo)
        observe(mViewModel.heartbeatErrorLiveData, this::onHeartbeatError)
        observe(mViewModel.antiOnHookLiveData, this::onAntiOnHook)
        // Loading and toast events share one handler.
        observe(mViewModel.loadingLiveData, this::loadingOrToast)
        observe(mViewModel.toastLiveData, this::loadingOrToast)
    }

    /**
     * The list arrives through courseSectionListLiveData into onCourseSectionList.
     */
    override fun startLoad() {
        mViewModel.getCourseSectionList(classCode, courseId)
    }

    fun onCourseSectionList(list: List<CourseSectionBean>) {
        courseSectionListAdapter.setList(list)
        courseSectionListAdapter.notifyDataSetChanged()
    }

    /**
     * A failed start or a missing resBean is ignored here, so nothing plays.
     */
    fun onStartWatchVideo(startWatchData: CourseViewModel.StartWatchData) {
        if (startWatchData.success && startWatchData.resBean != null) {
            startWatchData.resBean.studyRecord.needFirstFaceCheck = false
            titleBar.title = startWatchData.resBean.resName
            findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).setResSource(startWatchData.resBean)
            // A finished resource can be sought anywhere up to its duration. Otherwise seeking is
            // capped at the recorded position and playback starts there. For example, position 290
            // gives a cap of 290 and a start at 290, with toInt truncating the position.
            if (startWatchData.resBean.studyRecord.finishStatus == 2) {
                videoController.enableFastForwardUnlearned = true
                videoController.maxLearnedPosition = startWatchData.resBean.duration
            } else {
                videoController.enableFastForwardUnlearned = false
                videoController.maxLearnedPosition = startWatchData.resBean.studyRecord.position
                findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).skipPositionWhenPlay(startWatchData.resBean.studyRecord.position.toInt() )
            }
            videoController.setEnableOrientation(true)
            findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).start()
            // Only the newly playing row is refreshed, because the previous marker was already
            // cleared by the full refresh in the click handler.
            courseSectionListAdapter.playingResCode = startWatchData.resBean.resCode
            courseSectionListAdapter.notifyItemChanged(courseSectionListAdapter.getItemPosition(startWatchData.resBean))
        }
    }

    /**
     * Acts only when a message is present. It pauses playback and shows a dialog whose button
     * finishes the activity.
     */
    fun onHeartbeatError(heartbeatError: CourseViewModel.HeartbeatError) {
        heartbeatError.message?.let {
            findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).pause()
            showTesMsgDialog(it, ResUtils.getString(R.string.i_know), {
                finish()
            }, null, null, false)
        }
    }

    /**
     * Returns early when there is no resource or checkType is 0. On success it records the passed
     * position for the check type, marks the checkpoint and resumes. On failure it offers a retry
     * that repeats the same request, or an exit that finishes the activity.
     */
    fun onAntiOnHook(antiOnHookCheckData: CourseViewModel.AntiOnHookCheckData) {
        if (antiOnHookCheckData.resBean == null || antiOnHookCheckData.checkType == 0) {
            return
        }
        if (antiOnHookCheckData.success) {
            when (antiOnHookCheckData.checkType) {
                1 -> {
                    antiOnHookCheckData.resBean.studyRecord.verifyCodePosition = antiOnHookCheckData.playTime
                }
                2 -> {
                    antiOnHookCheckData.resBean.studyRecord.faceComparePosition = antiOnHookCheckData.playTime
                }
                3 -> {
                    antiOnHookCheckData.resBean.studyRecord.recordVideoPosition = antiOnHookCheckData.playTime
                }
            }
            // playTime here is the checkpoint's videoStudyTime sent with the request, so it
            // matches the map key and stops the same checkpoint from pausing playback again.
            antiOnHookCheckData.resBean.getLocalCheckPointMap()[antiOnHookCheckData.playTime]?.isChecked = true
            videoController.setEnableOrientation(true)
            findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).resume()
        } else {
            showTesMsgDialog(
                antiOnHookCheckData.message,
                ResUtils.getString(R.string.course_study_check_retry),
                {
                    when (antiOnHookCheckData.checkType) {
                        1 -> {
                            mViewModel.verificationCode(
                                classCode,
                                courseId,
                                antiOnHookCheckData.resBean,
                                antiOnHookCheckData.playTime
                            )
                        }
                        2 -> {
                            mViewModel.faceCompare(
                                classCode,
                                courseId,
                                antiOnHookCheckData.resBean,
                                antiOnHookCheckData.playTime,
                                false
                            )
                        }
                        3 -> {
                            mViewModel.recordVideo(
                                classCode,
                                courseId,
                                antiOnHookCheckData.resBean,
                                antiOnHookCheckData.playTime,
                                antiOnHookCheckData.resBean.checkRule.recordVideoTime
                            )
                        }
                    }
                },
                ResUtils.getString(R.string.course_study_check_exit),
                {
                    finish()
                },
                false
            )
        }
    }

    /**
     * Pauses playback before super.onPause so that it stops when the screen goes to the
     * background.
     */
    override fun onPause() {
        findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).pause()
        super.onPause()
    }

    override fun onDestroy() {
        findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).release()
        super.onDestroy()
    }

    /**
     * The title bar's left click also comes here. The activity handles back normally only when the
     * video view's onBackPressed returns false.
     */
    override fun onBackPressed() {
        if (!findViewById<AliDKVideoView>(R.id.videoViewCourseDetailRes).onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * Intent extra keys that callers must supply, and each one is read as a non-null String above.
     */
    companion object {
        const val CLASS_CODE = "class_code"
        const val COURSE_ID = "course_id"
        const val COURSE_NAME = "course_name"
        const val COURSE_CODE = "course_code"
        const val COURSE_COVER = "course_cover"
    }
}
