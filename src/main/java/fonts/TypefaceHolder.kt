package fonts

import android.graphics.Typeface

fun interface TypefaceHolder {
    fun setTypeface(t: Typeface?)
}
