/*
 * Builds a labelled row from the item_mine layout. Construction reads the title_choose_layout
 * attributes once and pushes the title, value text, text size, hint, colour and optional icon into
 * the inflated views. After that, the value is read and replaced only through the tv_value view,
 * which each method looks up again.
 */
package com.dorbetia.publib.viewkit

import android.content.Context
import android.content.res.TypedArray
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorbetia.publib.R

class ArrowItemView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
)
    : LinearLayout(context, attrs) {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * Attributes are read during construction and the TypedArray is recycled right after, so
     * initView must not keep a reference to it.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.title_choose_layout)
        initView(typedArray)
        typedArray.recycle()
    }

    private var isShowMoreImg = true

    private fun initView(typedArray: TypedArray) {
        View.inflate(context, R.layout.item_mine, this)
        val str = typedArray.getString(R.styleable.title_choose_layout_titleName)
        isShowMoreImg = typedArray.getBoolean(R.styleable.title_choose_layout_isShowMoreImage, true)
        val value = typedArray.getString(R.styleable.title_choose_layout_itemValue)
        // Pixel size of one sp. With a scaled density of 2, the default size is 15 × 2 = 30 px.
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX and is
        // not scaled a second time.
        val density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, resources.displayMetrics)
        val textSize = typedArray.getDimension(R.styleable.title_choose_layout_itemTextSize, 15 * density)
        val valueHint = typedArray.getString(R.styleable.title_choose_layout_itemValueHint)
        val valueColor = typedArray.getColor(R.styleable.title_choose_layout_itemValueColor, this.resources.getColor(R.color.black3))
        // -1 marks a missing item_image attribute; in that case the icon view is set to GONE so it
        // takes no space in the row.
        val itemImgId = typedArray.getResourceId(R.styleable.title_choose_layout_item_image, -1)

        val titleTv:TextView = findViewById(R.id.tv_title)
        titleTv.text = str
        val valueTv:TextView = findViewById(R.id.tv_value)
        valueTv.text = value

        valueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        valueTv.hint = valueHint
        valueTv.setTextColor(valueColor)
        if (itemImgId != -1) {
            val image: ImageView = findViewById(R.id.image)
            image.setImageDrawable(resources.getDrawable(itemImgId))
        } else {
            val image: ImageView = findViewById(R.id.image)
            image.visibility = View.GONE
        }
    }
    //设置文字
    fun setItemText(value: String?) {
        val tv:TextView = findViewById(R.id.tv_value)
        tv.text = value?:""
    }
    fun setItemText(value: SpannableStringBuilder?) {
        val tv:TextView = findViewById(R.id.tv_value)
        tv.text = value?:""
    }
    //获取文字
    fun getItemText():String?{
        val tv:TextView = findViewById(R.id.tv_value)
        return tv.text.toString()
    }
}
