/*
 * Describes a course section as a tree node whose children are its resources, for a node-based
 * list adapter. Each resource turns its check rule, specific positions and screen-recording
 * position into a map from playback position to check point. Points already reached by the study
 * record are marked checked, and the map is cached after the first build.
 */
package com.galmetra.tes.ui.course.bean

import com.chad.library.adapter.base.entity.node.BaseNode
import com.galmetra.tes.ui.myclass.bean.CheckRuleBean

data class CourseSectionBean(
    val sectionCode: String, //节id
    val sectionName: String, //节名称
    val resList: MutableList<ResBean>,  //资源列表
) : BaseNode() {


    /**
     * Builds a new list from resList on each access, so changing the returned list leaves resList
     * as it is.
     */
    override val childNode: MutableList<BaseNode> get() = resList.toMutableList()

    data class ResBean(
        val sectionCode: String, //节id
        val sectionName: String, //节名称
        val resCode: String,
        val resName: String,
        val videoId: String,
        var playAuth: String?,
        var videoUrl: String?,
        val duration: Long,
        val studyRecord: StudyRecordBean,
        val checkRule: CheckRuleBean,
        val specificRule: MutableList<Long>?,
        val videoRecord: Long? //录屏时显示的位置
    ) : BaseNode() {

        // checkType is 1 for verification code, 2 for face comparison and 3 for screen recording;
        // videoStudyTime is the trigger position.
        data class CheckPoint(
            val checkType: Int,
            val videoStudyTime: Long,
            var isChecked: Boolean = false,
        )

        override val childNode: MutableList<BaseNode>? get() = null

        private var localCheckPointMap: HashMap<Long, CheckPoint>? =
            null//播放到此处检测或者显示

        // Built once, then reused, so later changes to studyRecord or the rules do not reach it.
        fun getLocalCheckPointMap(): HashMap<Long, CheckPoint> {
            var checkPointHashMap = localCheckPointMap
            if (null == checkPointHashMap) {
                checkPointHashMap = hashMapOf<Long, CheckPoint>()
                // If videoOnHook is neither 1 nor 2, specificRule adds nothing, and a repeated
                // position keeps one entry.
                specificRule?.forEach {
                    //只有验证码和人脸比对才需要校验
                    if (checkRule.videoOnHook == 1) {
                        //根据看打卡记录的进度来设置是否需要被校验过
                        val isChecked = studyRecord.verifyCodePosition >= it
                        checkPointHashMap[it] = CheckPoint(
                           1, it, isChecked
                        )
                    } else if (checkRule.videoOnHook == 2) {
                        //根据看打卡记录的进度来设置是否需要被校验过
                        val isChecked = studyRecord.faceComparePosition >= it
                        checkPointHashMap[it] = CheckPoint(
                           2, it, isChecked
                        )
                    }
                }
                //录屏检测
                videoRecord?.let {
                    //根据看打卡记录的进度来设置是否需要被校验过
                    val isChecked = studyRecord.recordVideoPosition >= it
                    var pointKey = it
                    // If a code or face point already uses this position, the key moves up by one,
                    // so both points are kept. For example, two points at 300 give a recording
                    // point stored at 301 with videoStudyTime 300.
                    if (checkPointHashMap.containsKey(pointKey)) {
                        pointKey++
                    }
                    checkPointHashMap[pointKey] = CheckPoint(
                       3, it, isChecked
                    )
                }
                localCheckPointMap = checkPointHashMap
            }
            return checkPointHashMap
        }
    }
}
