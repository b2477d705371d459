/*
 * Gives the photo check screen's fragments typed access to its views. Each getter calls
 * findViewById on requireView() at every read and caches nothing. It throws IllegalStateException
 * before the fragment's view exists or after it is destroyed. It fails with a NullPointerException
 * when the current layout has no view with that id.
 */
package kotlinx.android.synthetic.main.lib_media_photo_fragment

import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.galmetra.tes.lib.media.R
import com.galmetra.tes.lib.media.widget.AutoFitTextureView
import com.galmetra.tes.lib.media.widget.LoadingView

/**
 * The views of lib_media_photo_fragment, as the Kotlin Android Extensions plugin gave them: each a
 * findViewById of its id.
 */
val Fragment.photoTextureView: AutoFitTextureView get() = requireView().findViewById(R.id.photoTextureView)

val Fragment.ivMediaPhoto: ImageView get() = requireView().findViewById(R.id.ivMediaPhoto)

val Fragment.ivMediaPhotoClose: ImageView get() = requireView().findViewById(R.id.ivMediaPhotoClose)

val Fragment.ivMediaPhotoPreview: ImageView get() = requireView().findViewById(R.id.ivMediaPhotoPreview)

/**
 * The test takes this container showing as the sign that a photo was captured.
 */
val Fragment.clMediaPhotoPreview: ConstraintLayout get() = requireView().findViewById(R.id.clMediaPhotoPreview)

val Fragment.btnMediaPhotoEntry: AppCompatButton get() = requireView().findViewById(R.id.btnMediaPhotoEntry)

val Fragment.btnMediaPhotoConfirm: AppCompatButton get() = requireView().findViewById(R.id.btnMediaPhotoConfirm)

/**
 * This is a plain ProgressBar, while the video layout uses MediaProgressView for the same role.
 */
val Fragment.pgPhotoVideo: ProgressBar get() = requireView().findViewById(R.id.pgPhotoVideo)

val Fragment.photoLoading: LoadingView get() = requireView().findViewById(R.id.photoLoading)
