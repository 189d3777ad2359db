/*
 * Gives feedback-area activities a shared status-bar and title-bar look, and pins the font scale
 * to 1.0. On every onResume, if statusBarEnabled is set, it either makes the bar transparent with
 * dark icons (lightStatusBar) or makes it transparent and puts a colored strip of status-bar
 * height at the top of the decor view. It then tints the view with id top in the same color when
 * titleBarTint is set. The three flags are read at resume time, so subclasses set them through the
 * setters before onResume runs.
 */
package com.mibelor.multiaid.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.multiaid.R;
import com.galtenor.kxqp.ui.ZmFragmentActivity;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ViewFinder;

import orientation.OrientationFixer;

import page.CloudTabPage;

import theme.BackgroundUtil;

public class BaseFragmentActivity extends ZmFragmentActivity implements CloudTabPage {
    /**
     * Read in onResume; false skips both status-bar styles, but the title bar may still be tinted.
     */
    public boolean statusBarEnabled = true;
    public boolean titleBarTint = true;
    public boolean lightStatusBar = false;
    /**
     * The colored strip is created once by initStatusBarColor and reused on every later resume; it
     * is null until that first call.
     */
    public View statusBarView;

    @Override
    public void attachBaseContext(Context newBase) {
        Resources resources = newBase.getResources();
        // The configuration is copied so the base context's own object is left alone. The new
        // context built from the copy has font scale 1.0, so the system font size setting does not
        // enlarge text here.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.fontScale = 1.0F;
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @SuppressLint("NewApi")
    public void initStatusBar(){
        int version = Build.VERSION.SDK_INT;
        Window window = getWindow();
        // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because
        // setStatusBarColor only takes effect in that state.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 6.0 及以上状态栏文字显示为深色
        int  option = version >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // Below API 23 the light-status-bar flag is left out of option. LAYOUT_FULLSCREEN lets
        // content draw under the bar.
        getWindow().getDecorView().setSystemUiVisibility(option);
        // 设置状态栏颜色为透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @SuppressLint("NewApi")
    public void initLightStatusBar(Context context) {
        Log.d("BaseFragmentActivity", "initStatusbar: ");
        // The context is cast to Activity, so callers must pass one. setSystemUiVisibility
        // replaces all earlier flags, which drops LAYOUT_STABLE, and the light flag gives dark
        // icons.
        Window window = ((Activity) context).getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //使状态栏透明
        window.setStatusBarColor(Color.TRANSPARENT);
        int changeFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(changeFlags);
    }

    @SuppressLint("NewApi")
    public void initStatusBarColor(Context context,int resId){
        Log.d("BaseFragmentActivity", "initStatusbar: " + resId);
        Window window = ((Activity) context).getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //使状态栏透明
        window.setStatusBarColor(Color.TRANSPARENT);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // The strip's height is the system status-bar height, so it fills exactly the area behind
        // the transparent bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getStatusBarHeight(context));
        if (statusBarView == null) {
            statusBarView = new View(this);
        }
        int color = getResources().getColor(resId);
        statusBarView.setBackgroundColor(color);
        statusBarView.setLayoutParams(params);
        // The strip is detached before it is added again, because onResume calls this each time
        // and adding a view that still has a parent throws.
        removeStatusBarView(context);
        decorView.addView(statusBarView, 0);
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) parent.getChildAt(0);
        if (rootView != null) {
            // fitsSystemWindows pads the content's first child by the status-bar inset, so the
            // layout starts below the strip.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }

    }

    public void removeStatusBarView(Context context) {
        if (statusBarView != null) {
            // Any failure while removing is printed and ignored, so the caller's addView still
            // runs.
            try {
                Window window = ((Activity) context).getWindow();

                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //使状态栏透明
                window.setStatusBarColor(Color.TRANSPARENT);
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                decorView.removeView(statusBarView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTitleBarTint(boolean enable) {
        titleBarTint = enable;
    }

    /**
     * 设置是否使用浅色状态栏
     */
    public void setLightStatusBar(boolean enable) {
        lightStatusBar = enable;
    }

    /**
     * 设置是否启用状态栏
     */
    public void setStatusBarEnabled(boolean enable) {
        statusBarEnabled = enable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs only on API 26, and only when OrientationFixer reports a need. It happens
        // before super.onCreate, and its result is only logged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (OrientationFixer.needsOrientationFix(this)) {
                Log.d("BaseFragmentActivity", "onCreate fixOrientation when Oreo, result = " + OrientationFixer.fixOrientation(this));
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar style is applied again on every resume. Flag changes made after this point take
        // effect at the next resume.
        if (statusBarEnabled) {
            if (lightStatusBar){
                initLightStatusBar(this);
            }else {
                initStatusBarColor(this, R.color.add_title_bg);
            }
        }
        updateTitleBarColor();
    }

    public void updateTitleBarColor() {
        if (titleBarTint) {
            // The view with id top is found under the content view and gets the same color as the
            // status-bar strip.
            View topBar = ViewFinder.findViewById(R.id.top, findViewById(android.R.id.content));

            BackgroundUtil.setBgColor(topBar, ResUtil.getColor(this, R.color.add_title_bg), "top");
        }
    }

    @NonNull
    @Override
    public String getActivityName() {
        // Returns the fully qualified class name, so each subclass reports its own name unless it
        // overrides this.
        return getClass().getName();
    }
}
