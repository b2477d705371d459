package kotlinx.android.synthetic.main.lib_media_verify_fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.galmetra.tes.lib.media.R

/**
 * The views of lib_media_verify_fragment, as the Kotlin Android Extensions plugin gave them: each a
 * findViewById of its id.
 */
val Fragment.btnMediaVerifyConfirm: AppCompatButton get() = requireView().findViewById(R.id.btnMediaVerifyConfirm)

val Fragment.etMediaVerify: AppCompatEditText get() = requireView().findViewById(R.id.etMediaVerify)

val Fragment.ivMediaVerify: ImageView get() = requireView().findViewById(R.id.ivMediaVerify)

val Fragment.tvMediaVerifyValid: TextView get() = requireView().findViewById(R.id.tvMediaVerifyValid)
