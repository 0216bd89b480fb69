/*
 * Inflates item_title_edit and fills its title label and the edit hint from the attr_title_edit
 * attributes once, at construction. After that, getText looks up the edit view again on each call
 * and returns its current content.
 */
package com.dorbetia.publib.viewkit

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.dorbetia.publib.R

class TitleEditView(mContext: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : LinearLayout(mContext, attrs) {
    constructor(context: Context) : this(context, null)
    constructor(mContext: Context, attrs: AttributeSet?) : this(mContext, attrs, 0, 0)

    /**
     * The TypedArray is recycled as soon as initView returns, so values must be copied out of it
     * there.
     */
    init {
        val type = mContext.obtainStyledAttributes(attrs, R.styleable.attr_title_edit)
        initView(type)
        type.recycle()
    }

    private fun initView(typedArray: TypedArray){
        inflate(context, R.layout.item_title_edit, this)
        val str = typedArray.getString(R.styleable.attr_title_edit_title)
        val hint = typedArray.getString(R.styleable.attr_title_edit_hint)
        val title:TextView = this.findViewById(R.id.title)
        title.text = str

        val edit: EditText = this.findViewById(R.id.edit)
        edit.hint = hint
    }

    /**
     * Returns the typed text with leading and trailing whitespace removed, so an input of only
     * spaces gives an empty string.
     */
    val text: String get() {
        val edit: EditText = this.findViewById(R.id.edit)
        return edit.text.trim().toString()
    }
}
