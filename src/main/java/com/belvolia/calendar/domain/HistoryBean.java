package com.belvolia.calendar.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 历史上的今天接口的返回：事件列表，或一个事件的详情
 */
public class HistoryBean {

    private String reason;
    private List<ResultBean> result;
    @SerializedName("error_code")
    private int errorCode;

    public String getReason() {
        return reason;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {

        @SerializedName("e_id")
        private String eventId;
        private String date;
        private String title;
        private String content;
        private List<PicBean> picUrl;

        public String getEventId() {
            return eventId;
        }

        public String getDate() {
            return date;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public List<PicBean> getPicUrl() {
            return picUrl;
        }
    }

    public static class PicBean implements Serializable {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
