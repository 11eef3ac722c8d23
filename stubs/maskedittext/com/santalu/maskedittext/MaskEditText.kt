// Replacement for the MaskEditText library: a plain EditText for layouts (the app only sets its
// text, so no input mask is applied).
package com.santalu.maskedittext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class MaskEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs)
