/*
 * 替身(stand-in): 代替支付平台的下单接口, 仅供本地运行和测试使用。
 * 订单始终未支付, 不发送支付成功回调。
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zalvenex.pay.sdk.biz.BizHelper;
import com.zalvenex.pay.sdk.vo.BizVO;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

public class PayServer {
    private static final AtomicLong ORDER_NO = new AtomicLong(System.currentTimeMillis());

    /**
     * 启动
     *
     * @param port       端口(0为任意空闲端口)
     * @param privateKey 商户私钥
     */
    public static HttpServer start(int port, String privateKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/order", exchange -> {
            BizVO bizVO = JSON.parseObject(exchange.getRequestBody(), BizVO.class);
            JSONObject result = new JSONObject().fluentPut("code", 400).fluentPut("msg", "签名错误");
            if (null != bizVO.getSign() && bizVO.getSign().equals(BizHelper.genSign(bizVO, privateKey))) {
                String orderNo = String.valueOf(ORDER_NO.incrementAndGet());
                String payUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/" + orderNo;
                result = new JSONObject().fluentPut("code", 200)
                        .fluentPut("data", new JSONObject().fluentPut("orderNo", orderNo).fluentPut("payUrl", payUrl));
            }
            byte[] body = result.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * @param args 端口, 商户私钥文件
     */
    public static void main(String[] args) throws IOException {
        String privateKey = String.join("", Files.readAllLines(Paths.get(args[1])));
        HttpServer server = start(Integer.parseInt(args[0]), privateKey);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/order");
    }
}
