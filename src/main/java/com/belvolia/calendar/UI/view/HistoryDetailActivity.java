package com.belvolia.calendar.UI.view;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvolia.calendar.R;
import com.belvolia.calendar.api.ApiService;
import com.belvolia.calendar.base.BaseActivity;
import com.belvolia.calendar.base.a.ErrorHandler;
import com.belvolia.calendar.base.a.WxConfig;
import com.belvolia.calendar.base.retrofit.RetrofitFactory;
import com.belvolia.calendar.base.toolbar.TitleToolbar;
import com.belvolia.calendar.domain.HistoryBean;
import com.belvolia.calendar.util.ToastUtils;
import com.bumptech.glide.Glide;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 历史上的今天：一个事件的详情
 */
public class HistoryDetailActivity extends BaseActivity {

    @BindView(R.id.toolbar_collapse)
    Toolbar mToolBar;
    @BindView(R.id.sr_history_detail)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.ImageView_header)
    ImageView mHeaderImage;
    @BindView(R.id.tv_history_detail)
    TextView mTextViewContent;

    private HistoryBean.ResultBean event;

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        ButterKnife.bind(this);
        event = (HistoryBean.ResultBean) getIntent().getSerializableExtra("data");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new TitleToolbar(this, mToolBar, event.getTitle());
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail();
            }
        });
        mSwipeRefresh.setRefreshing(true);
        loadDetail();
    }

    private void loadDetail() {
        ApiService apiService = RetrofitFactory.createDefault().create(ApiService.class);
        apiService.getHistoryDetail(event.getEventId(), WxConfig.secretC).enqueue(new Callback<HistoryBean>() {
            @Override
            public void onResponse(Call<HistoryBean> call, Response<HistoryBean> response) {
                mSwipeRefresh.setRefreshing(false);
                HistoryBean data = response.body();
                if (data == null || data.getResult() == null || data.getResult().isEmpty()) {
                    if (data != null && data.getReason() != null) {
                        ToastUtils.getInstance(context).show(data.getReason());
                    }
                    return;
                }
                HistoryBean.ResultBean detail = data.getResult().get(0);
                mTextViewContent.setText(detail.getContent());
                List<HistoryBean.PicBean> pictures = detail.getPicUrl();
                if (pictures != null && !pictures.isEmpty()) {
                    Glide.with(context).load(pictures.get(0).getUrl()).into(mHeaderImage);
                }
            }

            @Override
            public void onFailure(Call<HistoryBean> call, Throwable t) {
                mSwipeRefresh.setRefreshing(false);
                ErrorHandler.handleError(t);
            }
        });
    }
}
