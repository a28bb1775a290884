package io.mimi.sdk.testflow.shared

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import io.mimi.sdk.profile.R

/**
 * A seek bar whose thumb takes the colour given by the seekBarThumbColor attribute.
 */
class ThumbColorableSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatSeekBar(context, attrs) {

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ThumbColorableSeekBar).run {
            getColorStateList(R.styleable.ThumbColorableSeekBar_seekBarThumbColor)?.let { thumbTintList = it }
            recycle()
        }
    }
}
