/*
 * Abstract base for the SDK's screens. It clears the global user PIN whenever a subclass is
 * created and closes the loading dialog on stop. It also wraps the context with the language set
 * in LocaleContextWrapper and offers resource lookup by name plus toast and keyboard helpers.
 * Subclasses call setupHeader after setContentView. That method inflates the header from
 * getHeaderLayoutId or falls back to a container in the content layout. It then styles the header
 * from the global ActionbarBean and gives the status bar the header's background colour.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.util.LocaleContextWrapper;

/**
 * 验证服务系统的activity基类类
 * setActionBar所有Activity都要继承该此类才能显示actionbar图标
 */
public abstract class BaseYwxActivity extends Activity {

    public BaseYwxActivity() {

    }

    /**
     * Holds the last toast so a new message cancels it instead of queuing behind it.
     */
    protected Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored PIN is cleared each time a screen is created, so a PIN entered earlier does
        // not carry into the new screen.
        GlobalValue.getInstance().setUserPin(null);
    }

    /**
     * The home button goes back through goBack, and every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack(null);
        }
        return true;
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the loading dialog on stop keeps it from staying over a screen that is no longer
        // visible.
        DialogUtils.closeLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Empty or null messages are ignored.
     */
    protected void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected int getResId(String name) {
        return ResUtil.getId(this, name);
    }

    /**
     * The type assigned by the caller must match the real view, or a ClassCastException is thrown
     * at the assignment.
     */
    protected <T extends View> T findViewByName(String name) {
        return findViewById(getResId(name));
    }

    protected String getResString(String str) {
        return getString(ResUtil.getStringId(this, str));
    }

    /**
     * The current focus, its window token and the service must all exist, or nothing is hidden.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // =================== 动态标题区 START ===================
    /**
     * 获取对应 Activity 的标题布局文件 ID（子类必须提供）
     */
    protected abstract int getHeaderLayoutId();

    /**
     * 获取对应 Activity 中用于装载标题布局的容器布局的 ID（子类可覆盖）
     * <p>
     * setContentView 之后调用，把各自的 header 添加到这里面即可
     */
    protected int getHeaderContainerId() {
        return ResUtil.getId(this, "mo_ywx_module_id_header_contain");
    }

    /**
     * 设置标题
     */
    protected void setupHeader() {
        // There are two paths. A nonzero header layout is inflated into the "..._layout"
        // container. Otherwise the existing header container is used. Either way the global
        // ActionbarBean is applied to it and the status bar follows the header's colour.
        int headerLayoutId = getHeaderLayoutId();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //当获取到头部布局id的时候，在代码中加载布局
        View headerLayout = null;
        // A zero id means the subclass supplies no separate header layout.
        if(headerLayoutId != 0) {
            headerLayout = inflater.inflate(headerLayoutId, null);
        }
        if (headerLayout != null) {
            //这个容器存放填充好的头部布局，当为后续第一个标题栏布局之后添加更多的布局时可判断
            LinearLayout headerContainer = findViewById(getResId("mo_ywx_module_id_header_contain_layout"));
            // If the holder container is missing, the inflated header is still styled but never
            // attached to the screen.
            if(headerContainer != null) {
                //这里必须清除掉父控件后才能添加子控件，否则报错 java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
                headerContainer.removeAllViews();
                headerContainer.addView(headerLayout);
            }
            // Unlike the fallback path, the bean is passed even when it is null; applyActionBar
            // then returns without styling.
            applyActionBar(headerLayout, GlobalValue.getInstance().getActionBarBean());
        } else {
            // Fallback: the header already in the content layout. It may be null if the layout
            // lacks that id; then no style is applied.
            headerLayout = findViewById(getHeaderContainerId());

            ActionbarBean actionBarBean = GlobalValue.getInstance().getActionBarBean();
            if (actionBarBean != null && headerLayout != null){
                applyActionBar(headerLayout, actionBarBean);
            }
        }
        // The status bar follows the header only when a header view was found or inflated.
        if (headerLayout != null) {
            syncStatusBarWithView(headerLayout);
        }
    }

    /** 子类可覆盖此方法，自定义 ActionBar 样式 */
    protected void applyActionBar(View headerView, ActionbarBean actionbarBean) {
        if (actionbarBean == null){
            return;
        }
        TextView title = findViewById(ResUtil.getId(this, "mo_ywx_module_id_header_tv_title"));
        if (!TextUtils.isEmpty(actionbarBean.getActionBarColor())){
            headerView.setBackgroundColor( Color.parseColor(actionbarBean.getActionBarColor()));
        }

        if (!TextUtils.isEmpty(actionbarBean.getTitle())){
            title.setText(actionbarBean.getTitle());
        }

        if (!TextUtils.isEmpty(actionbarBean.getTitleColor())){
            title.setTextColor(Color.parseColor(actionbarBean.getTitleColor()));
        }

        if (actionbarBean.getBackIcon() != 0){
            ImageView backIcon = headerView.findViewById(ResUtil.getId(this, "mo_ywx_module_id_header_iv_back"));
            backIcon.setImageResource(actionbarBean.getBackIcon());
        }
    }

    /** 设置状态栏颜色 */
    protected void setStatusBarColor(int color) {

        Window window = getWindow();

        // Below API 23 nothing changes. Pure Color.WHITE gets dark status-bar icons through the
        // light flag. Any other colour, even a near-white like #FEFEFE, is reset to the default
        // light icons.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            window.setStatusBarColor(color);
            if (color == Color.WHITE) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

        }
    }
    /** 与 Header 同色：取 HeaderView 背景色后设置状态栏 */
    protected void syncStatusBarWithView(View headerView) {
        // 获取 Header 背景的 ColorDrawable
        Drawable drawable = headerView.getBackground();
        // Only plain colour backgrounds are read; a gradient or image background leaves the status
        // bar unchanged.
        if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            int color = colorDrawable.getColor();
            setStatusBarColor(color);
        }
    }
    // =================== 动态标题区 END =====================

    /**
     * 给相关Activity实际应用的上下文设置语言
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 包装上下文以应用语言设置
        Context newWrapper = LocaleContextWrapper.wrapWithDefaultLanguage(newBase);
        // Passing the wrapper to super makes it the base context, so resources loaded later use
        // its language settings.
        super.attachBaseContext(newWrapper);
    }
}
