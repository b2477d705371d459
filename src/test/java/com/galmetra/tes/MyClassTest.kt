/*
 * Tests the class list tab and the class course screen. The scenarios are opening a class directly
 * or after an identity-card check, paging the class list, filtering courses by finished state,
 * opening a course detail, and the server refusing a class. rows reads each item's name from
 * whichever item layout belongs to the list. tap scrolls to a position first, so its holder is
 * bound before the click. classCourses logs in and then opens MyClassCourseActivity directly with
 * the class code and name as extras.
 */
package com.galmetra.tes

import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmetra.tes.ui.course.CourseDetailActivity
import com.galmetra.tes.ui.index.IndexActivity
import com.galmetra.tes.ui.myclass.MyClassCourseActivity
import com.galmetra.tes.ui.myclass.MyClassIndexFragment
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyClassTest {

    @get:Rule
    val onStandIns = OnStandIns()

    private fun myClasses() = loginToIndex().tab() as MyClassIndexFragment

    /**
     * For each adapter position, the helper waits until a holder is bound or the position lies
     * beyond the laid-out children. An unbound row gives the string "null", because toString on a
     * null text returns that word.
     */
    private fun RecyclerView.rows(): List<String> = (0 until adapter!!.itemCount).map { position ->
        waitUntil { findViewHolderForAdapterPosition(position) != null || position >= childCount }
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(
            if (id == R.id.rvMyClassList) R.id.tvMyClassItemName else R.id.tvMyClassCourseItemName
        )?.text.toString()
    }

    private fun RecyclerView.tap(position: Int) {
        // Without scrolling, an off-screen position has no view holder to click.
        scrollToPosition(position)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun classCourses(classCode: String, className: String): MyClassCourseActivity = loginToIndex().let { open(
        MyClassCourseActivity::class.java,
        Intent(app, MyClassCourseActivity::class.java).putExtra("class_code", classCode).putExtra("class_name", className)
    ) }

    @Test
    fun classThatNeedsTheCardCheckOpensAfterIt() {
        val list = myClasses().requireView().findViewById<RecyclerView>(R.id.rvMyClassList)
        // The first page holds ten classes.
        waitUntil { list.adapter!!.itemCount == 10 }
        assertEquals("消防知识班", list.rows()[1])
        // The second class requires the card check. Its dialog takes a name and an eighteen-digit
        // ID number, and confirming opens the course screen titled with the class name and listing
        // its single course.
        list.tap(1)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val card = ShadowDialog.getLatestDialog()
        card.findViewById<EditText>(R.id.etCardAuthInputName).setText("张三")
        card.findViewById<EditText>(R.id.etCardAuthInputCardNo).setText("110101199001011234")
        card.findViewById<TextView>(R.id.btnCardAuthConfirm).performClick()
        val courses = startedActivity<MyClassCourseActivity>()
        assertEquals("消防知识班", courses.view<TitleBar>(R.id.titleViewId).title.toString())
        waitUntil { courses.view<RecyclerView>(R.id.rvMyClassCourseList).adapter!!.itemCount == 1 }

        // Turning the screen below it opens the class no second time.
        opened.first { it.get() is IndexActivity }.recreate()
        // Gives a second for any repeated start caused by recreating IndexActivity to happen
        // before the check below.
        pass(1000)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun cardCheckOpensAtOnceAsksAgainOnAMismatchAndWaitsForBothFields() {
        val list = myClasses().requireView().findViewById<RecyclerView>(R.id.rvMyClassList)
        waitUntil { list.adapter!!.itemCount == 10 }
        // The first class needs no card check and opens at once with class code C001.
        list.tap(0)
        assertEquals("class_code=C001", startedActivity<MyClassCourseActivity>().intent.let { "class_code=" + it.getStringExtra("class_code") })

        list.tap(1)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<EditText>(R.id.etCardAuthInputName).setText("张三")
        // With only the name filled in, confirming leaves the dialog open and sends nothing.
        first.findViewById<TextView>(R.id.btnCardAuthConfirm).performClick()
        assertTrue(first.isShowing)
        // A number that does not match makes a new dialog replace the first one. The count shows
        // exactly one authentication request was sent, and no activity starts.
        first.findViewById<EditText>(R.id.etCardAuthInputCardNo).setText("000000000000000000")
        first.findViewById<TextView>(R.id.btnCardAuthConfirm).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing }
        assertEquals(1, server.requests.count { it == "ubr/userLogin/login/isAuthentication" })
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun fullPageKeepsLoadingMoreAndAShortPageStopsIt() {
        val fragment = myClasses()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rvMyClassList)
        val refresh = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshMyClassLayout)
        // A full first page of ten leaves load-more possible. The second page brings a single
        // class, for eleven in all, and that short page ends paging, so autoLoadMore returns false
        // and only two page requests were made.
        waitUntil { list.adapter!!.itemCount == 10 && refresh.state == RefreshState.None }
        assertTrue(refresh.autoLoadMore())
        waitUntil { list.adapter!!.itemCount == 11 }
        waitUntil { refresh.state == RefreshState.None }
        assertFalse(refresh.autoLoadMore())
        assertEquals(2, server.requests.count { it == "ubr/gz/class/pageMyClass" })
    }

    @Test
    fun courseFilterReloadsAndACourseOpensItsDetail() {
        server.heartbeats.clear()
        val courses = classCourses("C001", "安全生产培训班")
        val list = courses.view<RecyclerView>(R.id.rvMyClassCourseList)
        // The unfinished filter lists the class's two courses in server order.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("安全生产法规", "消防器材使用"), list.rows())

        val refresh = courses.view<SmartRefreshLayout>(R.id.refreshMyClassCourseLayout)
        waitUntil { refresh.state == RefreshState.None }
        // The finished filter reloads to a list with no course rows. Switching back to unfinished
        // reloads the same two courses.
        courses.view<RadioButton>(R.id.rbMyClassCourseFinished).isChecked = true
        waitUntil { refresh.state == RefreshState.None && list.findViewById<TextView>(R.id.tvMyClassCourseItemName) == null }
        courses.view<RadioButton>(R.id.rbMyClassCourseUnfinished).isChecked = true
        waitUntil { list.adapter!!.itemCount == 2 && list.findViewById<TextView>(R.id.tvMyClassCourseItemName) != null }

        // Tapping the second course opens its detail screen with the class code, course id "2",
        // its name and code K002 as string extras.
        list.tap(1)
        val detail = startedIntent()
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(listOf("C001", "2", "消防器材使用", "K002"), listOf("class_code", "course_id", "course_name", "course_code").map { detail.getStringExtra(it) })
    }

    @Test
    fun refusedListIsClearedWithTheServersMessage() {
        // When the server refuses the class, its message is shown as a toast. The adapter is left
        // with a count of exactly one, and no course rows.
        val courses = classCourses("C404", "不存在的班级")
        waitUntil { toast() == "您不在该班级中" }
        assertEquals(0, courses.view<RecyclerView>(R.id.rvMyClassCourseList).adapter!!.itemCount - 1)
    }
}
