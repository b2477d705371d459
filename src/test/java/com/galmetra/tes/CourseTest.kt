/*
 * Drives the course detail screen end to end under Robolectric against the StubServer and the
 * StandIns object store. The camera and media recorder are replaced by shadow classes. Each test
 * logs in, opens CourseDetailActivity with a class and course in its intent, and taps a resource
 * in the section list. It then moves the main looper's clock with waitUntil and pass until the
 * screen reaches the checked state. Checks that pause playback appear as fragments tagged verify,
 * photo and video, which media() finds only once resumed. Assertions compare the screen with what
 * the server recorded: heartbeats, codes, check positions and uploaded keys.
 */
package com.galmetra.tes

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.galmetra.tes.ui.course.CourseDetailActivity
import com.galmetra.tes.ui.course.videoplayer.AliDKVideoView
import com.hjq.bar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

/**
 * CapturingCamera and RecordingMediaRecorder shadow the platform camera and recorder, so the photo
 * and video checks run without hardware.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CapturingCamera::class, RecordingMediaRecorder::class])
class CourseTest {

    /**
     * Each test starts on fresh server data and click guards, and the activities it opened are
     * destroyed afterwards.
     */
    @get:Rule
    val onStandIns = OnStandIns()

    /**
     * This logs in through the UI first, then opens the detail screen directly with the extras it
     * reads, skipping the course list.
     */
    private fun courseDetail(classCode: String, courseId: String, courseCode: String, courseName: String): CourseDetailActivity {
        loginToIndex()
        return open(CourseDetailActivity::class.java, Intent(app, CourseDetailActivity::class.java)
            .putExtra("class_code", classCode).putExtra("course_id", courseId).putExtra("course_name", courseName)
            .putExtra("course_code", courseCode).putExtra("course_cover", ""))
    }

    private fun CourseDetailActivity.tapResource(position: Int) {
        val list = view<RecyclerView>(R.id.rvCourseDetailSectionList)
        // A row's holder is null until the list has laid it out, so it is polled before the click.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * In this data, resource 1 of this course carries the verification code check and resource 3
     * carries the face and video checks.
     */
    private fun safetyCourse() = courseDetail("C001", "1", "K001", "安全生产法规")

    /** The fire course's one resource, tapped and playing. */
    private fun playingFireCourse(): Pair<CourseDetailActivity, AliDKVideoView> {
        val detail = courseDetail("C001", "2", "K002", "消防器材使用")
        detail.tapResource(1)
        val video = detail.view<AliDKVideoView>(R.id.videoViewCourseDetailRes)
        // Playing is the sign that the resource was accepted and its video loaded.
        waitUntil { video.isPlaying }
        return detail to video
    }

    /**
     * The row must already be bound, or the non-null assertion throws.
     */
    private fun CourseDetailActivity.resState(position: Int): String =
        view<RecyclerView>(R.id.rvCourseDetailSectionList).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<TextView>(R.id.tvCourseSectionItemResState).text.toString()

    @Test
    fun resourcePlaysWithHeartbeatsToTheEnd() {
        val (detail, video) = playingFireCourse()
        // The controller's title shows the resource's name, not the course's.
        assertEquals("灭火器的使用", detail.view<TitleBar>(R.id.barVideoControllerTitle).title.toString())
        assertEquals(100, video.bufferedPercentage)
        val bar = detail.view<SeekBar>(R.id.seekVideoControllerBottomBar)
        // The bar's max is the duration in ms, so 125 s gives 125 000. Full buffering fills the
        // secondary progress to the same value.
        waitUntil { bar.max == 125_000 && bar.secondaryProgress == bar.max }
        // A 125 s video needs 125 s of clock, so 200 s are allowed in 250 ms steps.
        waitUntil(fakeMs = 200_000, step = 250) { server.heartbeats.any { it.status == "finish" } }
        // Heartbeats go at the start, every 60 s of play, and at the end: 0, 60, 120, then finish
        // at 125.
        assertEquals(listOf("start" to 0L, "report" to 60L, "report" to 120L, "finish" to 125L), server.heartbeats.map { it.status to it.playTime })
        // The row's state label turns to the finished text once the finish heartbeat is accepted.
        waitUntil { detail.resState(1) == "已完成" }
    }

    /**
     * A fragment that is added but not yet resumed counts as absent, so callers wait until the
     * check is really on screen.
     */
    private fun CourseDetailActivity.media(tag: String) =
        supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed }?.requireView()

    @Test
    fun verificationCodeCheckPausesUntilTheCodeIsTyped() {
        val detail = safetyCourse()
        detail.tapResource(1)
        val video = detail.view<AliDKVideoView>(R.id.videoViewCourseDetailRes)
        // The code check comes at 30 s of play, so up to 60 s of clock is allowed.
        waitUntil(fakeMs = 60_000, step = 250) { detail.media("verify") != null }
        assertFalse(video.isPlaying)
        // Rounding down to whole seconds makes a position of 30 480 ms read as 30 000.
        assertEquals(30_000L, video.currentPosition / 1000 * 1000)
        val verify = detail.media("verify")!!
        // single() also asserts that the server issued exactly one code.
        verify.findViewById<EditText>(R.id.etMediaVerify).setText(server.verifyCodes.values.single())
        verify.findViewById<TextView>(R.id.btnMediaVerifyConfirm).performClick()
        waitUntil { video.isPlaying }
        val user = seedUser()
        // The server records the check as passed at second 30.
        assertEquals(30L, server.recordOf(user, "C001", "R101").verifyCodePosition)
    }

    @Test
    fun checkShowingWhenTheScreenIsRecreatedIsAskedAgain() {
        val detail = safetyCourse()
        detail.tapResource(1)
        waitUntil(fakeMs = 60_000, step = 250) { detail.media("verify") != null }
        // With the old code cleared, the single() below passes only if the recreated screen asks
        // the server for exactly one new code.
        server.verifyCodes.clear()
        // recreate() destroys and rebuilds the last opened activity, as a configuration change
        // does.
        val again = opened.last().recreate().get() as CourseDetailActivity
        // Exactly one verify fragment must exist, so a restored fragment and a newly added one
        // cannot both be present.
        waitUntil { again.supportFragmentManager.fragments.count { it.tag == "verify" } == 1 && again.media("verify") != null }
        val verify = again.media("verify")!!
        verify.findViewById<EditText>(R.id.etMediaVerify).setText(server.verifyCodes.values.single())
        verify.findViewById<TextView>(R.id.btnMediaVerifyConfirm).performClick()
        waitUntil { again.view<AliDKVideoView>(R.id.videoViewCourseDetailRes).isPlaying }
    }

    /** The face check's fragment: a photo taken, then confirmed; timeRunsOut ends its countdown during the upload. */
    private fun CourseDetailActivity.passPhotoCheck(timeRunsOut: Boolean = false) {
        waitUntil(fakeMs = 60_000, step = 250) { media("photo") != null }
        val photo = media("photo")!!
        // Tapping the shutter takes the photo, and the preview container appearing shows it was
        // captured.
        photo.findViewById<View>(R.id.ivMediaPhoto).performClick()
        waitUntil { photo.findViewById<View>(R.id.clMediaPhotoPreview).isShown }
        // A held latch keeps the upload waiting, so the check's deadline can pass while it is in
        // flight.
        if (timeRunsOut) StandIns.oss.held = CountDownLatch(1)
        photo.findViewById<View>(R.id.btnMediaPhotoConfirm).performClick()
        if (timeRunsOut) {
            // The clock moves by the whole validity window, so 2 minutes gives 120 000 ms.
            pass(server.seed.checkValidMinutes * 60_000)
            // Releasing the latch lets the upload finish after the deadline.
            StandIns.oss.held!!.countDown()
        }
        // The photo fragment is gone once the check is closed, whether or not the time ran out.
        waitUntil { supportFragmentManager.findFragmentByTag("photo") == null }
    }

    @Test
    fun faceCheckGatesPlayAndPassesAtItsCheckPoint() {
        // The permission is granted beforehand, so no permission request comes between the tap and
        // the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val detail = safetyCourse()
        // Resource 3 opens with a face check, and play waits for it.
        detail.tapResource(3)
        val video = detail.view<AliDKVideoView>(R.id.videoViewCourseDetailRes)
        waitUntil { detail.media("photo") != null }
        assertFalse(video.isPlaying)
        detail.passPhotoCheck()
        waitUntil { video.isPlaying }

        // The second face check passes even though its countdown ran out during the upload, and
        // play resumes.
        detail.passPhotoCheck(timeRunsOut = true)
        waitUntil { video.isPlaying }
        val user = seedUser()
        // The face check point is recorded at second 30.
        assertEquals(30L, server.recordOf(user, "C001", "R102").faceComparePosition)
        // Both photos were stored under keys containing faceCompare.
        assertEquals(2, StandIns.oss.objects.keys.count { "/faceCompare/" in it })
    }

    @Test
    fun recordedVideoCheckUploadsAFullLengthClip() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val user = seedUser()
        // With the face check at 30 s already recorded, one photo check remains before the video
        // check.
        server.recordOf(user, "C001", "R102").faceComparePosition = 30
        val detail = safetyCourse()
        detail.tapResource(3)
        detail.passPhotoCheck()
        val video = detail.view<AliDKVideoView>(R.id.videoViewCourseDetailRes)
        // The video check comes later in play, so up to 90 s of clock is allowed.
        waitUntil(fakeMs = 90_000, step = 250) { detail.media("video") != null }
        assertFalse(video.isPlaying)
        val record = detail.media("video")!!
        // Robolectric leaves a dialog's window hidden; the device shows it, and the chronometer ticks.
        record.rootView.dispatchWindowVisibilityChanged(View.VISIBLE)
        // One tap records. The upload panel appearing means the clip was stopped and saved.
        record.findViewById<View>(R.id.ivMediaVideoRecord).performClick()
        waitUntil { record.findViewById<View>(R.id.clMediaVideoUpload).isShown }
        assertTrue(record.findViewById<View>(R.id.btnMediaVideoConfirm).isShown)
        record.findViewById<View>(R.id.btnMediaVideoConfirm).performClick()
        waitUntil { video.isPlaying }
        // The video check point is recorded at second 60.
        assertEquals(60L, server.recordOf(user, "C001", "R102").recordVideoPosition)
        // Exactly one clip was stored under a key containing recordVideo.
        assertEquals(1, StandIns.oss.objects.keys.count { "/recordVideo/" in it })
    }

    @Test
    fun passedUncheckedPointRewindsTheStartBeforeIt() {
        // A saved position of 45 s lies past the code check at 30 s, which this user has not
        // passed.
        server.recordOf(seedUser(), "C001", "R101").position = 45
        val detail = safetyCourse()
        // The loading spinner's frames would move the clock on while the start request is answered in real
        // time, and the video with it; held, they wait for the clock, so the start is seen where it is.
        ShadowChoreographer.setPaused(true)
        detail.tapResource(1)
        val video = detail.view<AliDKVideoView>(R.id.videoViewCourseDetailRes)
        waitUntil { video.isPlaying }
        // The start heartbeat reports 20, not 45, so playback resumes before the unpassed check
        // point.
        assertEquals("start" to 20L, server.heartbeats.first().let { it.status to it.playTime })
        // Up to 5 s of play after the start are allowed while waiting for playback.
        assertTrue(video.currentPosition in 20_000..25_000)
    }

    private fun CourseDetailActivity.dragSeekBar(toMs: Int) {
        // A user drag is replayed through the bar's own listener: start tracking, a fromUser
        // progress change, then stop tracking. Setting the progress alone would not reach the
        // controller as a seek.
        val bar = view<SeekBar>(R.id.seekVideoControllerBottomBar)
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = toMs
        listener.onProgressChanged(bar, toMs, true)
        listener.onStopTrackingTouch(bar)
    }

    @Test
    fun seekPastTheLearnedPointIsRefusedUntilTheResourceIsFinished() {
        val (detail, video) = playingFireCourse()
        // After 10 s of play, the learned point is above 0 but far below the 100 s target.
        waitUntil { video.currentPosition >= 10_000 }
        detail.dragSeekBar(100_000)
        // The drag past the learned point is refused with a toast.
        assertEquals("不能拖动到尚未学习的部分", toast())
        waitUntil { video.isPlaying }
        // Play continues near the learned point instead of jumping to 100 s.
        assertTrue(video.currentPosition < 20_000)

        // The resource is played to its end so it counts as finished.
        waitUntil(fakeMs = 200_000, step = 250) { detail.resState(1) == "已完成" }
        detail.tapResource(1)
        waitUntil { video.isPlaying }
        detail.dragSeekBar(100_000)
        waitUntil { video.currentPosition >= 100_000 }
        // The count is still one toast, so the second drag was allowed without a warning.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun refusedHeartbeatStopsPlayAndClosesWithItsMessage() {
        val (detail, video) = playingFireCourse()
        // This removes the user from class C001 on the server, so the server refuses that user's
        // next heartbeat.
        server.seed.classes.first { it.classCode == "C001" }.members.remove("zhangsan")
        detail.click(R.id.ivVideoControllerBottomPlay)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(video.isPlaying)
        // The dialog shows the message the server sent with its refusal.
        assertEquals("您不在该班级中", dialog().messageText())
        dialog().press(WhichButton.POSITIVE)
        // Confirming the dialog closes the detail screen.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun verificationCodeRefusesAnEmptyCodeAndFailsWhenTimeRunsOut() {
        val detail = safetyCourse()
        detail.tapResource(1)
        waitUntil(fakeMs = 60_000, step = 250) { detail.media("verify") != null }
        // Confirming with an empty field is refused on the device, and no request is sent.
        detail.media("verify")!!.findViewById<TextView>(R.id.btnMediaVerifyConfirm).performClick()
        assertEquals("输入不能为空", toast())
        assertFalse(server.requests.contains("ubr/userWatch/submitVerificationCode"))

        // Waiting past the check's time limit, up to 150 s in 500 ms steps, brings up the timeout
        // dialog.
        waitUntil(fakeMs = 150_000, step = 500) { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        assertEquals("超时", dialog().messageText())
        dialog().press(WhichButton.POSITIVE)
        waitUntil { detail.media("verify") != null }
        // Confirming the timeout asks again, so the server has now issued a second code.
        assertEquals(2, server.verifyCodes.size)
    }

    @Test
    fun backUnlocksFirstThenLeavesFullScreenThenCloses() {
        val (detail, video) = playingFireCourse()
        detail.click(R.id.ivVideoControllerBottomFullscreen)
        assertTrue(video.isFullScreen)
        detail.click(R.id.ivVideoControllerLock)
        // While locked, back only shows the lock tip and stays in full screen.
        detail.onBackPressed()
        assertEquals(app.getString(R.string.dkplayer_lock_tip), toast())
        assertTrue(video.isFullScreen)
        detail.click(R.id.ivVideoControllerLock)
        detail.onBackPressed()
        // Once unlocked, back leaves full screen without closing the screen.
        assertFalse(video.isFullScreen || detail.isFinishing)
        detail.onBackPressed()
        // A third back, no longer in full screen, closes the activity.
        assertTrue(detail.isFinishing)
    }
}
