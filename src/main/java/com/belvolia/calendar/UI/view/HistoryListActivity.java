/*
 * Shows historical events for the current month and day, fetched over Retrofit, in a RecyclerView.
 * A toolbar icon switches that view between a vertical list and a two-column staggered grid.
 * onCreate binds the views and then builds both layout managers and the refresh listener before
 * loadHistory runs, because the icon handler and the request callback depend on them. Each load,
 * started at launch or by a swipe, replaces the adapter's items, and the adapter itself is created
 * only on the first successful result. Tapping a row opens HistoryDetailActivity with the record
 * as the "data" extra.
 */
package com.belvolia.calendar.UI.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvolia.calendar.R;
import com.belvolia.calendar.UI.adapter.HistoryAdapter;
import com.belvolia.calendar.api.ApiService;
import com.belvolia.calendar.base.BaseActivity;
import com.belvolia.calendar.base.BaseListAdapter;
import com.belvolia.calendar.base.a.ErrorHandler;
import com.belvolia.calendar.base.a.WxConfig;
import com.belvolia.calendar.base.retrofit.RetrofitFactory;
import com.belvolia.calendar.base.toolbar.IconToolbar;
import com.belvolia.calendar.domain.HistoryBean;
import com.belvolia.calendar.util.DateUtils;
import com.belvolia.calendar.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 历史上的今天
 */

public class HistoryListActivity extends BaseActivity {

    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager gridLayoutManager;

    /**
     * Tracks which manager is attached, so the icon click knows which one to switch to. It starts
     * at 1 because initLayoutManagers attaches the linear manager.
     */
    private int layoutMode = 1; //1表示线性布局   2表示GridView布局

    /**
     * Null until the first response that carries a result list; later loads reuse it through
     * setItems.
     */
    private HistoryAdapter adapter;

    @BindView(R.id.SwipeRefresh_History)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.recycler_hitorylist)
    RecyclerView mRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_in_history);
        ButterKnife.bind(this);
        initLayoutManagers();
        initSwipeRefresh();
        // The spinner is turned on in code because a load started programmatically does not show
        // the indicator that a swipe gesture would.
        showRefreshing();
        loadHistory();

    }

    @Override
    protected void setupToolbar(Toolbar toolbar, ActionBar actionBar) {
        // The icon shows the layout the next click switches to: the grid icon while the list is
        // linear and the linear icon while it is a grid.
        final ImageView icon = new IconToolbar(this, toolbar, getString(R.string.title_todayinhistory), R.mipmap.ic_grid).getIconView();
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutMode == 1) {
                    layoutMode = 2;
                    icon.setImageResource(R.mipmap.ic_linear);
                    // Both managers live as long as the activity and are reattached on each toggle
                    // instead of being rebuilt.
                    mRecycler.setLayoutManager(gridLayoutManager);
                } else {
                    layoutMode = 1;
                    icon.setImageResource(R.mipmap.ic_grid);
                    mRecycler.setLayoutManager(linearLayoutManager);
                }
            }
        });
    }


    /**
     * 初始化布局管理器，并设置列表的布局管理器为线性布局管理器
     */
    private void initLayoutManagers() {
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Two vertical columns for the grid mode.
        gridLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
    }


    private void initSwipeRefresh() {
        mSwipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_purple,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
    }

    private void loadHistory() {
        // Builds month/day from DateUtils, so getters returning 3 and 7 give "3/7"; any zero
        // padding depends on those getters.
        String date = DateUtils.getMonth() + "/" + DateUtils.getDay();
        // A new ApiService is created on every load, including each swipe refresh.
        ApiService apiService = RetrofitFactory.createDefault().create(ApiService.class);
        Call<HistoryBean> call = apiService.getHistoryEvents(date, WxConfig.secretC);
        call.enqueue(new Callback<HistoryBean>() {
            @Override
            public void onResponse(Call<HistoryBean> call, Response<HistoryBean> response) {
                // The spinner is cleared before any checks, so it stops even for an unsuccessful
                // HTTP status or an empty body.
                hideRefreshing();

                // Non-2xx responses end here with no message to the user.
                if (!response.isSuccessful()) {
                    return;
                }
                HistoryBean data = response.body();

                // A result list takes precedence; reason is shown as a toast only when no list
                // came back.
                if (data != null && data.getResult() != null) {
                    if (adapter == null) {
                        adapter = new HistoryAdapter(data.getResult());
                        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<HistoryBean.ResultBean>() {
                            @Override
                            public void onClick(View itemView, int position, HistoryBean.ResultBean item) {
                                Intent intent = new Intent(context, HistoryDetailActivity.class);
                                intent.putExtra("data", item);
                                startActivity(intent);
                            }
                        });
                        mRecycler.setAdapter(adapter);
                    } else {
                        adapter.setItems(data.getResult());
                    }

                } else if (data != null && data.getReason() != null) {
                    ToastUtils.getInstance(context).show(data.getReason());
                }

            }

            @Override
            public void onFailure(Call<HistoryBean> call, Throwable t) {
                // Network and conversion failures also stop the spinner before going to
                // ErrorHandler.
                hideRefreshing();
                ErrorHandler.handleError(t);
            }
        });
    }


    public void showRefreshing() {
        // Posting defers the change to the view's message queue, so it runs once the layout is
        // attached; hideRefreshing relies on the same mechanism.
        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(true);
            }
        });
    }

    /**
     * Hides swipe refresh layout.
     */
    public void hideRefreshing() {
        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }
}
