package com.zalvenex.pay.sdk.vo;

import lombok.Data;

/**
 * 支付成功回调参数
 *
 */
@Data
public class CallbackVO {
    /** 订单号 */
    private String orderNo;
    /** 签名 */
    private String sign;
}
