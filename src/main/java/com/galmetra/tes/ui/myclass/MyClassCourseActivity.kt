/*
 * Shows a paged list of the courses in one class, filtered by finish status, with pull-to-refresh
 * and load-more. A refresh sets the page to 1 and a load-more increments it, then asks
 * MyClassViewModel for that page with the current filter and class code. Results come back through
 * myClassCourseListLiveData to onNewData, which replaces the list for page 1 and appends for later
 * pages. Changing the filter triggers a refresh. Tapping a course opens CourseDetailActivity with
 * that course's fields.
 */
package com.galmetra.tes.ui.myclass

import android.content.Context
import android.content.Intent
import com.ralnenor.lib.base.ext.inflateView
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.galmetra.tes.R
import com.galmetra.tes.ui.course.CourseDetailActivity
import com.galmetra.tes.ui.myclass.adapter.MyClassCourseListAdapter
import com.galmetra.tes.ui.myclass.bean.MyClassCourseBean
import com.galmetra.tes.utils.setOnTitleBarListener
import kotlinx.android.synthetic.main.my_class_course_activity.*
import org.kodein.di.android.retainedDI
import org.kodein.di.instance

class MyClassCourseActivity : BaseActivity() {
    /**
     * Extends the parent container with myClassDIModule, and mViewModel is resolved from this
     * container.
     */
    override val di by retainedDI {
        extend(parentDI)
        import(myClassDIModule)
    }

    private val mViewModel by instance<MyClassViewModel>()

    private val myClassCourseListAdapter by lazy {
        MyClassCourseListAdapter()
    }

    //-1=尚未开始加载，1=刷新，其余为加载更多
    private var currentPageNo = -1

    // 课程完成状态：
    // 0=默认（全部），1=未完成，2=已完成
    private var currentFinishStatus = 0

    /**
     * Read from the launching Intent; sent with every list request.
     */
    private val classCode: String by lazy {
        intent.getStringExtra(CLASS_CODE)
    }

    private val className: String by lazy {
        intent.getStringExtra(CLASS_NAME)
    }

    override val layoutResId = R.layout.my_class_course_activity

    override fun binds() {
        initImmersionBar()
        titleViewId.setTitle(className)
        titleViewId.setOnTitleBarListener({
            onBackPressed()
        })

        // Maps the checked button to a status (unfinished 1, finished 2, anything else 0).
        // autoRefresh then fires onRefresh, so the new filter reloads from page 1.
        rgMyClassCourseFilter.setOnCheckedChangeListener { group, checkedId ->
            currentFinishStatus = when (checkedId) {
                rbMyClassCourseUnfinished.id -> 1
                rbMyClassCourseFinished.id -> 2
                else -> 0
            }
            refreshMyClassCourseLayout.autoRefresh()
        }

        rvMyClassCourseList.run {
            myClassCourseListAdapter.setEmptyView(inflateView(R.layout.recycle_empty_view))
            // Forwards the tapped item's class code and course fields as extras to the detail
            // screen.
            myClassCourseListAdapter.setOnItemClickListener { _, _, position ->
                val item = myClassCourseListAdapter.getItem(position)
                val context: Context = this@MyClassCourseActivity
                context.startActivity(Intent(context, CourseDetailActivity::class.java).apply {
                    putExtra(CLASS_CODE, item.classCode)
                    putExtra(CourseDetailActivity.COURSE_ID, item.courseId)
                    putExtra(CourseDetailActivity.COURSE_NAME, item.courseName)
                    putExtra(CourseDetailActivity.COURSE_CODE, item.courseCode)
                    putExtra(CourseDetailActivity.COURSE_COVER, item.coverUrl)
                })
            }
            adapter = myClassCourseListAdapter
        }

        refreshMyClassCourseLayout.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Page 1 is what onNewData treats as "replace the whole list".
                    currentPageNo = 1
                    mViewModel.getMyClassCourseList(
                        currentPageNo,
                        currentFinishStatus,
                        classCode
                    )
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // After page 1 this requests page 2, whose items onNewData appends.
                    currentPageNo++
                    mViewModel.getMyClassCourseList(
                        currentPageNo,
                        currentFinishStatus,
                        classCode
                    )
                }
            })
        }

        observe(mViewModel.myClassCourseListLiveData, ::onNewData)
        observe(mViewModel.loadingLiveData, ::loadingOrToast)
        observe(mViewModel.toastLiveData, ::loadingOrToast)
    }

    /**
     * The first autoRefresh moves currentPageNo off -1, so onNewData starts accepting data.
     */
    override fun startLoad() {
        refreshMyClassCourseLayout.autoRefresh()
    }

    /**
     * Applies one page of results to the adapter and ends the matching refresh or load-more
     * animation.
     */
    private fun onNewData(data: List<MyClassCourseBean>) {
        // 如果不在刷新或加载
        if (currentPageNo == -1) {
            return
        }

        // Exactly 10 items is taken to mean another page may exist. For example, a page of 7
        // disables load-more, and on a later page it also shows the no-more-data state.
        val isHasMore = data.size == 10

        refreshMyClassCourseLayout.setEnableLoadMore(isHasMore)

        // Page 1 replaces the list and ends the refresh; any other page appends and ends the
        // load-more.
        when (currentPageNo) {
            1 -> {
                myClassCourseListAdapter.setList(data)
                refreshMyClassCourseLayout.finishRefresh()
            }
            else -> {
                myClassCourseListAdapter.addData(data)
                if (isHasMore) {
                    refreshMyClassCourseLayout.finishLoadMore()
                } else {
                    refreshMyClassCourseLayout.finishLoadMoreWithNoMoreData()
                }
            }
        }

        myClassCourseListAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Intent extra keys. CLASS_CODE is also used as the class-code key when starting
         * CourseDetailActivity.
         */
        const val CLASS_CODE = "class_code"
        const val CLASS_NAME = "class_name"
    }
}
