package com.cytaria.step.quick.ui.weather.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/** The weather page's scroll view. */
class JudgeNestedScrollView(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs)
