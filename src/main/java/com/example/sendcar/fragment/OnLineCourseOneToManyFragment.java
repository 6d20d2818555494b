/*
 * Lists the student's one-to-many online classes (searchSchedule, type "2", user type "S", 20 rows
 * per page) with pull-to-refresh, and opens a ZegoRoomActivity for a tapped class.
 * getQueryManyPersonClassesList reads the shared pageNo and mRefreshMode, which are set by the
 * refresh listener and onActivityResult. It fills list and list1, then rebuilds the adapter
 * through initView. A row tap reaches getEnterManyClassesRoom through the adapter's
 * evaluationTeacher hook and asks the server for room credentials. Returning from the room with
 * request code 0 reloads page one.
 */
package com.example.sendcar.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.example.sendcar.R;
import com.example.sendcar.activity.ZegoRoomActivity;
import com.example.sendcar.adapter.MoreClassroomAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.MoreClassroomBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class OnLineCourseOneToManyFragment extends Fragment {

    public static final int PULL_DOWN_TO_REFRESH = 0;
    public static final int PULL_UP_TO_LOAD_MORE = 1;
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;
    private int pageNo = 1;

    private PullToRefreshLayout refreshLayout;  // 刷新
    private PullableListView listView;
    private Context context;

    private MoreClassroomAdapter adapter;
    /**
     * These are kept as the raw strings from the response; pagCount is parsed to an int only when
     * paging is decided.
     */
    private String pagCount = "";
    private String pagNo = "";

    /**
     * list holds one bean per row. list1 gathers the teacher parsed from each row, in the same
     * order.
     */
    private List<MoreClassroomBean.ManyPersonClassesListBean> list;
    private List<MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean> list1;

    private MoreClassroomBean.ManyPersonClassesListBean listBeans;
    private View rootView;

    public OnLineCourseOneToManyFragment() {
        // The lists are created here so that they exist before onCreateView hands list to the
        // adapter.
        list = new ArrayList<MoreClassroomBean.ManyPersonClassesListBean>();
        list1 = new ArrayList<MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_online_course_one_to_many, container, false);
        context = getActivity();
        initView();//实例化控件
        getQueryManyPersonClassesList();//获取网络数据
        // refreshLayout is looked up after the first request has been sent. The callbacks use it,
        // so it must be assigned before a response is handled.
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                getQueryManyPersonClassesList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                pageNo++;
                getQueryManyPersonClassesList();
            }
        });
        return rootView;
    }

    /**
     * Each call builds a new adapter on the same list and sets it on the list view. The success
     * callback calls this method after filling the list, instead of calling notifyDataSetChanged.
     */
    protected void initView() {
        listView = (PullableListView) rootView.findViewById(R.id.list_view);
        adapter = new MoreClassroomAdapter(context, list) {
            @Override
            protected void evaluationTeacher(int position, View view) {
                // The qualified this reaches the fragment's list, not any adapter member with the
                // same name. The bean at the tapped position is then used to enter the room.
                listBeans = OnLineCourseOneToManyFragment.this.list.get(position);
                getEnterManyClassesRoom(listBeans);
            }
        };
        listView.setAdapter(adapter);
    }

    private void getQueryManyPersonClassesList() {
        JSONObject json = new JSONObject();
        json.put("funCode","searchSchedule");
        json.put("studentId", CacheProcess.getCacheValueInSharedPreferences(context, "loginId"));
        json.put("companyId",CacheProcess.getCacheValueInSharedPreferences(context, "companyId"));
        json.put("sts","A,B,C");
        json.put("showType","list");
        json.put("type","2");
        json.put("userType","S");
        json.put("pageSize","20");
        // pageNo is turned into a string by concatenation, so both paging fields are sent as
        // strings.
        json.put("pageNo",""+pageNo);
        String params = json.toString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The gesture is finished before resultCode is checked, so the indicator always
                // stops on success.
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                JSONObject jsonobject = JSONObject.parseObject(responseObj.toString());
                String resultCode = jsonobject.getString("resultCode");
                String resultMessage = jsonobject.getString("resultMessage");
                pagNo = jsonobject.getString("pageNo");
                pagCount = jsonobject.getString("pageCount");
                // Result code "1" shows the server message and replaces the list area with
                // empty_view.
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(resultMessage);
                    refreshLayout.setVisibility(View.GONE);
                    View view=rootView.findViewById(R.id.empty_view);
                    view.setVisibility(View.VISIBLE);
                }else if ("0".equals(resultCode)) {
                    JSONArray jsonArray = jsonobject.getJSONArray("dataList");
                    // The first page clears both lists first; a later page is appended to the rows
                    // already shown.
                    if (pageNo == 1) {
                        list.clear();
                        list1.clear();
                    }
                    MoreClassroomBean.ManyPersonClassesListBean moreClassroomBean;
                    MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean list1;
                    // Each row object is parsed twice, once as the class and once as a teacher.
                    // That teacher becomes the only entry of the row's teacher list. The local
                    // list1 shadows the field, so the field is reached through
                    // OnLineCourseOneToManyFragment.this.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        moreClassroomBean = MoreClassroomBean.ManyPersonClassesListBean.parse(jsonObject);
                        list1 = MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean.parse(jsonObject);
                        OnLineCourseOneToManyFragment.this.list1.add(list1);
                        List<MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean> teachers = new ArrayList<MoreClassroomBean.ManyPersonClassesListBean.TeacherListBean>();
                        teachers.add(list1);
                        moreClassroomBean.setTeacherList(teachers);
                        list.add(moreClassroomBean);
                    }
                    initView();
                    refreshLayout.setVisibility(View.VISIBLE);

                    // The comparison uses the requested pageNo, not the pagNo the server returned.
                    // For example, pageCount "3" with pageNo 3 disables load-more, while pageNo 2
                    // keeps it on.
                    if (Integer.valueOf(pagCount) <= pageNo) {
                        refreshLayout.setCanLoadMore(false);
                    } else {
                        refreshLayout.setCanLoadMore(true);
                    }

                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else {
                    refreshLayout.loadmoreFinish(0);
                    // A failed load-more rolls pageNo back. For example, if page 2 fails, pageNo
                    // returns to 1, so the next pull-up asks for page 2 again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            }
        });
    }

    // 一到多
    private void getEnterManyClassesRoom(final MoreClassroomBean.ManyPersonClassesListBean bean) {
        // The request sends the class id from the bean, the cached login id, a fixed role name,
        // the device model and the app version.
        JSONObject json = new JSONObject();
        json.put("funCode","enterManyClassesRoom");
        json.put("classesId",bean.getPlManyClassesId());
        json.put("userId",CacheProcess.getCacheValueInSharedPreferences(context, "loginId"));
        json.put("roleName","老师");
        json.put("deviceInfo", DeviceUtils.getModel());
        json.put("appVersion", AppUtils.getAppVersionName());
        String params = json.toString();
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), json.toString(), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();
                String str = responseObj.toString();
                Log.d("result===",str);
                JSONObject jsonobject = JSONObject.parseObject(str);
                String resultCode = jsonobject.getString("resultCode");
                String roomToken = jsonobject.getString("roomToken");
                String roomUUID = jsonobject.getString("roomUUID");
                if ("1".equals(resultCode)) {
                    UIUtils.showToast(jsonobject.getString("resultMessage"));
                }else if ("0".equals(resultCode)) {
                    // Result code "0" with an empty or missing roomToken means there is no room
                    // yet, so the user is told to wait. Otherwise the room opens with the token,
                    // the UUID and the bean, using request code 0, which onActivityResult listens
                    // for.
                    if (roomToken == null || "".equals(roomToken)) {
                        Toast.makeText(context,"教师还未创建课堂，请稍等一下。",Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, ZegoRoomActivity.class);
                        intent.putExtra("roomToken", roomToken);
                        intent.putExtra("roomUUID", roomUUID);
                        intent.putExtra("roombean", bean);
                        startActivityForResult(intent, 0);
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with request code 0 reloads from page one, whatever the result or data.
        // Because pageNo is 1, the success handler clears both lists before adding the new rows.
        if (requestCode == 0) {
            pageNo = 1;
            getQueryManyPersonClassesList();
        }
    }
}
