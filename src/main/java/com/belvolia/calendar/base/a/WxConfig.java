package com.belvolia.calendar.base.a;

public class WxConfig {

    /**
     * 历史上的今天接口的key
     */
    public static final String secretC = "9e2f1c4a7b3d58e06a1f4c2b8d7e3a95";
}
