/*
 * Hosts three course-history tabs (online one-to-one, online one-to-many and offline) in a
 * ViewPager controlled by a RadioGroup. initViewPager builds the three child fragments for each
 * new view and hands them to MyAdapter through the child fragment manager. registerListener keeps
 * the pager and the radio buttons in step in both directions, with button ids mapped to pages 0, 1
 * and 2. initAppointment asks the server whether the user can book a course, then opens
 * AppointmentCourseActivtiyNew with the returned content or shows a dialog for contacting customer
 * service.
 */
package com.example.sendcar.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.AppointmentCourseActivtiyNew;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.view.ProgressDialog;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 历史课程Fragment
 */
public class ClassHistoryFragment extends Fragment {

    /**
     * Page indexes 0 to 2 follow the order in which initViewPager adds the fragments, and they
     * match the radio-id switch in registerListener.
     */
    private ViewPager viewPager;
    private FragmentManager fm;
    private RadioGroup rgp;
    private RadioButton radioBut1,radioBut2,radioBut3;

    private MyAdapter mAdapter;
    private FragmentTransaction ft;
    private Fragment onLineCourseOneToOneHisFragment;//在线一对一
    private Fragment onLineCourseOneToManyHisFragment;//在线一对多
    private Fragment offLineCourseHisFragment;//线下课程

    /**
     * A new dialog is made for each initAppointment call; both the success and failure callbacks
     * close it.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept in a field so the click listeners, which are created before the dialog exists, can
     * dismiss it when clicked.
     */
    private Dialog mDownloadDialog;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before initView, which finds every child through it.
        rootView = inflater.inflate(R.layout.class_history_layout,container,false);
        initView();
        registerListener();

        return rootView;
    }

    private void initView() {
        viewPager = (ViewPager) rootView.findViewById(R.id.view_page);
        rgp = (RadioGroup) rootView.findViewById(R.id.radiobut);
        // This checks the button before registerListener adds its listener, so no page change
        // fires here; initViewPager sets page 0 on its own.
        rgp.check(R.id.Radiobut1);  //默认课程选中 - 1对1
        radioBut1 = (RadioButton) rootView.findViewById(R.id.Radiobut1);
        radioBut2 = (RadioButton) rootView.findViewById(R.id.Radiobut2);
        radioBut3 = (RadioButton) rootView.findViewById(R.id.Radiobut3);

        initViewPager();
    }

    private void initAppointment() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode","initAppointment");
        // User id, name and role id are read from the SharedPreferences cache.
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(),"loginId"));
        jsonObject.put("userName",CacheProcess.getCacheValueInSharedPreferences(getActivity(),"loginName"));
        jsonObject.put("roleId",CacheProcess.getCacheValueInSharedPreferences(getActivity(),"roleId"));
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.showProcessDialog();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(),
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // The progress dialog is closed before the response is parsed, so it does
                        // not stay on screen whichever branch follows.
                        if (progressDialog != null) progressDialog.closeProcessDialog();
                        Log.d("responseObj====",responseObj.toString());
                        JSONObject params = JSONObject.parseObject(responseObj.toString());
                        // A resultCode of "0" leads to the appointment check; any other code shows
                        // the server's resultMessage as a toast.
                        if ("0".equals(params.getString("resultCode"))) {
                            // Only "N" opens the customer-service dialog; any other isAppointment
                            // value, including a missing one, goes to the booking screen.
                            if ("N".equals(params.getString("isAppointment"))) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_popuwindow, null);
                                TextView linkService = (TextView) view.findViewById(R.id.link_service);
                                ImageView closeDialog = (ImageView) view.findViewById(R.id.close_dialog);

                                linkService.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 获取联系客服
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        } else {
                                            //设置访客用户基本信息
                                            HashMap<String, String> clientInfo = new HashMap<>();
                                            clientInfo.put("name",CacheProcess.getCacheValueInSharedPreferences(getActivity(),"name")); // 用户昵称
                                            clientInfo.put("tel",CacheProcess.getCacheValueInSharedPreferences(getActivity(),"mobile")); // 用户电话
                                            Intent intent = new MQIntentBuilder(getActivity()).setClientInfo(clientInfo).build();
                                            startActivity(intent);
                                            // mDownloadDialog is always set by now, because the
                                            // dialog is created and shown before any of its views
                                            // can be clicked.
                                            mDownloadDialog.dismiss();
                                        }
                                    }
                                });
                                builder.setView(view);

                                mDownloadDialog = builder.create();
                                mDownloadDialog.show();
                                closeDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDownloadDialog.dismiss();
                                    }
                                });
                            }
                            else {
                                Intent intent = new Intent(getActivity(), AppointmentCourseActivtiyNew.class);
                                Bundle b = new Bundle();
                                // The server's resultContent object is passed on as a JSON string
                                // under the same key.
                                b.putString("resultContent", params.getJSONObject("resultContent").toJSONString());
                                intent.putExtras(b);
                                // Request code 0 sends the booking screen's result back to this
                                // fragment's onActivityResult.
                                startActivityForResult(intent, 0);
                            }
                        } else {
                            Toast.makeText(getActivity(), params.getString("resultMessage"),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        if (progressDialog != null) progressDialog.closeProcessDialog();
                    }
                });
    }

    private void registerListener() {
        // RadioButton被选中，viewpager跟着改变
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids outside the three buttons fall through and leave the pager unchanged.
                switch (checkedId) {
                    case R.id.Radiobut1: // 在线一对一
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.Radiobut2: // 在线一对多
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.Radiobut3: // 线下课程
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        // viewpager滑动时，对应的RadioButton被选中
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectedItem(position);
            }
        });
    }

    /**
     * Maps pages 0, 1 and 2 to the three buttons; any other position leaves the selection as it
     * is.
     */
    public void setSelectedItem(int position) {
        switch (position) {
            case 0:
                rgp.check(R.id.Radiobut1);
                break;
            case 1:
                rgp.check(R.id.Radiobut2);
                break;
            case 2:
                rgp.check(R.id.Radiobut3);
                break;
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        ArrayList<Fragment> list = new ArrayList<Fragment>();

        onLineCourseOneToOneHisFragment  = new OnLineCourseOneToOneHisFragment();  //在线一对一
        onLineCourseOneToManyHisFragment = new OnLineCourseOneToManyHisFragment(); //在线一对多
        offLineCourseHisFragment         = new OffLineCourseHisFragment();         //线下课程
        list.add(onLineCourseOneToOneHisFragment);
        list.add(onLineCourseOneToManyHisFragment);
        list.add(offLineCourseHisFragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdapter = new MyAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Returns prebuilt fragments from the list. FragmentPagerAdapter calls getItem only when its
     * manager has no fragment yet for that position, so a page that is restored may not be the
     * instance held in the list.
     */
    class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> list;
        public MyAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }
        @Override
        public int getCount() { return list.size(); }
        @Override
        public Fragment getItem(int position) { return list.get(position); }
    }

}
