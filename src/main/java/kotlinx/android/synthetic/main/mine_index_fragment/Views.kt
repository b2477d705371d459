/*
 * Typed getters for the views of the fragment layout that shows the user's avatar, name,
 * organisation, version and logout entries. Each getter is a fresh findViewById on requireView(),
 * valid only between the fragment's view creation and destruction, and throws outside that window.
 */
package kotlinx.android.synthetic.main.mine_index_fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galmetra.tes.R

/**
 * The views of mine_index_fragment, as the Kotlin Android Extensions plugin gave them: each a
 * findViewById of its id.
 */
val Fragment.ivMineIndexAvatar: ImageView get() = requireView().findViewById(R.id.ivMineIndexAvatar)

val Fragment.tvMineIndexUserName: TextView get() = requireView().findViewById(R.id.tvMineIndexUserName)

val Fragment.tvMineIndexOrganize: TextView get() = requireView().findViewById(R.id.tvMineIndexOrganize)

val Fragment.tvMinePortraitManage: TextView get() = requireView().findViewById(R.id.tvMinePortraitManage)

val Fragment.tvMineVersionUpdate: TextView get() = requireView().findViewById(R.id.tvMineVersionUpdate)

val Fragment.tvMineVersionUpdateCurrent: TextView get() = requireView().findViewById(R.id.tvMineVersionUpdateCurrent)

val Fragment.tvMineLogout: TextView get() = requireView().findViewById(R.id.tvMineLogout)

val Fragment.tvMineGenerateApkTime: TextView get() = requireView().findViewById(R.id.tvMineGenerateApkTime)
