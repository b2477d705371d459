package com.galmetra.tes.ui.myclass.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib.base.glide.loadImage
import com.ralnenor.lib.base.utils.ResUtils
import com.galmetra.tes.R
import com.galmetra.tes.ui.myclass.bean.MyClassCourseBean

/**
 * Starts with an empty mutable list so rows can be set or appended later.
 */
class MyClassCourseListAdapter :
    BaseQuickAdapter<MyClassCourseBean, MyClassCourseListAdapter.ViewHolder>(
        R.layout.my_class_course_list_item_layout,
        ArrayList()
    ) {

    override fun convert(holder: ViewHolder, item: MyClassCourseBean) {
        holder.apply {
            ivMyClassCourseItemCover.loadImage(item.coverUrl)
            tvMyClassCourseItemName.text = item.courseName
            // finishStatus 2 is the only value shown as finished; any other value, including
            // unknown codes, reads as unfinished.
            val status = if (item.finishStatus == 2) {
                R.string.my_class_course_status_finished
            } else {
                R.string.my_class_course_status_unfinished
            }
            // The status label is resolved first, then inserted into the my_class_course_status
            // format string.
            tvMyClassCourseItemDesc.text =
                ResUtils.getString(R.string.my_class_course_status, ResUtils.getString(status))

            // Only the first item hides its divider line; recycled holders must show it again
            if (adapterPosition == 0){
                viewMyClassCourseItemLine.visibility = View.INVISIBLE
            } else {
                viewMyClassCourseItemLine.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Child views are looked up once per holder, on first bind, not on every bind: the empty view's
     * holder is of this class too and holds none of them.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        val ivMyClassCourseItemCover: ImageView by lazy { getView(R.id.ivMyClassCourseItemCover) }
        val tvMyClassCourseItemName: TextView by lazy { getView(R.id.tvMyClassCourseItemName) }
        val tvMyClassCourseItemDesc: TextView by lazy { getView(R.id.tvMyClassCourseItemDesc) }
        val viewMyClassCourseItemLine: View by lazy { getView(R.id.viewMyClassCourseItemLine) }
    }
}
