/*
 * A list adapter that shows a checklist of password rules, with one row per rule holding a regex
 * and a three-state result. updatePasswordRuleFilterList builds the rows from a PasswordRuleBean
 * and must run first. filterPasswordByPattern then tests a password against every row, sets each
 * row's result and the shared allRulePass flag, and redraws the list. convert maps each row's
 * result to one of three left icons.
 */
package com.galmetra.tes.ui.password.adapter

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib.base.utils.ResUtils
import com.galmetra.tes.R
import com.galmetra.tes.ui.password.bean.PasswordRuleBean
import java.util.regex.Pattern

class PasswordRuleFilterAdapter :
    BaseQuickAdapter<PasswordRuleFilterAdapter.PasswordRuleFilterBean, BaseViewHolder>(
        R.layout.modify_pwd_filter_item_layout,
        ArrayList()
    ) {

    /**
     * This is false until the first check. After that it holds true only when the last
     * filterPasswordByPattern call matched every row.
     */
    var allRulePass: Boolean = false

    override fun convert(holder: BaseViewHolder, item: PasswordRuleFilterBean) {
        (holder.itemView as TextView).run {
            text = item.text
            item.filter.let {
                // The result maps to an icon as follows: true shows the pass icon, false shows the
                // fail icon, and null shows the neutral icon.
                when (it) {
                    true -> {
                        setCompoundDrawableLeft(this, ResUtils.getDrawable(R.mipmap.ic_pwd_filter_pass))
                    }
                    false -> {
                        setCompoundDrawableLeft(this, ResUtils.getDrawable(R.mipmap.ic_pwd_filter_no_pass))
                    }
                    else -> {
                        setCompoundDrawableLeft(this, ResUtils.getDrawable(R.mipmap.ic_pwd_filter_normal))
                    }
                }
            }
        }
    }

    fun filterPasswordByPattern(pwd: String, focus: Boolean = true) {
        // The flag starts true so that any single miss below turns it false. With no rows it stays
        // true.
        allRulePass = true
        data.forEach {
            val find = it.pattern.matcher(pwd).find()
            // When focus is true, a rule that fails goes back to null (neutral) instead of false.
            // When focus is false, every failing rule is marked false.
            if (focus)
                if (find) it.filter = true else it.filter = null
            else
                it.filter = find

            if (!find) allRulePass = false
        }
        notifyDataSetChanged()
    }

    fun updatePasswordRuleFilterList(bean: PasswordRuleBean) {
        // Spaces are removed before splitting, so "LOWERCASE, NUMERIC" yields two tokens. Unknown
        // tokens add no row, and new rows are appended to any existing data.
        bean.pwdContainContent.replace(" ", "").split(",").forEach {
            when (it) {
                "LOWERCASE" -> data.add(
                    PasswordRuleFilterBean(
                        ResUtils.getString(R.string.pwd_rule_lowercase),
                        Pattern.compile("[a-z]"),
                        null
                    )
                )
                "UPPERCASE" -> data.add(
                    PasswordRuleFilterBean(ResUtils.getString(R.string.pwd_rule_uppercase),
                        Pattern.compile("[A-Z]"),
                        null)
                )
                "NUMERIC" -> data.add(
                    PasswordRuleFilterBean(ResUtils.getString(R.string.pwd_rule_numeric),
                        Pattern.compile("[0-9]"),
                        null)
                )
                "CHARACTER" -> data.add(
                    PasswordRuleFilterBean(ResUtils.getString(R.string.pwd_rule_character),
                        Pattern.compile("((?=[\\x21-\\x7e]+)[^A-Za-z0-9])"),
                        null)
                )
            }
        }
        // The length row is always added last. With pwdMinLength 8, the pattern ^.{8,20}$ accepts
        // only passwords of 8 to 20 characters in total, because the anchors make find cover the
        // whole string.
        data.add(PasswordRuleFilterBean(
            ResUtils.getString(R.string.pwd_rule_length, bean.pwdMinLength),
            Pattern.compile("^.{${bean.pwdMinLength},20}$"),
            null))
        notifyDataSetChanged()
    }

    /**
     * 设置左边drawable图片
     */
    private fun setCompoundDrawableLeft(textView: TextView, left: Drawable?) {
        // Indexes 1 to 3 keep the existing top, right and bottom drawables. Bounds are set to the
        // drawable's intrinsic size because setCompoundDrawables does not size them itself. A null
        // drawable leaves the view unchanged.
        val drawables = textView.compoundDrawables
        left?.let {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            textView.setCompoundDrawables(
                it,
                drawables[1],
                drawables[2],
                drawables[3]
            )
        }
    }

    /**
     * A null filter means the rule is neutral: either not yet checked, or failing while focus is
     * true.
     */
    data class PasswordRuleFilterBean(val text: String, val pattern: Pattern, var filter: Boolean? = null)
}
