package com.zalvenex.pay.sdk.vo;

import lombok.Data;

/**
 * 业务(下单请求)
 *
 */
@Data
public class BizVO {
    /** 金额(元) */
    private String amount;
    /** 支付成功回调地址 */
    private String notifyUrl;
    /** 签名 */
    private String sign;
}
