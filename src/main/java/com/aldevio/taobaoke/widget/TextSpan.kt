/*
 * Builds styled text by chaining calls on a SpannableString. A selector call (first, last, all,
 * range, ranges, between) replaces rangeList with [start, end) pairs. Each styling call then
 * attaches one new span per stored pair and returns the same object. Styling before any selector
 * covers the whole text, because rangeList starts as (0, length), and a selector that finds
 * nothing empties the list so later styling does nothing. Resource lookups in textColorRes, bullet
 * and image go through the companion's context, which every new instance resets from
 * MyApp.instance.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.ReplacementSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.aldevio.taobaoke.application.MyApp

class TextSpan(private val content: CharSequence) : SpannableString(content) {
    companion object{
        /**
         * Shared by every instance. While it is null, textColorRes applies nothing, bullet falls
         * back to the textColor field and image adds no pictures.
         */
        private var context:Context?=null
        fun init(context: Context){
            this.context=context
        }
    }
    private val spanMode=Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    /**
     * Selected ranges as start-inclusive, end-exclusive offsets, the form setSpan expects; every
     * selector replaces the whole list.
     */
    private val rangeList= mutableListOf(Pair<Int,Int>(0,content.length))
    init {
        init(MyApp.instance)
    }
    /**
     * 第一个 target
     */
    fun first(target: String):TextSpan{
        rangeList.clear()
        // For "abcabc" and "bc" this gives (1, 3); when target is absent the index is -1 and the
        // list is left empty.
        val index=toString().indexOf(target)
        val pair= Pair(index,index+target.length)
        if (index>=0) rangeList.add(pair)
        return this
    }
    /**
     * 最后一个 target
     */
    fun last(target: String):TextSpan{
        rangeList.clear()
        // For "abcabc" and "bc" lastIndexOf gives 4, so the range is (4, 6).
        val index=toString().lastIndexOf(target)
        val pair= Pair(index,index+target.length)
        if (index>=0) rangeList.add(pair)
        return this
    }
    /**
     * 所有target的位置
     */
    fun all(target: String):TextSpan{
        rangeList.clear()
        // Overlapping matches each get their own range: "aaa" with "aa" gives (0, 2) and (1, 3).
        indexeOf(toString(), target).forEach {
            val pair=Pair(it,it+target.length)
            rangeList.add(pair)
        }
        return this
    }
    /**
     * 返回[src]中所有[target]的位置
     */
    fun indexeOf(src:String,target: String):MutableList<Int>{
        val res = mutableListOf<Int>()
        var index: Int = src.indexOf(target)
        while (index>=0){
            res.add(index)
            // Searching again from index + 1, rather than from the end of the match, is what keeps
            // overlapping hits.
            index = src.indexOf(target, index + 1)
        }
        return res
    }
    /**
     * [from,to]
     */
    fun range(from:Int,to:Int):TextSpan{
        rangeList.clear()
        // The inclusive end becomes an exclusive one: range(2, 4) is stored as (2, 5) and covers
        // three characters.
        val pair= Pair(from,to+1)
        rangeList.add(pair)
        return this
    }
    /**
     * 自定义范围
     */
    fun ranges(ranges:List<Pair<Int,Int>>):TextSpan{
        rangeList.clear()
        // Pairs are taken as given, so their ends must already be exclusive and lie within the
        // text.
        rangeList.addAll(ranges)
        return this
    }
    /**
     * 获取两个字符之间的位置
     */
    fun between(startText:String,endText: String):TextSpan{
        rangeList.clear()
        // Uses the first startText and the last endText. For "x(abc)y" with "(" and ")": 1 + 1
        // = 2 and 5, so the range (2, 5) covers "abc".
        val index1= toString().indexOf(startText)+startText.length
        val index2= toString().lastIndexOf(endText)
        val pair= Pair(index1,index2)
        rangeList.add(pair)
        return this
    }
    /**
     * 字体大小
     */
    fun size(dp:Int):TextSpan{
        for (pair in rangeList) {
            // The true flag makes AbsoluteSizeSpan read the value as dp rather than pixels.
            setSpan(AbsoluteSizeSpan(dp,true), pair.first, pair.second, spanMode)
        }
        return this
    }

    /**
     * 文字垂直居中
     * @param textSize 文字大小
     */
    fun verticalCenter(textSize:Int):TextSpan{
        for (pair in rangeList) {
            // The replacement span measures and draws these characters itself at textSize pixels,
            // centred on the line.
            setSpan(CustomVerticalCenterSpan(textSize), pair.first, pair.second, spanMode)
        }
        return this
    }

    /**
     * 可垂直居中
     * 文字大小 颜色
     */
    fun verticalCenter(textSize:Int, textColor: Int):TextSpan{
        for (pair in rangeList) {
            // Same as the one-argument form, but also paints the range in textColor instead of the
            // surrounding color.
            setSpan(CustomVerticalCenterSpan(textSize, textColor), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 文字大小缩放
     * proportion 表示默认大小的倍数
     */
    fun scaleSize(proportion:Int):TextSpan{
        for (pair in rangeList) {
            // Only whole multiples are possible: 2 doubles the size and 1 leaves it unchanged.
            setSpan(RelativeSizeSpan(proportion.toFloat()), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 加粗
     */
    fun bold():TextSpan{
        for (pair in rangeList) {
            setSpan(StyleSpan(Typeface.BOLD), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 斜体
     */
    fun italic():TextSpan{
        for (pair in rangeList) {
            setSpan(StyleSpan(Typeface.ITALIC), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 正常
     */
    fun normal():TextSpan{
        for (pair in rangeList) {
            setSpan(StyleSpan(Typeface.NORMAL), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 加粗斜体
     */
    fun bold_italic():TextSpan{
        for (pair in rangeList) {
            setSpan(StyleSpan(Typeface.BOLD_ITALIC), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 自定义字体族
     */
    fun font(font:String):TextSpan{
        for (pair in rangeList) {
            // TypefaceSpan takes a family name such as "serif" or "monospace".
            setSpan(TypefaceSpan(font), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 中划线
     */
    fun lineThrough():TextSpan{
        for (pair in rangeList) {
            setSpan(StrikethroughSpan(), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 下划线
     */
    fun underline():TextSpan{
        for (pair in rangeList) {
            setSpan(UnderlineSpan(), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 项目前显示的标记
     */
    fun bullet(dp:Int,@ColorRes colorRes:Int?):TextSpan{
        for (pair in rangeList) {
            // Uses colorRes when both it and the context are present. Otherwise it falls back to
            // the last color set by textColorRes, which is 0 until that call has run.
            val color = colorRes?.let { res -> context?.let { ContextCompat.getColor(it, res) } } ?: textColor
            // The dp argument is passed straight through as BulletSpan's gap width.
            setSpan(BulletSpan(dp, color), pair.first, pair.second, spanMode)
        }
        return this
    }

    /**
     * Written only by textColorRes and read only by bullet. textColor(Int) shadows it with its
     * parameter and leaves it unchanged.
     */
    private var textColor=0
    /**
     * 字体颜色
     */
    fun textColorRes(@ColorRes colorRes:Int):TextSpan{
        // Without a context no span is added and the textColor field keeps its previous value.
        context?.let {
            textColor= ContextCompat.getColor(it, colorRes)
            for (pair in rangeList) {
                setSpan(ForegroundColorSpan(textColor), pair.first, pair.second, spanMode)
            }
        }
        return this
    }
    /**
     * 修改字体的颜色 可传入颜色表的值
     */
    fun textColor(@ColorInt textColor:Int):TextSpan{
        for (pair in rangeList) {
            setSpan(ForegroundColorSpan(textColor), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 给字体后面添加一个背景颜色 可传入颜色表的值
     */
    fun background(@ColorInt background:Int):TextSpan{
        for (pair in rangeList) {
            setSpan(BackgroundColorSpan(background), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 下标 会比其它文字小一点
     */
    fun subscript():TextSpan{
        for (pair in rangeList) {
            setSpan(SubscriptSpan(), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 上标
     */
    fun superscript():TextSpan{
        for (pair in rangeList) {
            setSpan(SuperscriptSpan(), pair.first, pair.second, spanMode)
        }
        return this
    }
    /**
     * 将范围内的文字作为drawable资源id替换为图片
     */
    fun image(lineHeight: Int):TextSpan{
        // Any failure, such as non-numeric text, a null context or an unknown id, ends the loop
        // silently. Ranges already handled keep their images and the rest stay plain text.
        try {
            val builder = StringBuilder()
            for (pair in rangeList) {
                builder.setLength(0)
                // Each selected substring must be a decimal drawable resource id, which toInt
                // parses. The builder is cleared first because it is reused across ranges.
                builder.append(subSequence(pair.first,pair.second).toString())
                val drawable = context!!.resources.getDrawable(builder.toString().toInt())
                // A square of lineHeight pixels, so the image matches a line of that height.
                drawable.setBounds(0, 0, lineHeight, lineHeight)
                setSpan(CustomImageSpan(drawable, 0), pair.first, pair.second, spanMode)
            }
        }catch (e: Throwable) {
        }
        return this
    }
    /**
     * 对指定文字加事件
     */
    fun onClick(textView: TextView,isUnderlineText:Boolean=false, onTextClickListener: () -> Unit):TextSpan{
        for (pair in rangeList) {
            // Every selected range shares this one callback, which gets no hint of which range was
            // tapped.
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View?) {
                    onTextClickListener()
                }
                //按参数决定是否显示下划线
                override fun updateDrawState(ds: TextPaint) {
                    // super sets the link color and underline; the next line then overrides the
                    // underline with the parameter.
                    super.updateDrawState(ds)
                    ds.isUnderlineText = isUnderlineText
                }
            }, pair.first, pair.second, spanMode)
        }
        // Hides the selection tint that a pressed link would otherwise show.
        textView.highlightColor = Color.TRANSPARENT
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    /**
     * 以textSize(px)绘制文字，并与整行垂直居中；textColor为空时沿用原来的颜色
     */
    class CustomVerticalCenterSpan(private val textSize: Int, private val textColor: Int? = null) : ReplacementSpan() {

        /**
         * Width comes from the resized paint. fm is left untouched, so the surrounding text sets
         * the line's height.
         */
        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            textPaint(paint).measureText(text, start, end).toInt()

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val textPaint = textPaint(paint)
            val fm = textPaint.fontMetricsInt
            // This baseline puts the glyphs' midpoint on the line's midpoint. With top 0, bottom
            // 60, ascent -30 and descent 8: (60 - (-22)) / 2 = 41, and 41 + (-22) / 2 = 30, the
            // middle of the line.
            canvas.drawText(text ?: "", start, end, x, ((top + bottom) - (fm.ascent + fm.descent)) / 2f, textPaint)
        }

        /**
         * A copy, so the size and color changes never reach the paint shared with the rest of the
         * line.
         */
        private fun textPaint(paint: Paint) = TextPaint(paint).also { textPaint ->
            textPaint.textSize = textSize.toFloat()
            textColor?.let { textPaint.color = it }
        }
    }

    /**
     * 图片与文字垂直居中
     */
    class CustomImageSpan(drawable: Drawable, verticalAlignment: Int) : ImageSpan(drawable, verticalAlignment) {

        /**
         * Only drawing is overridden; ImageSpan's own size calculation from the drawable bounds
         * still sets the width.
         */
        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val fm = paint.fontMetricsInt
            // save and restore keep the translation from shifting whatever is drawn after this
            // span.
            canvas.save()
            // y + (ascent + descent) / 2 is the middle of the text around baseline y, and
            // subtracting half the image height centres the image there. With y 50, ascent -30,
            // descent 10 and a 20 px image, the top lands at 50 - 10 - 10 = 30.
            canvas.translate(x, (y + (fm.ascent + fm.descent) / 2 - drawable.bounds.height() / 2).toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }
}
