/*
 * Hosts a three-page ViewPager of course-list fragments under a RadioGroup tab bar and keeps the
 * two in step: checking a radio button moves the pager, and swiping the pager checks the matching
 * button through setSelectedItem, which maps page indexes 0 to 2 onto the three button ids.
 * onCreateView inflates the layout, then initView finds the views and builds the pager before
 * registerListener attaches the handlers, so every listener is attached to views that have already
 * been found. The appointment text is shown only while the first tab is checked. Tapping it posts
 * an initAppointment request built from cached login values, and the reply either opens a contact
 * dialog or starts the appointment screen with the returned content.
 */
package com.example.sendcar.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.fragment.OffLineCourseFragment;
import com.example.sendcar.fragment.OnLineCourseOneToManyFragment;
import com.example.sendcar.fragment.OnLineCourseOneToOneFragment;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.view.ProgressDialog;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends Fragment, so a host activity embeds it and it supplies its own view from onCreateView.
 */
public class TimeTableActivity extends Fragment {
    private ViewPager viewPager;
    private TextView make_lesson;
    private RadioButton radioBut1, radioBut2, radioBut3;
    private FragmentManager fm;
    private RadioGroup rgp;
    private FragmentTransaction ft;
    private ProgressDialog progressDialog;
    /**
     * The three page fragments are created once in initViewPager and reused by the adapter for the
     * life of this view.
     */
    private Fragment onLineCourseOneToOneFragment;
    private Fragment onLineCourseOneToManyFragment;
    private Fragment offLineCourseFragment;
    private MyAdapter mAdapter;
    /**
     * Assigned only when the server reports isAppointment "N"; both dialog click handlers dismiss
     * it through this field.
     */
    private Dialog mDownloadDialog;
    private View rootView;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public TimeTableActivity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_timetable, container, false);
        initView();
        registerListener();
        return rootView;
    }


    private void initView() {
        viewPager = (ViewPager) rootView.findViewById(R.id.view_page);
        make_lesson = (TextView) rootView.findViewById(R.id.purchased);
        rgp = (RadioGroup) rootView.findViewById(R.id.radiobut);
        // This check runs before registerListener attaches the change listener, so it does not run
        // the tab handler, and make_lesson keeps the visibility set in the layout.
        rgp.check(R.id.Radiobut1);//选中第一项按钮
        radioBut1 = (RadioButton) rootView.findViewById(R.id.Radiobut1);
        radioBut2 = (RadioButton) rootView.findViewById(R.id.Radiobut2);
        radioBut3 = (RadioButton) rootView.findViewById(R.id.Radiobut3);
        initViewPager();
    }

    private void initAppointment() {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("funCode", "initAppointment");
        // The three user values are read from the SharedPreferences cache under the keys used at
        // login.
        jsonObject.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        jsonObject.put("userName", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginName"));
        jsonObject.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        // The progress dialog is shown before the request and closed at the start of both
        // callbacks, so a reply of either kind hides it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.showProcessDialog();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonObject.toString(), new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        if (progressDialog != null) {
                            progressDialog.closeProcessDialog();
                        }
                        Log.d("responseObj====", responseObj.toString());
                        JSONObject jsonObject1 = JSONObject.parseObject(responseObj.toString());
                        // A resultCode of "0" means the call succeeded; any other code only shows
                        // the server's resultMessage as a toast.
                        if ("0".equals(jsonObject1.getString("resultCode"))) {
                            // Any isAppointment value other than "N", including a missing one,
                            // takes the else branch and opens the appointment screen.
                            if ("N".equals(jsonObject1.getString("isAppointment"))) {//未购买课包
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_select_popuwindow, null);
                                TextView link_service = (TextView) layout.findViewById(R.id.link_service);
                                ImageView close_dialog = (ImageView) layout.findViewById(R.id.close_dialog);
                                link_service.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Without storage permission the tap only asks for it,
                                        // with request code 1, and opens nothing, so the user has
                                        // to tap again once it is granted.
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        } else {
                                            // The cached name and mobile number are handed to the
                                            // chat SDK as client info, so the service chat shows
                                            // who is writing.
                                            HashMap<String, String> clientInfo = new HashMap<>();
                                            clientInfo.put("name", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "name"));
                                            clientInfo.put("tel", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "mobile"));
                                            Intent intent = new MQIntentBuilder(getActivity()).setClientInfo(clientInfo).build();
                                            startActivity(intent);
                                            mDownloadDialog.dismiss();
                                        }
                                    }
                                });
                                builder.setView(layout);
                                mDownloadDialog = builder.create();
                                mDownloadDialog.show();
                                // The close icon is wired after show(), which is still before any
                                // tap can reach it, so mDownloadDialog is already set when it
                                // runs.
                                close_dialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDownloadDialog.dismiss();
                                    }
                                });
                            } else {
                                Intent intent = new Intent(getActivity(), AppointmentCourseActivtiyNew.class);
                                Bundle bundle = new Bundle();
                                // The nested resultContent object is turned back into a JSON
                                // string, because a Bundle can only carry it as text.
                                bundle.putString("resultContent", jsonObject1.getJSONObject("resultContent").toJSONString());
                                intent.putExtras(bundle);
                                // Started for a result with request code 0.
                                startActivityForResult(intent, 0);
                            }
                        } else {
                            Toast.makeText(getActivity(), jsonObject1.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // A failed request only hides the progress dialog and shows no message.
                        if (progressDialog != null) {
                            progressDialog.closeProcessDialog();
                        }
                    }
                }

        );
    }

    private void registerListener() {
        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.Radiobut1:
                        // Only the first tab shows the appointment text; the other two tabs hide
                        // it with GONE, which also frees its layout space.
                        make_lesson.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.Radiobut2:
                        make_lesson.setVisibility(View.GONE);
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.Radiobut3:
                        make_lesson.setVisibility(View.GONE);
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        make_lesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAppointment();

            }
        });

        // Swiping calls setSelectedItem, which checks a radio button, which in turn calls
        // setCurrentItem on the page that is already current; that call changes nothing, so the
        // two listeners do not loop.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 选择第几个checkbox
     *
     * @param position
     */
    public void setSelectedItem(int position) {
        // Positions outside 0 to 2 match no case and leave the checked button unchanged.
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

    private void initViewPager() {
        // The order of this list sets the page indexes: 0 one-to-one online, 1 one-to-many online,
        // 2 offline, which match Radiobut1 to Radiobut3.
        ArrayList<Fragment> list = new ArrayList();
        onLineCourseOneToOneFragment = new OnLineCourseOneToOneFragment();
        onLineCourseOneToManyFragment = new OnLineCourseOneToManyFragment();
        offLineCourseFragment = new OffLineCourseFragment();
        list.add(onLineCourseOneToOneFragment);
        list.add(onLineCourseOneToManyFragment);
        list.add(offLineCourseFragment);
        // The child fragment manager is used because the pages are nested inside this fragment,
        // not inside the activity.
        mAdapter = new MyAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
    }


    class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> list;

        public MyAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built earlier instead of creating a new one;
            // FragmentPagerAdapter asks for an item only when no fragment is attached yet for that
            // position.
            return list.get(position);
        }
    }
}
