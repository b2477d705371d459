/*
 * Fills each row of my_class_list_item_layout from a MyClassBean with its name, date range and
 * course and user counts. It starts with an empty list, so rows appear only once data is set
 * through BaseQuickAdapter.
 */
package com.galmetra.tes.ui.myclass.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib.base.utils.ResUtils
import com.galmetra.tes.R
import com.galmetra.tes.ui.myclass.bean.MyClassBean

/**
 * 我的班级列表适配器
 */
class MyClassListAdapter :
    BaseQuickAdapter<MyClassBean, MyClassListAdapter.ViewHolder>(
        R.layout.my_class_list_item_layout,
        ArrayList()
    ) {

    override fun convert(holder: ViewHolder, item: MyClassBean) {
        holder.apply {
            tvMyClassItemName.text = item.trainClassName
            // Both day strings are shown as given, unparsed, joined by a tilde.
            tvMyClassItemTime.text = item.classStartDayStr + " ~ " + item.classEndDayStr
            // my_class_desc receives courseCount first, then userCount, so its placeholders must
            // take them in that order.
            tvMyClassItemDesc.text =
                ResUtils.getString(R.string.my_class_desc, item.courseCount, item.userCount)
        }
    }

    /**
     * Views are looked up once, on first bind: the empty view's holder is of this class too and
     * holds none of them.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvMyClassItemName: TextView by lazy { getView(R.id.tvMyClassItemName) }
        val tvMyClassItemTime: TextView by lazy { getView(R.id.tvMyClassItemTime) }
        val tvMyClassItemDesc: TextView by lazy { getView(R.id.tvMyClassItemDesc) }
    }
}
