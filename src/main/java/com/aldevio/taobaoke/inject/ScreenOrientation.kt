/*
 * Limits annotated Int values to the unspecified, portrait or landscape ActivityInfo constants;
 * the check applies only to source.
 */
package com.aldevio.taobaoke.inject

import android.content.pm.ActivityInfo
import androidx.annotation.IntDef

/**
 * 界面方向，取ActivityInfo.SCREEN_ORIENTATION_*的值
 * */
@IntDef(
	ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
	ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
	ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
)
@Retention(AnnotationRetention.SOURCE)
annotation class ScreenOrientation
