package com.aldevio.taobaoke.widget

import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The shadow layouts fill their background colour even when no shadow is set.
 */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class ShadowLayoutTest {

    @Test
    fun aBackgroundColourWithoutAShadowIsStillDrawn() {
        val context = RuntimeEnvironment.getApplication()
        fun colour(attr: Int) = Robolectric.buildAttributeSet().addAttribute(attr, "#FFFF0000").build()
        listOf(ShadowLayout(context, colour(R.attr.bgColor)), ConstraintShadowLayout(context, colour(R.attr.bgColor)),
            LinearShadowLayout(context, colour(R.attr.lsl_bgColor))).forEach { assertFalse(it.willNotDraw()) }
    }
}
