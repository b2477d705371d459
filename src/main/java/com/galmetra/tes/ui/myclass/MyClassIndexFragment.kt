/*
 * Shows the user's classes as a paged list with pull-to-refresh and load-more, and checks card
 * authentication before opening a tapped class. The refresh listener sets the page number and asks
 * the view model for that page. Results return through observed LiveData and either replace the
 * list (page 1) or are appended to it. A tap goes to the view model, and its answer on
 * cardAuthLiveData either opens an input dialog or starts the course activity.
 */
package com.galmetra.tes.ui.myclass

import android.content.Intent
import com.ralnenor.lib.base.ext.inflateView
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.mvvm.view.fragment.BaseFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.galmetra.tes.R
import com.galmetra.tes.ui.myclass.adapter.MyClassListAdapter
import com.galmetra.tes.ui.myclass.bean.MyClassBean
import com.galmetra.tes.ui.myclass.dialog.showTesCardAuthInputDialog
import androidx.recyclerview.widget.RecyclerView
import org.kodein.di.DI
import org.kodein.di.instance

class MyClassIndexFragment : BaseFragment() {

    /**
     * Built lazily: it extends the parent container and adds myClassDIModule, which is where
     * mViewModel is resolved from.
     */
    override val di: DI = DI.lazy {
        extend(parentDI)
        import(myClassDIModule)
    }

    private val mViewModel: MyClassViewModel by instance()

    private val myClassListAdapter by lazy {
        MyClassListAdapter()
    }

    /**
     * -1 means no refresh has started yet, so onMyClassListData ignores any list that arrives
     * before onRefresh sets page 1.
     */
    private var currentPageNo = -1

    override val layoutResId: Int = R.layout.my_class_index_fragment

    override fun binds() {
        initImmersionBar()
        requireView().findViewById<RecyclerView>(R.id.rvMyClassList).run {
            myClassListAdapter.setEmptyView(this@MyClassIndexFragment.inflateView(R.layout.recycle_empty_view))
            myClassListAdapter.setOnItemClickListener { _, _, position ->
                mViewModel.checkClassNeedCardAuth(myClassListAdapter.getItem(position))
            }
            adapter = myClassListAdapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMyClassLayout).run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Going back to page 1 makes onMyClassListData replace the list instead of
                    // appending to it.
                    currentPageNo = 1
                    mViewModel.getMyClassList(currentPageNo)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page is raised before the request, so the result handler sees a value
                    // above 1 and appends.
                    currentPageNo += 1
                    mViewModel.getMyClassList(currentPageNo)
                }
            })
        }


        // Loading and toast events both go to the same handler.
        observe(mViewModel.myClassListLiveData, this::onMyClassListData)
        observe(mViewModel.cardAuthLiveData, this::onCardAuth)
        observe(mViewModel.loadingLiveData, this::loadingOrToast)
        observe(mViewModel.toastLiveData, this::loadingOrToast)
    }

    override fun startLoad() {
        // autoRefresh triggers onRefresh, so the first load always goes through page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMyClassLayout).autoRefresh()

    }

    fun onCardAuth(cardAuthData: MyClassViewModel.CardAuthData) {
        if (cardAuthData is MyClassViewModel.CardAuthData.NeedAuth) {
            // Handled once, so a recreated view does not act on it again.
            mViewModel.cardAuthLiveData.value = MyClassViewModel.CardAuthData.empty()
            // If authentication is needed, the dialog's name and card number are sent with the
            // class for checking. Otherwise the course screen opens with the class name and code.
            if (cardAuthData.needAuth) {
                showTesCardAuthInputDialog { realName, cardNo ->
                    mViewModel.isAuthentication(realName, cardNo, cardAuthData.classInfo)
                }
            } else {
                requireActivity().run {
                    startActivity(Intent(this, MyClassCourseActivity::class.java).apply {
                        putExtra(MyClassCourseActivity.CLASS_NAME, cardAuthData.classInfo.trainClassName)
                        putExtra(MyClassCourseActivity.CLASS_CODE, cardAuthData.classInfo.classCode)
                    })
                }
            }
        }
    }

    fun onMyClassListData(data: List<MyClassBean>) {
        if (currentPageNo == -1) return
        // Load-more stays on only when a page is exactly 10 items long, so a page of 7 turns it
        // off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMyClassLayout).setEnableLoadMore(data.size == 10)

        when (currentPageNo) {
            1 -> {
                myClassListAdapter.setList(data)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshMyClassLayout).finishRefresh()
            }
            else -> {
                myClassListAdapter.addData(data)
                if (data.size == 10) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshMyClassLayout).finishLoadMore()
                } else {
                    // A page shorter than 10, for example 4 items, ends paging with the
                    // no-more-data state.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshMyClassLayout).finishLoadMoreWithNoMoreData()
                }
            }
        }

        myClassListAdapter.notifyDataSetChanged()
    }

}
