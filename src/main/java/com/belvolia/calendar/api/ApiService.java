package com.belvolia.calendar.api;

import com.belvolia.calendar.domain.HistoryBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 聚合数据：历史上的今天
 */
public interface ApiService {

    /**
     * 某一天（月/日，如 3/15）的事件列表
     */
    @GET("todayOnhistory/queryEvent.php")
    Call<HistoryBean> getHistoryEvents(@Query("date") String date, @Query("key") String key);

    /**
     * 一个事件的详情
     */
    @GET("todayOnhistory/queryDetail.php")
    Call<HistoryBean> getHistoryDetail(@Query("e_id") String eventId, @Query("key") String key);
}
