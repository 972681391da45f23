/*
 * Places one order from the command line. It puts args[2] as the amount and a fixed local notify
 * URL into a request, sends it with BizHelper.genOrder to the URL in args[0] using the key file in
 * args[1], and prints the order as JSON or a failure text.
 */
package com.zalvenex.pay.sdk;

import com.alibaba.fastjson.JSON;
import com.zalvenex.pay.sdk.biz.BizHelper;
import com.zalvenex.pay.sdk.vo.BizVO;
import com.zalvenex.pay.sdk.vo.OrderVO;

import java.io.File;

/**
 * 示例: 向支付平台下单
 *
 */
public class Example {
    /**
     * @param args 下单链接, 私钥文件, 金额(元)
     */
    public static void main(String[] args) {
        BizVO bizVO = new BizVO();
        bizVO.setAmount(args[2]);
        bizVO.setNotifyUrl("http://127.0.0.1/notify");
        OrderVO orderVO = BizHelper.genOrder(bizVO, args[0], new File(args[1]));
        System.out.println(null == orderVO ? "下单失败" : JSON.toJSONString(orderVO));
    }
}
