// Stand-in for noober background's views (com.noober.background.view): the platform widgets, each taking its
// background from its bl_* attributes through BackgroundFactory.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.noober.background.BackgroundFactory

class BLTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}

class BLImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}

class BLEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}

class BLCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.checkboxStyle) :
    AppCompatCheckBox(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}

class BLRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}

class BLFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}

class BLConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}

class BLLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}

class BLRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}

class BLView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
    }
}
