// Stand-in for noober background (com.noober.background): builds a view's background from its bl_* layout attributes.
// Read here: bl_corners_radius, bl_solid_color, bl_stroke_width, bl_stroke_color, bl_checked_solid_color and
// bl_checked_textColor (attrs.xml declares them; a layout without them keeps its own background).
package com.noober.background

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/**
 * This object only applies backgrounds when the BL views call setViewBackground themselves. The
 * library's BackgroundFactory is also a LayoutInflater.Factory2 that creates and styles views
 * during inflation, which this one never does.
 */
object BackgroundFactory {

    private val names = arrayOf(
        "bl_corners_radius", "bl_solid_color", "bl_stroke_width", "bl_stroke_color",
        "bl_checked_solid_color", "bl_checked_textColor"
    )

    @JvmStatic
    fun setViewBackground(context: Context, attrs: AttributeSet?, view: View) {
        if (attrs == null) return
        // obtainStyledAttributes wants the attribute ids in ascending order
        val ids = names.map { context.resources.getIdentifier(it, "attr", context.packageName) }
        val sorted = ids.filter { it != 0 }.sorted()
        if (sorted.isEmpty()) return
        val a = context.obtainStyledAttributes(attrs, sorted.toIntArray())
        fun index(name: String) = sorted.indexOf(ids[names.indexOf(name)])
        fun has(name: String) = index(name) >= 0 && a.hasValue(index(name))
        fun color(name: String) = a.getColor(index(name), 0)
        fun dimen(name: String) = a.getDimension(index(name), 0f)

        fun shape(solid: String) = GradientDrawable().apply {
            if (has("bl_corners_radius")) cornerRadius = dimen("bl_corners_radius")
            if (has(solid)) setColor(color(solid))
            if (has("bl_stroke_width")) setStroke(dimen("bl_stroke_width").toInt(), color("bl_stroke_color"))
        }
        if (has("bl_checked_solid_color")) {
            view.background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_checked), shape("bl_checked_solid_color"))
                addState(intArrayOf(), shape("bl_solid_color"))
            }
        } else if (has("bl_solid_color") || has("bl_stroke_width") || has("bl_corners_radius")) {
            view.background = shape("bl_solid_color")
        }
        if (has("bl_checked_textColor") && view is TextView) {
            view.setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                    intArrayOf(color("bl_checked_textColor"), view.currentTextColor)
                )
            )
        }
        a.recycle()
    }
}
