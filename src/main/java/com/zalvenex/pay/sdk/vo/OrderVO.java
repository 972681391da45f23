package com.zalvenex.pay.sdk.vo;

import lombok.Data;

/**
 * 订单
 *
 */
@Data
public class OrderVO {
    /** 订单号 */
    private String orderNo;
    /** 支付链接 */
    private String payUrl;
}
