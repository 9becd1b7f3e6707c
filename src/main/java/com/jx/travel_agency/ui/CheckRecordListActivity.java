/*
 * Loads redemption records from the server with pull-to-refresh and keeps the server's RootDesc
 * text so CheckRecordActivity can print it. A pull-refresh resets the page number and clears list,
 * then calls getData. On success getData appends the returned rows, stores RootDesc, and turns
 * load-more on only if a full page came back. On an error it steps back the page number that
 * load-more had advanced. With pageSize at 10000, a single page normally holds every record.
 */
package com.jx.travel_agency.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.adapter.CheckRecordAdapter;
import com.jx.travel_agency.base.BaseActivity;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.common.ToastUtil;
import com.jx.travel_agency.http.RequestData;
import com.jx.travel_agency.view.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CheckRecordListActivity extends BaseActivity implements PullListView.PullListViewListener {
    private PullListView listView;
    /**
     * Page numbers start at 1; a pull-refresh always goes back to 1.
     */
    private int pageIndex = 1;
    private TextView tv_recodeall;

    /**
     * Load-more is switched on only when a page returns at least this many rows.
     */
    private int pageSize = 10000;
    private CheckRecordAdapter adapter;
    private ArrayList<GoodesBean> list = new ArrayList<>();
    /**
     * Stays empty until the first successful load. Tapping "all records" before then passes an
     * empty string, which CheckRecordActivity cannot parse, so its list stays empty.
     */
    private String rootDesc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record_list);
        initView();
    }

    private void initView() {
        listView = findViewById(R.id.lv_check);
        tv_recodeall = findViewById(R.id.tv_recodeall_check);
        listView.setPullListener(this);
        // Load-more stays off until a response fills a whole page.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        adapter = new CheckRecordAdapter(CheckRecordListActivity.this, list, true);
        listView.setAdapter(adapter);
        listView.startOnRefresh();
        findViewById(R.id.iv_rback_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_recodeall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckRecordListActivity.this, CheckRecordActivity.class);
                // Passes the raw RootDesc JSON rather than list. The printing screen parses it
                // itself and reads IR_InDate, while this list reads IR_InTime from data.
                intent.putExtra("result",rootDesc);
                startActivity(intent);
            }
        });
    }

    private void getData(int pageindex, int pagesize) {
        showWaittingDialog("正在加载...",this);
        RequestData.getCheckRecord(pageindex, pagesize, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                dissmissWaittingDialog();
                try {
                    // The refresh indicator is stopped before parsing, so a malformed response
                    // can't leave it spinning.
                    listView.onRefreshFinish();
                    JSONObject json = new JSONObject(result);
                    if (json.getString("errcode").equals("00000")){
                        // A response without root.RootDesc throws here, and the list is not
                        // updated.
                        rootDesc = json.getJSONObject("root").getString("RootDesc");
                        JSONArray ja = json.getJSONArray("data");
                        // For example, 37 rows is fewer than 10000, so load-more is turned off.
                        if (ja.length()<pageSize){
                            listView.setPullLoadEnable(false);
                        }else {
                            listView.setPullLoadEnable(true);
                        }
                        // Rows are appended. A pull-refresh has already cleared list, while
                        // load-more keeps the earlier pages in front.
                        for (int i = 0;i<ja.length();i++){
                            GoodesBean bean = new GoodesBean();
                            bean.setName(ja.getJSONObject(i).getString("ProductsName"));
                            bean.setNum(Integer.valueOf(ja.getJSONObject(i).getString("IR_InNumber")));
                            bean.setMainID(ja.getJSONObject(i).getString("IR_InTime"));
                            list.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        // Any non-success errcode clears the list and shows the server's data text
                        // as a toast.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtil.showMessage(json.getString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dissmissWaittingDialog();
                // The refresh or load-more ends, and a page that didn't load is asked for again
                // next time.
                listView.onRefreshFinish();
                // The page number never drops below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dissmissWaittingDialog();
            }
        });
    }

    @Override
    public void onPullRefresh() {
        pageIndex = 1;
        list.clear();
        listView.setPullLoadEnable(false);
        getData(pageIndex,pageSize);
    }

    @Override
    public void onPullLoadMore() {
        // The page number moves forward before the request is made; onError moves it back if the
        // request fails.
        pageIndex++;
        getData(pageIndex,pageSize);
    }
}
