/*
 * Runs a three-page guide pager and a consent popup with clickable user-agreement and
 * privacy-policy links. onCreate reads isFirstRun from the default preferences, builds the pager,
 * and on a first run writes false back. When the pager creates page index 2, initPage3 hooks the
 * experience button to createLiveInit, which builds the popup once and shows it over a dimmed
 * window. Accepting stores isGuide false in the "isFirstGuide" preferences and opens
 * LoginActivity; declining stores true, finishes and exits the process.
 */
package com.example.sendcar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sendcar.R;

import java.util.ArrayList;
import java.util.List;

public class MosGuideActivity extends Activity {
    private List<View> mosGuidePageList;

    private ViewPager mosGuidePager;

    /**
     * The default is replaced by loadLoginInfo in onCreate before it is read; the stored value
     * defaults to true when the key is absent.
     */
    private boolean isFirstRun = true;
    private SharedPreferences sharedPreferences;
    private PopupWindow createLiveInitWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this runs
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_guide_activity);

        loadLoginInfo();

        initViewPager();

        // On a first run the flag is flipped and committed, so later launches read false.
        if (isFirstRun) {
            isFirstRun = false;
            saveFirstRunInfo();
        }
    }

    private void initViewPager() {
        mosGuidePager = (ViewPager) findViewById(R.id.mos_guide_view_pager);
        mosGuidePageList = new ArrayList<View>();
        LayoutInflater lf = getLayoutInflater();
        View guide1 = lf.inflate(R.layout.gold_guide_page_1, null);
        View guide2 = lf.inflate(R.layout.gold_guide_page_2, null);
        View guide3 = lf.inflate(R.layout.gold_guide_page_3, null);
        mosGuidePageList.add(guide1);
        mosGuidePageList.add(guide2);
        mosGuidePageList.add(guide3);
        // Page order in the list is the pager order, so index 2 is guide page 3, the one
        // instantiateItem hands to initPage3.
        mosGuidePager.setAdapter(new MyPagerAdapter(mosGuidePageList));
        mosGuidePager.setCurrentItem(0);
        mosGuidePager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 处理引导页的控件实例化和对应的功能实现
     *
     * @param guidePage3
     */
    private void initPage3(View guidePage3) {
        // The button is found through the activity's view hierarchy; this works because
        // instantiateItem has already added page 3 to the pager.
        final TextView experienceButton = (TextView) findViewById(R.id.guide_experience_btn);
        experienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLiveInit();
            }
        });
    }

    /**
     * 记录首次运行信息
     */
    private void saveFirstRunInfo() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstRun", isFirstRun);
        editor.commit();
    }

    /**
     * 读取首次运行信息
     */
    private void loadLoginInfo() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
    }

    private void createLiveInit() {
        // The popup and its spans are built only on the first call; later calls reuse the same
        // window and only show it again.
        if (createLiveInitWindow == null) {
            LayoutInflater factory = LayoutInflater.from(this);
            View createLiveInit = factory.inflate(R.layout.layout_begin_live, null);
            TextView selectLayout = (TextView) createLiveInit.findViewById(R.id.xieyi_yinsi);
            RelativeLayout yes =  createLiveInit.findViewById(R.id.yes);
            RelativeLayout no =  createLiveInit.findViewById(R.id.no);

            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            selectLayout.setMovementMethod(LinkMovementMethod.getInstance());
            String privacyNotice = "欢迎使用金牌陪练,您可以通过本应用实现在线一对一音乐陪练、作业、观看录播课等功能。我们将严格遵守相关法律法规和隐私政策以保护您的个人信息。\n请在使用前阅读并同意《用户协议》与《隐私政策》。";
            // Each span runs from an opening 《 to its closing 》 inclusive, and each one opens
            // PrivacyPolicyActivity with its own type extra.
            SpannableStringBuilder ssString = new SpannableStringBuilder(privacyNotice);
            ssString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(MosGuideActivity.this, PrivacyPolicyActivity.class);
                    intent.putExtra("type", "User");
                    startActivity(intent);
                }
            }, privacyNotice.indexOf("《") , privacyNotice.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This span starts one character after 与 and ends after the last 》, so it covers
            // 《隐私政策》.
            ssString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(MosGuideActivity.this, PrivacyPolicyActivity.class);
                    intent.putExtra("type", "Privacy");
                    startActivity(intent);
                }
            }, privacyNotice.indexOf("与") + 1, privacyNotice.lastIndexOf("》") + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            createLiveInitWindow = new PopupWindow(this);
            createLiveInitWindow.setContentView(createLiveInit);
            createLiveInitWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            createLiveInitWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches plus focus let the user dismiss the popup by tapping outside it or
            // pressing back; the transparent ColorDrawable(0) background is kept.
            createLiveInitWindow.setOutsideTouchable(true);
            createLiveInitWindow.setFocusable(true);
            createLiveInitWindow.setBackgroundDrawable(new ColorDrawable(0));
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Consent is stored under isGuide in its own "isFirstGuide" preferences file,
                    // separate from the isFirstRun flag.
                    SharedPreferences sp = getSharedPreferences("isFirstGuide", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isGuide", false);
                    editor.commit();
                    Intent intent = new Intent(MosGuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                    createLiveInitWindow.dismiss();
                    finish();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sp = getSharedPreferences("isFirstGuide", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isGuide", true);
                    editor.commit();
                    createLiveInitWindow.dismiss();
                    MosGuideActivity.this.finish();
                    // The process is terminated after finishing, so declining leaves no activity
                    // of the app running.
                    System.exit(0);
                }
            });
            selectLayout.setText(ssString);
        }
        // Showing only when not already visible avoids a second show call; the window is dimmed to
        // alpha 0.5 while the popup is up.
        if (!createLiveInitWindow.isShowing()) {
            createLiveInitWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            darkenBackground(0.5f);
        }
        // The listener is set again on every call; on dismiss it restores alpha 1 and clears the
        // dim flag that darkenBackground added.
        createLiveInitWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onDismiss() {
                darkenBackground(1f);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
    }

    //添加蒙版效果
    private void darkenBackground(Float bgcolor) {
        // Sets the activity window's alpha to the given value and adds FLAG_DIM_BEHIND; the popup
        // dismiss listener calls this again with 1 to restore the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 指引页面数据适配器
     */
    public class MyPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;//构造方法，参数是页面的集合
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));//删除页卡
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();//返回页卡的数量
        }

        /**
         * Adds the stored page View at child index 0 and returns that View itself as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);//添加页卡
            if (position == 0) {

            } else if (position == 1) {

            } else if (position == 2) {
                // initPage3 runs each time page index 2 is instantiated, setting the button
                // listener again.
                initPage3(container);
            }
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Keys are the page Views themselves, so identity comparison matches a page with its
            // view.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, so none is restored.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

        }
    }
}
