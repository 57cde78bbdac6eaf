package com.fenvotix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fenvotix";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 302;
    public static final String VERSION_NAME = "2.13";
    public static final String HOST = "http://api.shop.example/";
    public static final String SYNC2AD_HOST = "http://vw.sync2ad-prod.s3.amazonaws.com";
    public static final String APO_HOST = "http://apocope.ha.shop.example/";
    public static final String CART_HOST = "https://ws.shop.example/REST/";
    public static final String DQE_HOST = "https://ws.shop.example/front/DQE/";
    public static final String URL_PAYMENT = "https://cart-m.shop.example/Payment/pay";
    public static final String WEBVIEW_BASE = "http://m.shop.example";
    public static final String ADD_COUPON_HOST = "http://cart.shop.example/Coupon/addCoupon?code=%s&cart_id=%s";
    public static final String REMOVE_COUPON_HOST = "http://cart.shop.example/Coupon/removeCoupon?cart_id=%s";
    public static final boolean ENABLE_LOG = false;
    public static final boolean ENABLE_HA = false;
    public static final String HOCKEY_APP_API_ID = "";
    public static final boolean XITI_DEBUG = false;
}
