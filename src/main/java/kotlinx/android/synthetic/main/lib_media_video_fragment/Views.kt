/*
 * Typed getters for the video check screen's layout. Each read repeats findViewById on
 * requireView(), so code that touches a view often can keep it in a local. They work only while
 * the fragment's view exists.
 */
package kotlinx.android.synthetic.main.lib_media_video_fragment

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.galmetra.tes.lib.media.R
import com.galmetra.tes.lib.media.widget.AutoFitTextureView
import com.galmetra.tes.lib.media.widget.MediaProgressView
import com.galmetra.tes.lib.media.widget.PauseableChronometer

/**
 * The views of lib_media_video_fragment, as the Kotlin Android Extensions plugin gave them: each a
 * findViewById of its id.
 */
val Fragment.videoTextureView: AutoFitTextureView get() = requireView().findViewById(R.id.videoTextureView)

val Fragment.ivMediaVideoClose: ImageView get() = requireView().findViewById(R.id.ivMediaVideoClose)

/**
 * The test marks the window visible before recording so this timer ticks.
 */
val Fragment.timeMediaVideo: PauseableChronometer get() = requireView().findViewById(R.id.timeMediaVideo)

val Fragment.ivMediaVideoRecord: ImageView get() = requireView().findViewById(R.id.ivMediaVideoRecord)

val Fragment.clMediaVideoUpload: ConstraintLayout get() = requireView().findViewById(R.id.clMediaVideoUpload)

val Fragment.btnMediaVideoEntry: AppCompatButton get() = requireView().findViewById(R.id.btnMediaVideoEntry)

val Fragment.btnMediaVideoConfirm: AppCompatButton get() = requireView().findViewById(R.id.btnMediaVideoConfirm)

/**
 * This is a MediaProgressView, not the ProgressBar the photo layout uses.
 */
val Fragment.pgMediaVideo: MediaProgressView get() = requireView().findViewById(R.id.pgMediaVideo)
