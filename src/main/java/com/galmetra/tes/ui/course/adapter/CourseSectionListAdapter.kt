/*
 * Shows a course's sections and their resources as one two-level list, built on BaseNodeAdapter.
 * getItemType picks a view type from each node's class, and the provider registered for that type
 * binds the row. Section rows show the section name. Resource rows show the resource name,
 * highlight the resource whose code equals playingResCode, and show a study status. playingResCode
 * is only read during binding, so rows change only once they are rebound.
 */
package com.galmetra.tes.ui.course.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmetra.tes.R
import com.galmetra.tes.ui.course.bean.CourseSectionBean

/**
 * description ：课程章列表的adapter
 */
class CourseSectionListAdapter : BaseNodeAdapter() {

    //播放中的资源code
    var playingResCode = ""

    init {
        // Section rows are added as full-span so they fill the whole row when a grid layout is
        // used.
        addFullSpanNodeProvider(SectionNodeProvider())
        addNodeProvider(ResNodeProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // Nodes of any other class get ITEM_VIEW_TYPE_NOTING, a type with no provider registered
        // here.
        return when (data[position]) {
            is CourseSectionBean -> ITEM_VIEW_TYPE_SECTION
            is CourseSectionBean.ResBean -> ITEM_VIEW_TYPE_RES
            else -> ITEM_VIEW_TYPE_NOTING
        }
    }

    inner class SectionNodeProvider : BaseNodeProvider() {

        override val itemViewType: Int = ITEM_VIEW_TYPE_SECTION

        override val layoutId: Int = R.layout.course_section_list_item_layout

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            if (item is CourseSectionBean) {
                //更新课程章
                helper.setText(R.id.tvCourseSectionItemName, item.sectionName)
            }
        }
    }

    inner class ResNodeProvider : BaseNodeProvider() {

        override val itemViewType: Int = ITEM_VIEW_TYPE_RES

        override val layoutId: Int = R.layout.course_res_list_item_layout

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            if (item is CourseSectionBean.ResBean) {
                //更新课程资源
                helper.getView<TextView>(R.id.tvCourseSectionItemResName).apply {
                    text = item.resName
                    // Selection marks the resource whose code matches the one now playing.
                    isSelected = item.resCode == playingResCode
                }
                val statusImage = helper.getView<ImageView>(R.id.ivCourseSectionItemResStatus)
                val statusText = helper.getView<TextView>(R.id.tvCourseSectionItemResState)
                // Every branch sets all three view flags, because recycled rows keep the state
                // from their last binding. For example, finishStatus 1 with reStudy 1 leaves the
                // icon unselected and the text enabled and selected, and it shows the re-learn
                // string.
                val resId = if (item.studyRecord.finishStatus == 2) {
                    statusImage.isSelected = true
                    statusText.isEnabled = false
                    statusText.isSelected = false
                    R.string.my_class_course_status_finished
                } else {
                    statusImage.isSelected = false
                    statusText.isEnabled = true
                    if (item.studyRecord.reStudy == 1) {
                        statusText.isSelected = true
                        R.string.my_class_course_status_re_learn
                    } else {
                        statusText.isSelected = false
                        R.string.my_class_course_status_unfinished
                    }
                }
                statusText.setText(resId)
            }
        }
    }

    companion object {
        const val ITEM_VIEW_TYPE_SECTION = 0
        const val ITEM_VIEW_TYPE_RES = 1
        const val ITEM_VIEW_TYPE_NOTING = -1
    }

}
