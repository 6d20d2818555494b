/*
 * Shows a student's past lessons in a pull-to-refresh list fetched ten rows per page, and lets the
 * student rate each lesson's teacher in a bottom popup. Every load starts in initTeacher, which
 * fetches the comment options for each star count and the star descriptions; only on success does
 * it call initData, which fetches page pageNo into list and notifies the adapter. The adapter's
 * evaluationTeacher hook opens one of two popups. The editable one lets chooseStarLister and
 * drawView fill choseList, and saveTeacherComment posts it and reloads page 1; the read-only one
 * is filled by getTeacherComment. All callbacks share mRefreshMode and pageNo to decide which
 * spinner to stop and which page to ask for, while index, myView, window and the smile views
 * describe the popup that is open.
 */
package com.example.sendcar.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.adapter.KeepTrainAdapter;
import com.example.sendcar.connection.DisposeDataListener;
import com.example.sendcar.connection.RequestCenter;
import com.example.sendcar.model.OrderClassBean;
import com.example.sendcar.tic.GoldMedalCocah;
import com.example.sendcar.utils.CacheProcess;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.MyViewGroup;
import com.example.sendcar.view.ProgressDialog;
import com.example.sendcar.view.PullToRefreshLayout;
import com.example.sendcar.view.PullableListView;
import com.example.sendcar.view.TitleBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 已上课程
 *
 */
public class KeepTrainFragment extends Fragment {

    private PullableListView listView;

    /**
     * Its refresh and load-more indicators are stopped in every network callback, chosen by
     * mRefreshMode.
     */
    private PullToRefreshLayout refreshLayout;

    private KeepTrainAdapter adapter;

    /**
     * Rows shown by the adapter. The adapter is constructed with this instance and is notified
     * after each change, so the list is changed in place and not replaced. A page-1 reply clears
     * it; later pages are appended.
     */
    private List<OrderClassBean> list = new ArrayList<>();

    //下拉刷新
    public static final int PULL_DOWN_TO_REFRESH = 0x00;

    //上拉加载
    public static final int PULL_UP_TO_LOAD_MORE = PULL_DOWN_TO_REFRESH + 1;

    private boolean isRefresh;

    /**
     * Root of the inflated layout, kept so the network callbacks can find empty_view long after
     * onCreateView has returned.
     */
    private View rootView;

    /**
     * The rating popup most recently opened; each tap on a row builds a new one, and its dismiss
     * listener restores the window alpha.
     */
    private PopupWindow window;

    /**
     * Row view handed over by the adapter, used as the anchor for showAtLocation in both popups.
     */
    private View myView;

    /**
     * Names of the comment options currently drawn. This list is kept parallel to
     * teacherAssBoolean and teacherAssId, and all three are indexed by the tag drawView gives each
     * button, so they must be rebuilt together.
     */
    private List<String> teacherAss = new ArrayList<>();

    /**
     * Checked state per option, all false after each rebuild; drawView's click handler flips one
     * entry per tap.
     */
    private List<Boolean> teacherAssBoolean = new ArrayList<>();

    /**
     * Comment texts returned by getTeacherComment for the read-only popup; evaluationTeacher
     * clears it before each fetch because the fetch only appends.
     */
    private List<String> selectTeacherAss = new ArrayList<>();

    private MyViewGroup viewGroup;

    /**
     * Five face images of the popup that is open; they are looked up again from each newly
     * inflated popup.
     */
    private ImageView smile1, smile2, smile3, smile4, smile5;

    /**
     * Tells the shared callbacks whether to call refreshFinish or loadmoreFinish, and tells
     * finishTeacherInit whether to step pageNo back.
     */
    private int mRefreshMode = PULL_DOWN_TO_REFRESH;

    /**
     * Options grouped by star count: element k-1 holds, under the key "k", the JSON text of the
     * options for k stars. For 3 stars the code reads getJSONObject(2).getString("3").
     */
    private JSONArray teacherCommentArray;

    /**
     * Page to request next; a reply for page 1 replaces list instead of appending to it.
     */
    private int pageNo = 1;

    /**
     * pageCount and pageNo as returned by the server; pagCount is compared with pageNo to decide
     * whether loading more stays enabled.
     */
    private String pagCount = "", pagNo = "";

    /**
     * Ids of the options the user has checked, in tap order; saveTeacherComment sends them as
     * commentDetails.
     */
    private List<String> choseList = new ArrayList<>();

    private List<String> teacherAssId = new ArrayList<>();

    /**
     * Position of the row whose popup is open, -1 before any tap; the read-only popup reads its
     * title data from this field.
     */
    private int index = -1;

    /**
     * Star count as a string from "1" to "5" once a face is tapped. It is set to "" when the
     * editable popup opens and replaced by the server's value in the read-only popup.
     */
    private String starNum = "0";

    private TextView starNumScripteTv;

    /**
     * Description text per star count, where index star-1 belongs to that count; the face handlers
     * read entries 0 to 4, so fewer than five entries throws IndexOutOfBoundsException on the
     * higher faces.
     */
    private List<String> starNumScripteList = new ArrayList<>();

    /**
     * Description sent with a saved rating and shown in the read-only popup.
     */
    private String starNumScripte = "";

    /**
     * Builds the view, styles the title bar, then binds views before registering listeners, since
     * registerListener uses the refreshLayout and adapter created in initView; finally it starts
     * the first load with a progress dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_keep_train_layout, container, false);

        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.title1);
        titleBarView.setTitleBackgroundColor(getResources().getColor(R.color.common));
        titleBarView.setTitleBar("已上课程", 8, 8, 8, false);
        TextView titleTextView = titleBarView.getTitleTextView();
        titleTextView.setTextColor(Color.BLACK);
        ImageView left = titleBarView.getTitleLeftButton();
        left.setImageResource(R.drawable.title_left_btn_back_img);

        // initView must run first: registerListener and every network callback dereference
        // refreshLayout and adapter.
        initView();
        registerListener();
        initTeacher(true);
        return rootView;
    }

    /**
     * 请求网络
     */
    private void initData() {
        // Builds the schedule query from the cached login values. The reply's pageCount later
        // decides whether another page may be loaded.
        JSONObject json = new JSONObject();
        json.put("funCode", "searchSchedule");
        json.put("studentId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        json.put("companyId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "companyId"));
        json.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        json.put("userName", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginName"));
        json.put("sts", "A,B,C");
        json.put("type", "1");
        json.put("showType", "list");
        json.put("pageSize", "10");
        json.put("pageNo", pageNo);
        String jsonString = json.toJSONString();

        Log.d("================", "initData: " + jsonString);

        // The reply is parsed on both paths only after the progress dialog is closed and the
        // active spinner stopped, so a bad payload still leaves the UI unblocked.
        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonString, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();

                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);//下拉刷新
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                String result = responseObj.toString();
                Log.d("result====", result);

                JSONObject jsonObject = JSONObject.parseObject(result);

                // Only resultCode "0" is treated as success; any other code shows resultMessage
                // and switches to the empty view.
                if ("0".equals(jsonObject.getString("resultCode"))) {
                    pagNo = jsonObject.getString("pageNo");
                    pagCount = jsonObject.getString("pageCount");
                    JSONArray dataList = jsonObject.getJSONArray("dataList");

                    // Only a page-1 reply clears the list; later pages append after the rows
                    // already loaded.
                    if (pageNo == 1) {
                        list.clear();
                    }

                    for (int i = 0; i < dataList.size(); i++) {
                        JSONObject jsonObject1 = dataList.getJSONObject(i);
                        OrderClassBean data = OrderClassBean.parse(jsonObject1);
                        // prepareSts is copied onto each row here, because evaluationTeacher reads
                        // it to choose between the editable and the read-only popup.
                        data.setPrepareSts(jsonObject1.getString("prepareSts"));
                        list.add(data);
                    }
                    // A page with no rows hides the whole list behind the empty view, even when
                    // earlier pages are already loaded, and disables loading more.
                    if (dataList.size() == 0) {
                        UIUtils.showToast("没有数据!");
                        refreshLayout.setCanLoadMore(false);
                        rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();

                    // Loading more stays on only while pages remain. With pageCount "3", pageNo 2
                    // enables it and pageNo 3 disables it. Integer.valueOf throws
                    // NumberFormatException if pageCount is missing or not numeric.
                    if (Integer.valueOf(pagCount) <= pageNo) {
                        refreshLayout.setCanLoadMore(false);
                    } else {
                        refreshLayout.setCanLoadMore(true);
                    }

                } else {
                    // On a non-zero resultCode the server's message is shown and the list is
                    // hidden behind the empty view, which retries the load when tapped.
                    Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    refreshLayout.setCanLoadMore(false);
                    rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed request closes the dialog, stops the spinner, disables loading more and
                // shows the empty view so the user can tap it to retry.
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);//下拉刷新
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                refreshLayout.setCanLoadMore(false);
                rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化老师评价选项
     */
    private void initTeacher(boolean isShowDialog) {
        // Only the first load and taps on the empty view show the dialog; pull gestures already
        // display their own spinner.
        if (isShowDialog) {
            ProgressDialog.show(getActivity());
        }
        JSONObject json = new JSONObject();
        json.put("funCode", "saveTeacherCommentInit");
        json.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        json.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        String jsonString = json.toJSONString();

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonString, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The option lists are cleared before parsing so that repeated refreshes do not
                // duplicate entries.
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                starNumScripteList.clear();

                String result = responseObj.toString();
                Log.d("result====", result);

                JSONObject jsonObject = JSONObject.parseObject(result);

                if ("0".equals(jsonObject.getString("resultCode"))) {
                    teacherCommentArray = jsonObject.getJSONArray("teacherComment");
                    // The option set filled here is the one for one star, read from element 0
                    // under key "1".
                    JSONArray jsonArray = JSON.parseArray(teacherCommentArray.getJSONObject(0).getString("1"));

                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            teacherAss.add(jsonObject1.getString("commentConfigName"));
                            teacherAssBoolean.add(false);
                            teacherAssId.add(jsonObject1.getString("commentConfigId"));
                        }
                    }
                    JSONArray jsonArray1 = jsonObject.getJSONArray("starNumScripteArray");
                    if (jsonArray1 != null && jsonArray1.size() > 0) {
                        for (int i = 0; i < jsonArray1.size(); i++) {
                            starNumScripteList.add(jsonArray1.get(i).toString());
                        }
                    }

                    // The schedule load is chained here so that teacherCommentArray exists before
                    // any row can open a popup; the dialog opened above is closed in initData's
                    // callback.
                    initData();
                } else {
                    // Without a successful option load the list is not requested;
                    // finishTeacherInit only closes the dialog and stops the spinner.
                    finishTeacherInit();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                finishTeacherInit();
            }
        });

    }

    /**
     * Ends a comment options load that did not reach initData.
     */
    private void finishTeacherInit() {
        ProgressDialog.colse();
        if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
            refreshLayout.refreshFinish(0);//下拉刷新
        } else {
            refreshLayout.loadmoreFinish(0);
            // A failed load-more hands the page back. If pageNo went from 2 to 3 and the option
            // load fails, it returns to 2, so the next pull asks for page 3 again.
            if (pageNo > 1) {
                pageNo = pageNo - 1;
            }
        }
    }

    /**
     * 保存老师评价
     *
     * @param index 位置角标
     */
    private void saveTeacherComment(final int index) {
        // The dialog shown here stays open on success until the reloaded page closes it; the error
        // and failure paths close it themselves.
        ProgressDialog.show(getActivity());
        JSONObject json = new JSONObject();
        json.put("funCode", "saveTeacherComment");
        json.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        json.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        // The class id is taken from the row at the given position, so list must still hold that
        // row when the popup's upload button is pressed.
        json.put("classId", list.get(index).getClassesId());
        List<JSONObject> jsonObjects = new ArrayList<>();

        // Each chosen id becomes its own object; choseList ["a","b"] becomes
        // [{"selectCommentConfigId":"a"},{"selectCommentConfigId":"b"}].
        for (int i = 0; i < choseList.size(); i++) {
            JSONObject params = new JSONObject();
            params.put("selectCommentConfigId", choseList.get(i));
            jsonObjects.add(params);
        }

        json.put("commentDetails", jsonObjects);
        json.put("starNum", starNum);
        json.put("starNumScripte", starNumScripte);
        String jsonString = json.toJSONString();

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonString, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The popup is dismissed on any server reply, which also restores the window alpha
                // through its dismiss listener; on transport failure it stays open so the user can
                // resubmit.
                window.dismiss();

                String result = responseObj.toString();
                Log.d("result====", result);

                JSONObject jsonObject = JSONObject.parseObject(result);

                if ("0".equals(jsonObject.getString("resultCode"))) {
                    Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    // The list is emptied and paging restarts at page 1, so the row just rated is
                    // redrawn with its new state.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    pageNo = 1;
                    // The progress dialog is not closed on this path; initData's callback closes
                    // it when the fresh page arrives.
                    initData();
                } else {
                    ProgressDialog.colse();
                    Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                    // On a rejected save the list stays as it was, but loading more is turned off
                    // until the next pull-down re-enables it.
                    refreshLayout.setCanLoadMore(false);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
                if (mRefreshMode == PULL_DOWN_TO_REFRESH) {
                    refreshLayout.refreshFinish(0);//下拉刷新
                } else {
                    refreshLayout.loadmoreFinish(0);
                }
                // The spinner is stopped according to mRefreshMode even though this request was
                // not started by a pull.
                refreshLayout.setCanLoadMore(false);
            }
        });
    }

    /**
     * 查询老师评价
     *
     * @param index 位置角标
     */
    private void getTeacherComment(final int index) {
        ProgressDialog.show(getActivity());
        JSONObject json = new JSONObject();
        json.put("funCode", "getTeacherComment");
        json.put("userId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "loginId"));
        json.put("roleId", CacheProcess.getCacheValueInSharedPreferences(getActivity(), "roleId"));
        // The class id comes from the index argument, which evaluationTeacher passes for the row
        // just tapped.
        json.put("classId", list.get(index).getClassesId());

        String jsonString = json.toJSONString();

        RequestCenter.requestRecommandData(GoldMedalCocah.getRequestUrl(), jsonString, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressDialog.colse();

                String result = responseObj.toString();
                Log.d("result====", result);

                JSONObject jsonObject = JSONObject.parseObject(result);

                if ("0".equals(jsonObject.getString("resultCode"))) {
                    JSONArray jsonArray = jsonObject.getJSONArray("teacherComment");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // The saved comment texts are appended to selectTeacherAss, which must be
                        // cleared by the caller before this request.
                        selectTeacherAss.add((String) jsonArray.get(i));
                    }

                    View popupWindow = LayoutInflater.from(getActivity()).inflate(R.layout.item_pop_teacher_assess, null);

                    window = new PopupWindow(getActivity());
                    viewGroup = (MyViewGroup) popupWindow.findViewById(R.id.view_group);
                    // Buttons are drawn disabled, so their click handlers do not run and the saved
                    // comments cannot be changed.
                    drawView(viewGroup, selectTeacherAss, false);
                    window.setContentView(popupWindow);
                    window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    darkenBackground(0.4f);
                    // Unlike the editable popup, this one is not set to be outside-touchable, so
                    // it is closed through its delete button.
                    window.setOutsideTouchable(false);
                    window.setFocusable(true);
                    window.setBackgroundDrawable(null);
                    window.showAtLocation(myView, Gravity.BOTTOM, 0, 0);

                    TextView teacher_txt = (TextView) popupWindow.findViewById(R.id.teacher_txt);
                    TextView class_txt = (TextView) popupWindow.findViewById(R.id.class_txt);

                    // The field index is read here; evaluationTeacher sets it to the same row
                    // before calling this method.
                    teacher_txt.setText("我对" + list.get(KeepTrainFragment.this.index).getLastName() + "老师的评价 (已评价)");
                    class_txt.setText(getClassLength(KeepTrainFragment.this.index) + "  " + list.get(KeepTrainFragment.this.index).getMusicTypeName()
                            + "陪练课");

                    smile1 = (ImageView) popupWindow.findViewById(R.id.smile1);
                    smile2 = (ImageView) popupWindow.findViewById(R.id.smile2);
                    smile3 = (ImageView) popupWindow.findViewById(R.id.smile3);
                    smile4 = (ImageView) popupWindow.findViewById(R.id.smile4);
                    smile5 = (ImageView) popupWindow.findViewById(R.id.smile5);

                    starNumScripteTv = (TextView) popupWindow.findViewById(R.id.starNumScripteTv);

                    // The rating stored on the server replaces starNum and starNumScripte, and
                    // setStarNum lights that many faces.
                    starNum = jsonObject.getString("starNum");
                    starNumScripte = jsonObject.getString("starNumScripte");

                    starNumScripteTv.setText(starNumScripte);

                    setStarNum(starNum);

                    // The upload button is hidden because this popup only shows an existing
                    // rating.
                    popupWindow.findViewById(R.id.up_load).setVisibility(View.GONE);

                    popupWindow.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            window.dismiss();
                        }
                    });

                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            darkenBackground(1f);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressDialog.colse();
            }
        });
    }

    /**
     * 半透明背景
     */
    private void darkenBackground(Float bgcolor) {
        // Changes the alpha of the whole activity window: 0.4 while a popup is open and 1 on
        // dismiss. FLAG_DIM_BEHIND is added on every call and not cleared here.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Lights the first n faces for the values "1" to "5". Blank or any other value leaves every
     * face as inflated. Faces are only set to pressed, so this relies on a freshly inflated popup
     * in which all of them start as normal.
     */
    private void setStarNum(String star) {
        if (!StringUtil.isBlank(star)) {
            switch (star) {
                case "1":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
                case "2":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
                case "3":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
                case "4":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
                case "5":
                    smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                    break;
            }
        }
    }

    /**
     * 绑定控件
     */
    protected void initView() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        listView = (PullableListView) rootView.findViewById(R.id.list_view);

        // The adapter is subclassed inline so its evaluationTeacher hook can reach this fragment's
        // popups and network calls; the hook receives the row position and view.
        adapter = new KeepTrainAdapter(getActivity(), list) {

            @Override
            protected void evaluationTeacher(final int index, View view) {

                // The anchor view and position are stored in fields because the read-only popup is
                // built later, inside a network callback.
                myView = view;
                KeepTrainFragment.this.index = index;

                // Rows whose prepareSts is "B" get the editable form; any other value fetches the
                // saved comment and shows it read-only.
                if (list.get(index).getPrepareSts().equals("B")) {

                    View popupWindow = LayoutInflater.from(getActivity()).inflate(R.layout.item_pop_teacher_assess, null);

                    window = new PopupWindow(getActivity());
                    viewGroup = (MyViewGroup) popupWindow.findViewById(R.id.view_group);
                    // Buttons are drawn from whatever teacherAss currently holds, but they stay
                    // hidden until a face is tapped and a face handler redraws them.
                    drawView(viewGroup, teacherAss, true);
                    window.setContentView(popupWindow);
                    window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    darkenBackground(0.4f);
                    window.setOutsideTouchable(true);
                    window.setFocusable(true);
                    window.setBackgroundDrawable(null);

                    window.showAtLocation(myView, Gravity.BOTTOM, 0, 0);

                    TextView teacher_txt = (TextView) popupWindow.findViewById(R.id.teacher_txt);
                    TextView class_txt = (TextView) popupWindow.findViewById(R.id.class_txt);

                    teacher_txt.setText("我对" + list.get(index).getLastName() + "老师的评价 (未评价)");
                    class_txt.setText(getClassLength(index) + "  " + list.get(index).getMusicTypeName() + "陪练课");

                    smile1 = (ImageView) popupWindow.findViewById(R.id.smile1);
                    smile2 = (ImageView) popupWindow.findViewById(R.id.smile2);
                    smile3 = (ImageView) popupWindow.findViewById(R.id.smile3);
                    smile4 = (ImageView) popupWindow.findViewById(R.id.smile4);
                    smile5 = (ImageView) popupWindow.findViewById(R.id.smile5);
                    starNumScripteTv = (TextView) popupWindow.findViewById(R.id.starNumScripteTv);

                    // The description and options stay hidden until a star count is chosen,
                    // because both depend on that count.
                    starNumScripteTv.setVisibility(View.GONE);
                    viewGroup.setVisibility(View.GONE);

                    chooseStarLister();

                    // The star choice and the checked ids from any earlier popup are reset so they
                    // cannot leak into this row's rating.
                    starNum = "";

                    choseList.clear();
                    popupWindow.findViewById(R.id.up_load).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Upload is refused when starNum is "0" or when no option is checked.
                            // Options can only be checked after a face tap, and each face tap
                            // clears choseList, so a non-empty choseList means a star was chosen
                            // in this popup.
                            if ("0".equals(starNum)) {
                                UIUtils.showToast("请至少选择一个评价！");
                                return;
                            }
                            if (choseList.size() == 0) {
                                Toast.makeText(getActivity(), "请至少选择一个评价内容", Toast.LENGTH_SHORT).show();
                            } else {
                                saveTeacherComment(index);
                            }
                        }
                    }
                    );

                    popupWindow.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            window.dismiss();
                        }
                    }
                    );

                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            darkenBackground(1f);
                        }
                    }
                    );

                } else {
                    // The read-only path clears selectTeacherAss first, because getTeacherComment
                    // only appends to it.
                    selectTeacherAss.clear();
                    getTeacherComment(index);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 给星星设置图片
     */
    private void chooseStarLister() {
        // Each face handler follows the same steps for its star count k. It sets starNum to k,
        // shows the description at index k-1, lights faces 1 to k and clears the rest, rebuilds
        // the three parallel option lists from teacherCommentArray element k-1 under key "k",
        // clears choseList and redraws the buttons.
        smile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starNum = "1";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText(starNumScripteList.get(0));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                // Rebuilding from teacherCommentArray restores the one-star options even if a
                // different star count was picked before.
                JSONArray jsonArray1 = JSON.parseArray(teacherCommentArray.getJSONObject(0).getString("1"));
                if (jsonArray1 != null && jsonArray1.size() > 0) {
                    for (int i = 0; i < jsonArray1.size(); i++) {
                        JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                        teacherAss.add(jsonObject1.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(jsonObject1.getString("commentConfigId"));
                    }
                }
                // Changing the star count discards every earlier check, since option ids differ
                // between star counts.
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });

        // Two stars: the description at index 1, options from element 1 under key "2".
        smile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starNum = "2";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText(starNumScripteList.get(1));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                JSONArray jsonArray1 = JSON.parseArray(teacherCommentArray.getJSONObject(1).getString("2"));
                if (jsonArray1 != null && jsonArray1.size() > 0) {
                    for (int i = 0; i < jsonArray1.size(); i++) {
                        JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                        teacherAss.add(jsonObject1.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(jsonObject1.getString("commentConfigId"));
                    }
                }
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });

        // Three stars: the description at index 2, options from element 2 under key "3".
        smile3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starNum = "3";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText(starNumScripteList.get(2));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                JSONArray jsonArray1 = JSON.parseArray(teacherCommentArray.getJSONObject(2).getString("3"));
                if (jsonArray1 != null && jsonArray1.size() > 0) {
                    for (int i = 0; i < jsonArray1.size(); i++) {
                        JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                        teacherAss.add(jsonObject1.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(jsonObject1.getString("commentConfigId"));
                    }
                }
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });

        // Four stars: the description at index 3, options from element 3 under key "4".
        smile4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starNum = "4";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText(starNumScripteList.get(3));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_normal));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                JSONArray jsonArray1 = JSON.parseArray(teacherCommentArray.getJSONObject(3).getString("4"));
                if (jsonArray1 != null && jsonArray1.size() > 0) {
                    for (int i = 0; i < jsonArray1.size(); i++) {
                        JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                        teacherAss.add(jsonObject1.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(jsonObject1.getString("commentConfigId"));
                    }
                }
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });

        // Five stars: every face is pressed, with options from element 4 under key "5".
        smile5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starNum = "5";
                starNumScripteTv.setVisibility(View.VISIBLE);
                viewGroup.setVisibility(View.VISIBLE);
                starNumScripteTv.setText(starNumScripteList.get(4));
                smile1.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile2.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile3.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile4.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                smile5.setImageDrawable(getResources().getDrawable(R.drawable.smile_pressed));
                teacherAss.clear();
                teacherAssBoolean.clear();
                teacherAssId.clear();
                JSONArray jsonArray1 = JSON.parseArray(teacherCommentArray.getJSONObject(4).getString("5"));
                if (jsonArray1 != null && jsonArray1.size() > 0) {
                    for (int i = 0; i < jsonArray1.size(); i++) {
                        JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                        teacherAss.add(jsonObject1.getString("commentConfigName"));
                        teacherAssBoolean.add(false);
                        teacherAssId.add(jsonObject1.getString("commentConfigId"));
                    }
                }
                choseList.clear();
                drawView(viewGroup, teacherAss, true);
            }
        });
    }

    /**
     * 注册监听器
     */
    private void registerListener() {

        // Both gestures reload through initTeacher, so the comment options are refreshed along
        // with the lesson list.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down empties the list at once, restarts at page 1 and re-enables loading
                // more, which earlier errors may have turned off.
                list.clear();
                adapter.notifyDataSetChanged();

                mRefreshMode = PULL_DOWN_TO_REFRESH;
                pageNo = 1;
                refreshLayout.setCanLoadMore(true);
                // 下拉刷新操作
                initTeacher(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mRefreshMode = PULL_UP_TO_LOAD_MORE;
                // The page number is advanced before the request; finishTeacherInit steps it back
                // if the option load fails.
                pageNo = pageNo + 1;
                // 加载操作
                initTeacher(false);
            }
        }
        );
        // Tapping the empty view retries with a dialog, keeping the current pageNo and
        // mRefreshMode.
        rootView.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTeacher(true);
            }
        }
        );
    }

    /**
     * Rebuilds the option buttons. Each button's tag is its position, which indexes
     * teacherAssBoolean and teacherAssId, so those lists must be at least as long as assessName
     * whenever buttons are enabled. Passing false disables the buttons, so their handlers do not
     * run.
     */
    private void drawView(MyViewGroup viewGroup, List<String> assessName, boolean isEnable) {
        viewGroup.removeAllViews();

        for (int i = 0; i < assessName.size(); i++) {
            final RadioButton radbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.keep_train_evaluate_item, null);
            ViewGroup.MarginLayoutParams lps = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds 15 dp of spacing to the right of and below each button in the flow container.
            lps.setMargins(0, 0, UIUtils.dip2px(15), UIUtils.dip2px(15));
            radbtn.setGravity(Gravity.CENTER);
            radbtn.setTag(i);
            radbtn.setText(assessName.get(i));
            radbtn.setEnabled(isEnable);
            radbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling is done by hand: a RadioButton outside a RadioGroup cannot uncheck
                    // itself on click. When tag 2 is tapped once, teacherAssBoolean[2] becomes
                    // true and teacherAssId[2] is added to choseList; a second tap sets it false
                    // and removes the first equal id.
                    int radbtnTag = (int) radbtn.getTag();
                    if (teacherAssBoolean.get(radbtnTag)) {
                        radbtn.setChecked(false);
                        teacherAssBoolean.set(radbtnTag, false);
                        for (int i = 0; i < choseList.size(); i++) {
                            if (teacherAssId.get(radbtnTag).equals(choseList.get(i))) {
                                choseList.remove(i);
                                break;
                            }
                        }
                    } else {
                        radbtn.setChecked(true);
                        teacherAssBoolean.set(radbtnTag, true);
                        choseList.add(teacherAssId.get(radbtnTag));
                    }
                }
            }
            );
            viewGroup.addView(radbtn, lps);
        }
    }

    /**
     * Builds the "start-end" time label. The start is lessonDate from character 10 up to 19, read
     * as HH:mm:ss, and the end is the start plus classesType minutes. If the slice is "09:30:00"
     * and classesType is "45", the result is "09:30:00-10:15:00".
     */
    private String getClassLength(int index) {
        int splIndex = 10;

        String lessonDate = list.get(index).getLessonDate();

        // lessonDate must be at least 19 characters long, or substring throws
        // StringIndexOutOfBoundsException.
        String substring = lessonDate.substring(splIndex, 19);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        String formatStartTime = null;

        try {
            Date parse = simpleDateFormat.parse(substring);

            int i = Integer.valueOf(list.get(index).getClassesType());

            // The end is kept as a time of day only, so it wraps past midnight: 23:30:00 plus 60
            // minutes formats as 00:30:00. Parsing and formatting both use the default time zone,
            // which keeps the offset consistent.
            Long formatEndTime = parse.getTime() + i * 60 * 1000;

            formatStartTime = simpleDateFormat.format(formatEndTime);

            return substring + "-" + formatStartTime;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A ParseException leaves the label empty; a non-numeric classesType is not caught here.
        return "";

    }

    /**
     * Hidden调用此方法
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Each time the fragment becomes visible again it reloads from page 1 with a dialog; list
        // is not cleared here, because the page-1 reply in initData replaces it.
        if (!hidden) {
            mRefreshMode = PULL_DOWN_TO_REFRESH;
            pageNo = 1;
            initTeacher(true);
        }
    }

}
