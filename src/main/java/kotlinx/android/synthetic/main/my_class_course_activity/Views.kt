/*
 * Typed getters for the class course list screen's views, looked up on the Activity with
 * findViewById at every access. They return views only after setContentView has installed this
 * layout. Before that, the non-null return types make them throw.
 */
package kotlinx.android.synthetic.main.my_class_course_activity

import android.app.Activity
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.galmetra.tes.R
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The views of my_class_course_activity, as the Kotlin Android Extensions plugin gave them: each a
 * findViewById of its id.
 */
val Activity.titleViewId: TitleBar get() = findViewById(R.id.titleViewId)

val Activity.rgMyClassCourseFilter: RadioGroup get() = findViewById(R.id.rgMyClassCourseFilter)

val Activity.rbMyClassCourseUnfinished: RadioButton get() = findViewById(R.id.rbMyClassCourseUnfinished)

val Activity.rbMyClassCourseFinished: RadioButton get() = findViewById(R.id.rbMyClassCourseFinished)

val Activity.rvMyClassCourseList: RecyclerView get() = findViewById(R.id.rvMyClassCourseList)

val Activity.refreshMyClassCourseLayout: SmartRefreshLayout get() = findViewById(R.id.refreshMyClassCourseLayout)
