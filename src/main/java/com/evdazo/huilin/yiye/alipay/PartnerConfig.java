package com.evdazo.huilin.yiye.alipay;

/**
 * 支付宝分配商户号和秘钥
 * */
public class PartnerConfig {
    // 商户PID
    public static final String PARTNER = "";
    // 商户收款账号
    public static final String SELLER = "";
    // 商户（RSA）私钥
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    // 支付宝公钥
    public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDUeRCsgAzNoHkzKc5dS4Tniv45GjVCdYpDQIg " +
    "EgTnxbXZaJt1H0GkoM8EBNDzw6b6WKkgYQgEnH5uDhQ7s2PMsDQdssYW3rL36+1GklmeXFuStfv/ " +
    "09StIDERtw10zOW8kBwR/WID1KGLvIkJmFRGRTtvTnkVLdH9MtMavt+HCQIDAQAB";
    //安装支付宝控件的名字
    public static final String ALIPAY_PLUGIN_NAME="20121018133442msp.apk";
}
