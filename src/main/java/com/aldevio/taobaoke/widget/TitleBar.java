/*
 * Wraps a title bar layout and configures it through chained setters. The constructor finds each
 * slot by a fixed view id, searching either an Activity or a given View, and sets the title text.
 * The slots are a left image and text, a right image and text, a second right image, a centre
 * title and a status view. Each side shows either its image or its text, so every setter hides the
 * partner slot before showing its own. The status helpers work only on KitKat and later: they show
 * a status view, pick its colour from the hosting BaseActivity's dark-status flag, and size it to
 * the status bar height.
 */
package com.aldevio.taobaoke.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.aldevio.taobaoke.R;
import com.aldevio.taobaoke.base.BaseActivity;
import com.aldevio.taobaoke.util.CommonUtil;
import com.aldevio.taobaoke.util.DimenUtils;
import com.aldevio.taobaoke.util.ImageUtils;

public class TitleBar {

    private ImageView mIvTitleBarLeft;  //左图片
    private TextView mTvTitleBarLeft;   //左文字
    private ImageView mIvTitleBarRight; //右图片
    private TextView mTvTitleBarRight;  //右文字
    private ImageView mIvTitleBarRightSecond;  //右侧第二个图片
    private TextView mTvTitleBar;       //标题文字
    private View mContentView;          //标题栏view
    /**
     * Spacer view found by R.id.statusView; the no-argument setStatusColor and setStatusColor(int)
     * act on it.
     */
    private View mStatusView;

    /**
     * Lookups search only inside the given view's subtree. If centerText is missing, the title
     * lookup returns null and setText throws at once; any other missing slot stays null until a
     * setter uses it.
     */
    private TitleBar(View view, String title) {
        mIvTitleBarLeft = view.findViewById(R.id.leftImage);
        mTvTitleBarLeft = view.findViewById(R.id.leftText);
        mIvTitleBarRight = view.findViewById(R.id.rightImage);
        mTvTitleBarRight = view.findViewById(R.id.rightText);
        mIvTitleBarRightSecond = view.findViewById(R.id.rightSecondImage);
        mTvTitleBar = view.findViewById(R.id.centerText);
        mStatusView = view.findViewById(R.id.statusView);
        mTvTitleBar.setText(title);
    }

    /**
     * Searches the Activity's whole window, so if several views share an id, the first one
     * findViewById returns is used.
     */
    private TitleBar(Activity activity, String title) {
        mIvTitleBarLeft = activity.findViewById(R.id.leftImage);
        mTvTitleBarLeft = activity.findViewById(R.id.leftText);
        mIvTitleBarRight = activity.findViewById(R.id.rightImage);
        mTvTitleBarRight = activity.findViewById(R.id.rightText);
        mIvTitleBarRightSecond = activity.findViewById(R.id.rightSecondImage);
        mTvTitleBar = activity.findViewById(R.id.centerText);
        mStatusView = activity.findViewById(R.id.statusView);
        mTvTitleBar.setText(title);
    }

    public static TitleBar getTitleBar(Activity activity, String title) {
        return new TitleBar(activity, title);
    }

    public static TitleBar getTitleBar(View view, String title) {
        return new TitleBar(view, title);
    }

    /**
     * Uses only its argument, not this bar's fields. If the context is a BaseActivity whose dark
     * status is off, the fixed statusBarCor colour is used and bgColor is ignored; otherwise
     * bgColor is applied. For example, passing white with dark status off still gives
     * statusBarCor.
     */
    public void setStatusColor(View statusView, int bgColor) {
        // Below API 19 nothing changes, so the view keeps the visibility and height set in its
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusView.setVisibility(View.VISIBLE);
            Context context = statusView.getContext();
            if (context instanceof BaseActivity) {
                if (!((BaseActivity) context).getDarkStatusEnable()) {
                    statusView.setBackgroundColor(CommonUtil.INSTANCE.getColor(R.color.statusBarCor));
                } else {
                    statusView.setBackgroundColor(bgColor);
                }
            } else {
                statusView.setBackgroundColor(bgColor);
            }
            // The height is written into the view's existing params object. The view must already
            // have layout params from a parent, or this line fails.
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = DimenUtils.getStatusBarHeight(statusView.getContext());
        }
    }

    /**
     * Static twin of the instance method, for callers that hold only a status view and no
     * TitleBar.
     */
    public static void setStatusColorS(View statusView, int bgColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusView.setVisibility(View.VISIBLE);
            Context context = statusView.getContext();
            if (context instanceof BaseActivity) {
                if (!((BaseActivity) context).getDarkStatusEnable()) {
                    statusView.setBackgroundColor(CommonUtil.INSTANCE.getColor(R.color.statusBarCor));
                } else {
                    statusView.setBackgroundColor(bgColor);
                }
            } else {
                statusView.setBackgroundColor(bgColor);
            }
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = DimenUtils.getStatusBarHeight(statusView.getContext());
        }
    }

    /**
     * Applies the colour logic to the status view found when this bar was built, and returns this
     * for chaining.
     */
    public TitleBar setStatusColor(int bgColor) {
        setStatusColor(mStatusView, bgColor);
        return this;
    }

    /**
     * Same flow as the coloured version, except the fallback colour is 0, which in ARGB is fully
     * transparent.
     */
    public void setStatusColor(View statusView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusView.setVisibility(View.VISIBLE);
            Context context = statusView.getContext();
            if (context instanceof BaseActivity) {
                if (!((BaseActivity) context).getDarkStatusEnable()) {
                    statusView.setBackgroundColor(CommonUtil.INSTANCE.getColor(R.color.statusBarCor));
                } else {
                    statusView.setBackgroundColor(0);
                }
            } else {
                statusView.setBackgroundColor(0);
            }
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = DimenUtils.getStatusBarHeight(statusView.getContext());
        }
    }

    public static void setStatusColorS(View statusView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusView.setVisibility(View.VISIBLE);
            Context context = statusView.getContext();
            if (context instanceof BaseActivity) {
                if (!((BaseActivity) context).getDarkStatusEnable()) {
                    statusView.setBackgroundColor(CommonUtil.INSTANCE.getColor(R.color.statusBarCor));
                } else {
                    statusView.setBackgroundColor(0);
                }
            } else {
                statusView.setBackgroundColor(0);
            }
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = DimenUtils.getStatusBarHeight(statusView.getContext());
        }
    }

    /**
     * Chainable form that makes the bar's own status view transparent, unless the activity forces
     * statusBarCor.
     */
    public TitleBar setStatusColor() {
        setStatusColor(mStatusView);
        return this;
    }

    public TextView getTitleTextView() {
        return mTvTitleBar;
    }

    public TitleBar setTitle(String title) {
        mTvTitleBar.setText(title);
        return this;
    }

    public TitleBar setTitleTextColor(@ColorInt int color) {
        mTvTitleBar.setTextColor(color);
        return this;
    }

    /**
     * Hides the left image so only the text shows in the left slot.
     */
    public TitleBar setLeftText(String content) {
        mIvTitleBarLeft.setVisibility(View.GONE);
        mTvTitleBarLeft.setVisibility(View.VISIBLE);
        mTvTitleBarLeft.setText(content);
        return this;
    }

    /**
     * The icon goes to the right of the left text, not the left. The padding value is passed
     * through DimenUtils.dip2px as a float before being used as the pixel gap between text and
     * icon.
     */
    public TitleBar setLeftText(String content, int resId, int padding) {
        setLeftText(content);
        Drawable drawableLeft = ImageUtils.getDrawable(mTvTitleBar.getContext(), resId);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized to
        // its intrinsic width and height first.
        drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
        mTvTitleBarLeft.setCompoundDrawables(null, null, drawableLeft, null);//设置右边
        int paddingPix = DimenUtils.dip2px(mTvTitleBarLeft.getContext(), padding * 1.0f);
        mTvTitleBarLeft.setCompoundDrawablePadding(paddingPix);
        return this;
    }

    public TitleBar setRightText(String content) {
        mIvTitleBarRight.setVisibility(View.GONE);
        mTvTitleBarRight.setVisibility(View.VISIBLE);
        mTvTitleBarRight.setText(content);
        return this;
    }

    /**
     * Same as setRightText(String), but it also sets the text colour, which stays on the view for
     * later text changes.
     */
    public TitleBar setRightText(String content, @ColorInt int color) {
        mIvTitleBarRight.setVisibility(View.GONE);
        mTvTitleBarRight.setVisibility(View.VISIBLE);
        mTvTitleBarRight.setText(content);
        mTvTitleBarRight.setTextColor(color);
        return this;
    }

    /**
     * Mirrors the left variant, but here the icon is placed on the left of the right-hand text.
     */
    public TitleBar setRightText(String content, int resId, int padding) {
        setRightText(content);
        Drawable drawableLeft = ImageUtils.getDrawable(mTvTitleBar.getContext(), resId);
        drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
        mTvTitleBarRight.setCompoundDrawables(drawableLeft, null, null, null);//设置左边
        int paddingPix = DimenUtils.dip2px(mTvTitleBarLeft.getContext(), padding * 1.0f);
        mTvTitleBarRight.setCompoundDrawablePadding(paddingPix);
        return this;
    }

    /**
     * Switches both sides to text mode, hiding both side images.
     */
    public TitleBar setText(String leftStr, String rightStr) {
        setLeftText(leftStr);
        setRightText(rightStr);
        return this;
    }

    /**
     * Hides the left text so only the image shows in the left slot.
     */
    public TitleBar setLeftImage(int resId) {
        mTvTitleBarLeft.setVisibility(View.GONE);
        mIvTitleBarLeft.setVisibility(View.VISIBLE);
        Drawable drawable = mTvTitleBarLeft.getContext().getResources().getDrawable(resId);
        mIvTitleBarLeft.setImageDrawable(drawable);
        return this;
    }

    /**
     * Shows the image in the right slot and hides the right text; the second right image is not
     * touched.
     */
    public TitleBar setRightImage(int resId) {
        mTvTitleBarRight.setVisibility(View.GONE);
        mIvTitleBarRight.setVisibility(View.VISIBLE);
        Drawable drawable = mIvTitleBarRight.getContext().getResources().getDrawable(resId);
        mIvTitleBarRight.setImageDrawable(drawable);
        return this;
    }

    /**
     * Hides the right text but leaves the first right image's visibility as it was, so both right
     * images can show together.
     */
    public TitleBar setRightSecondImage(int resId) {
        mTvTitleBarRight.setVisibility(View.GONE);
        mIvTitleBarRightSecond.setVisibility(View.VISIBLE);
        Drawable drawable = mIvTitleBarRight.getContext().getResources().getDrawable(resId);
        mIvTitleBarRightSecond.setImageDrawable(drawable);
        return this;
    }

    /**
     * Switches both sides to image mode, hiding both side texts.
     */
    public TitleBar setImage(int leftId, int rightId) {
        setLeftImage(leftId);
        setRightImage(rightId);
        return this;
    }

    /**
     * Takes the title text's grandparent as the bar root. If the nesting around centerText
     * changes, the background setters below will colour a different view.
     */
    public View getContentView() {
        return (View) mTvTitleBar.getParent().getParent();
    }

    /**
     * The Integer argument is auto-unboxed, so passing null throws a NullPointerException.
     */
    public TitleBar setTitleBackgroundColor(@ColorInt Integer backgroundColor) {
        getContentView().setBackgroundColor(backgroundColor);
        return this;
    }

    /**
     * Sets a colour resource, not a colour value, as the background of the view getContentView
     * returns.
     */
    public TitleBar setTitleBackgroundResource(@ColorRes Integer backgroundResId) {
        getContentView().setBackgroundResource(backgroundResId);
        return this;
    }

    /**
     * Besides the title view, the right image is the only slot handed out directly; the other
     * slots change only through the setters.
     */
    public ImageView getIvTitleBarRight() {
        return mIvTitleBarRight;
    }
}
