/*
 * Serves as the base for this app's activities. In onCreate it rescales display density so the
 * screen is 360 dp wide, except on SplashActivity. It then inflates the layout that CommonUtil
 * resolves from the concrete class and hands off to the subclass's initView. Subclasses can attach
 * one loading service and apply window settings (orientation, immersive, full screen, status bar
 * text colour) through config. On each resume, when the user is logged in and the clipboard holds
 * text, a delayed check may open a search dialog. Starting and finishing activities are paired
 * with slide transitions.
 */
package com.aldevio.taobaoke.base

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.dialog.SearchPasteDialog
import com.aldevio.taobaoke.inject.ScreenOrientation
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.LoadingService
import com.aldevio.taobaoke.ui.usual.GuideActivity
import com.aldevio.taobaoke.ui.usual.ImproveInfoActivity
import com.aldevio.taobaoke.ui.usual.LoginActivity
import com.aldevio.taobaoke.ui.usual.SplashActivity
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.CopyUtil
import com.aldevio.taobaoke.util.RegexUtils
import com.aldevio.taobaoke.util.SavedData
import com.blankj.utilcode.util.RomUtils
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * onCreate calls initView after setContentView, so mContentView and parentView are already set
 * when a subclass builds its views.
 */
abstract class BaseActivity : AppCompatActivity() {
    protected var mContentView: View? = null
    var parentView: ViewGroup? = null
    var loadingService: LoadingService? = null
        protected set
    /**
     * The handler runs on the main looper; onDestroy clears everything posted to it, including the
     * delayed clipboard check from onResume.
     */
    var handler = Handler(Looper.getMainLooper())
    /**
     * This is set to false only when setStatusBarTextColor finds no supported route; nothing here
     * sets it back to true.
     */
    var darkStatusEnable = true

    abstract fun initView()

    private val customDensityValue: Float
        /**
         * The division is on Floats, so the remainder is kept: 1080 px wide gives 3.0, and 1280
         * px gives about 3.56.
         */
        private get() = applicationContext.resources.displayMetrics.widthPixels / 360f

    /**
     * The same value goes into both the application and the activity metrics, so dp resolves the
     * same through either context. For example, 1080 px gives density 3.0 and densityDpi 480,
     * while 1280 px gives about 3.556 and densityDpi 568 after toInt truncation.
     */
    private fun setCustomDensity() {
        val appDisplayMetrics: DisplayMetrics = applicationContext.resources.displayMetrics
        val targetDensityValue: Float = customDensityValue
        appDisplayMetrics.density = targetDensityValue
        appDisplayMetrics.scaledDensity = targetDensityValue
        appDisplayMetrics.densityDpi = (160 * targetDensityValue).toInt()
        val activityDisplayMetrics: DisplayMetrics = resources.displayMetrics
        activityDisplayMetrics.density = targetDensityValue
        activityDisplayMetrics.scaledDensity = targetDensityValue
        activityDisplayMetrics.densityDpi = (160 * targetDensityValue).toInt()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // This must run before super.onCreate and the inflation, so the layout's dp sizes use the
        // new density; SplashActivity keeps the system density.
        if (this !is SplashActivity) setCustomDensity()
        super.onCreate(savedInstanceState)
        parentView = getWindow().decorView as ViewGroup
        val contentViewLayoutRes: Int = CommonUtil.getContentViewLayoutRes(javaClass)
        // Passing decorView with attachToRoot false makes the root's layout params resolve against
        // it without adding the view; setContentView does the adding.
        mContentView = getLayoutInflater().inflate(contentViewLayoutRes, parentView, false)
        setContentView(mContentView)
        initView()
    }

    protected fun configLoading(contentView: View, block: LoadingService.() -> Unit = {}) {
        // Only the first registration counts; later calls return without running block.
        if (loadingService != null) return
        // If register returns null, block is skipped and loadingService stays null, so a later
        // call can try again.
        Loading.default.register(contentView)?.also {
            block(it)
        }.also {
            loadingService = it
        }
    }

    /**
     * The JvmName is needed because this extension and the member above would both compile to a
     * method taking a View and a function, which clash.
     */
    @JvmName("configLoadingOn")
    protected infix fun View.configLoading(block: LoadingService.() -> Unit) = configLoading(this, block)

    /**
     * This follows the same once-only rule as configLoading, but registers through a Loading built
     * from the caller's builder instead of Loading.default.
     */
    protected fun createAndConfigLoading(
        contentView: View,
        builder: Loading.Builder,
        block: LoadingService.() -> Unit = {}
    ) {
        if (loadingService != null) return
        builder.build().register(contentView)?.also {
            block(it)
        }.also {
            loadingService = it
        }
    }

    /**
     * The block gets the Configuration both as receiver and as argument, and defaults apply for
     * anything it leaves unset; onCreate does not call this, so a subclass must.
     */
    internal fun config(block: Configuration.(Configuration) -> Unit) {

        // 封装扩展方式
        val config: Configuration = Configuration()
        // 设置参数
        config.block(config)
        // 应用设置
        setConfigParameter(config)
    }


    private fun setConfigParameter(configuration: Configuration) {
        // Any throwable from the orientation request is printed, and the remaining settings are
        // still applied.
        try {
            setRequestedOrientation(configuration.orientation)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        if (configuration.immersive) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // This assignment replaces all earlier visibility flags, laying content under a
            // transparent status bar.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        if (configuration.fullScreen) {
            // This also overwrites the flags set by the immersive branch, so with both options on,
            // LAYOUT_FULLSCREEN is dropped and only these flags remain.
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            // From Android P, content is also extended into the display cutout on the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val lp: WindowManager.LayoutParams = window.attributes
                lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                window.attributes = lp
            }
        }
        // This runs last so it reads and modifies the flags chosen above instead of being
        // overwritten by them.
        setStatusBarTextColor(configuration.darkFont)
    }

    /**
     * From Android M, this toggles LIGHT_STATUS_BAR on the current flags; older versions fall back
     * by ROM check, in the order Meizu, Xiaomi, OPPO.
     */
    fun setStatusBarTextColor(isDark: Boolean) {//6.0以上，可以设置黑色、白色字体
        val systemUiVisibility: Int = window.decorView.systemUiVisibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDark) {
                window.decorView.systemUiVisibility =
                    systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility =
                    systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } else if (RomUtils.isMeizu()) {
            setMeiziUIStatusBarTextColor(isDark)
        } else if (RomUtils.isXiaomi()) {
            setMiuiUIStatusBarTextColor(isDark)
        } else if (RomUtils.isOppo()) {
            setOPPOStatusBarTextColor(isDark, systemUiVisibility)
        } else {
            //其他厂商不支持,设置了也无效
            darkStatusEnable = false
        }
    }


    /**
     * 设置魅族(flyme)系统的状态栏图标文字颜色
     */
    private fun setMeiziUIStatusBarTextColor(isDark: Boolean) {
        try {
            // Reflection reads the bit from a static field and toggles it inside meizuFlags of the
            // window attributes; reassigning the attributes applies the change. Any exception,
            // such as a missing field, is printed and nothing changes.
            val jclass: Class<WindowManager.LayoutParams> = WindowManager.LayoutParams::class.java
            val jfield: Field =
                jclass.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val jfield2: Field = jclass.getDeclaredField("meizuFlags")
            val win: Window = window
            val winParams: WindowManager.LayoutParams = win.attributes
            jfield2.isAccessible = true
            var value: Int = jfield2.getInt(winParams)
            jfield.isAccessible = true
            val bit: Int = jfield.getInt(null)
            if (isDark) value = value or bit else value = value and bit.inv()
            jfield2.setInt(winParams, value)
            win.attributes = winParams
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * 设置小米(miui)系统的状态栏图标文字颜色
     */
    private fun setMiuiUIStatusBarTextColor(isDark: Boolean) {
        try {
            val win: Window = window
            val extraFlagField: Method = win.javaClass.getMethod(
                "setExtraFlags",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
            val clazz: Class<*> = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field: Field = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag: Int = field.getInt(clazz)
            // setExtraFlags takes a value and a mask: the mask is the dark-mode flag, and the
            // value is either that flag to set it or 0 to clear it.
            extraFlagField.invoke(win, if (isDark) darkModeFlag else 0, darkModeFlag)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * 设置OPPO系统的状态栏图标文字颜色
     */
    private fun setOPPOStatusBarTextColor(isDark: Boolean, systemUiVisibility: Int) {
        // The systemUiVisibility passed in was read by the caller before this flag was added, and
        // is the base the bit is combined with.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 0x00000010: OPPO 状态栏深色图标标志
            if (isDark) {
                getWindow().getDecorView()
                    .setSystemUiVisibility(systemUiVisibility or 0x00000010)
            } else {
                getWindow().getDecorView()
                    .setSystemUiVisibility(systemUiVisibility and 0x00000010.inv())
            }
        }
    }

    /**
     * The defaults are portrait orientation, light status text, no full screen and an immersive
     * layout.
     */
    class Configuration {
        @ScreenOrientation
        var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // 是否需要深色字体
        var darkFont = false

        // 是否需要全屏
        var fullScreen = false

        //是否需要沉浸布局
        var immersive = true
    }

    override fun onResume() {
        super.onResume()
        // The delayed check uses this captured text, not whatever the clipboard holds 1500 ms
        // later.
        val copyText: String = CopyUtil.getCopyText(this)
        if (!copyText.isBlank() && SavedData.instance.hasLoginIn()) {
            handler.postDelayed(Runnable {
                // The dialog opens only if the text is under 1000 characters, passes
                // RegexUtils.isNotOrderNo, differs from SavedData's copiedText, and this is not
                // one of the four excluded screens.
                if (copyText.length < 1000 && RegexUtils.isNotOrderNo(copyText) && this !is SplashActivity && this !is GuideActivity
                    && this !is LoginActivity
                    && this !is ImproveInfoActivity
                    && copyText != SavedData.instance.copiedText
                ) {
                    // 清空剪贴板后弹出搜索框
                    CopyUtil.copyText(this, "", false)
                    // Because the clipboard was emptied first, the next resume reads blank text
                    // and does not reopen the dialog for the same content.
                    SearchPasteDialog(this, copyText).setPopupGravity(
                        Gravity.CENTER
                    ).showPopupWindow()
                }
            }, 1500)
        }
    }


    /**
     * This routes through startActivityWithAnimation, so a subclass override of that method also
     * applies here.
     */
    open fun jumpActivity(javaClass: Class<out Activity>) {
        val intent: Intent = Intent(this, javaClass)
        startActivityWithAnimation(intent)
    }

    fun handleStartActivityAnimation() {
        // overridePendingTransition takes effect only when called right after starting or
        // finishing, which is why the helpers below call it after their super calls.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    private fun handleFinishAnimation() {
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    override fun onDestroy() {
        super.onDestroy()
        //移除所有handler
        handler.removeCallbacksAndMessages(null);
    }

    override fun onBackPressed() {
        // The back press finishes with the reverse slide and does not call super.onBackPressed.
        finishWithAnimation()
    }

    /**
     * Start and finish go to the framework versions through super, and the matching transition
     * follows each one.
     */
    open fun startActivityWithAnimation(intent: Intent) {
        super.startActivity(intent)
        handleStartActivityAnimation()
    }

    open fun finishWithAnimation() {
        super.finish()
        handleFinishAnimation()
    }

    open fun startActivityForResultWithAnimation(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        handleStartActivityAnimation()
    }
}
