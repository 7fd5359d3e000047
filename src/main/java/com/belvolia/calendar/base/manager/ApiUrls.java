package com.belvolia.calendar.base.manager;

/**
 * 接口地址；系统属性 calendar.server 把它们都指向另一台服务器（如本机的替身）
 */
public class ApiUrls {

    private static final String SERVER = "calendar.server";

    public static String bannerImageUrl = System.getProperty(SERVER, "http://www.belvolia.com/") + "calendar/qrcode.png";

    public static String getJuheBaseUrl() {
        return System.getProperty(SERVER, "http://v.juhe.cn/");
    }
}
