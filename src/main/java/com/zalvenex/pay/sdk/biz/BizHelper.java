/*
 * Signs payment business requests, checks the signature on payment-success callbacks, and posts
 * signed requests to a remote order endpoint. Signing turns a BizVO into a key-sorted map of its
 * JSON fields and passes the map text to SignUtil.sign with the private key. File overloads read
 * the key file and delegate to the matching string overloads. The genOrder overloads that take a
 * key sign first and store the signature on the caller's BizVO before posting it.
 */
package com.zalvenex.pay.sdk.biz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenex.pay.sdk.util.SignUtil;
import com.zalvenex.pay.sdk.vo.BizVO;
import com.zalvenex.pay.sdk.vo.CallbackVO;
import com.zalvenex.pay.sdk.vo.OrderVO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 业务辅助工具
 *
 */
public class BizHelper {
    private static final Logger LOGGER = Logger.getLogger(BizHelper.class.getName());

    /**
     * 生成签名
     *
     * @param bizVO      业务
     * @param privateKey 用户私钥
     */
    public static String genSign(BizVO bizVO, String privateKey) {
        if (null == bizVO) {
            throw new IllegalArgumentException("BizVO不能为空");
        }
        if (null == privateKey || 0 == privateKey.length()) {
            throw new IllegalArgumentException("私钥错误");
        }

        // Sorting keys with String::compareTo makes the signed text depend only on field names and
        // values, not on serialization order.
        TreeMap<String, Object> param = new TreeMap<>(String::compareTo);
        // The JSON round trip turns the VO into a map holding only the properties fastjson writes.
        param.putAll(JSON.parseObject(JSON.toJSONString(bizVO)));
        // The signature never covers itself, so signing an already-signed VO produces the same
        // input text.
        param.remove("sign");

        // A map {b=2, a=1} prints as "{a=1, b=2}" and becomes "{a=1,b=2}"; spaces inside values
        // are stripped as well.
        String sign = SignUtil.sign(privateKey, param.toString().replaceAll(" ", ""));

        if (null == sign || 0 == sign.length()) {
            throw new IllegalArgumentException("私钥错误");
        }

        return sign;
    }

    /**
     * 生成签名
     *
     * @param bizVO          业务
     * @param privateKeyFile 用户私钥文件
     */
    public static String genSign(BizVO bizVO, File privateKeyFile) {
        // Missing files and directories are rejected before any read is attempted.
        if (null == privateKeyFile || !privateKeyFile.exists() || privateKeyFile.isDirectory()) {
            throw new IllegalArgumentException("私钥错误");
        }

        try (Stream<String> lines = Files.lines(privateKeyFile.toPath())) {
            // Lines are joined with no separator, so a multi-line key becomes one string; an empty
            // file yields "", which the string overload rejects.
            String privateKey = lines.reduce((s1, s2) -> s1 + s2).orElse("");
            return genSign(bizVO, privateKey);
        } catch (IOException e) {
            throw new IllegalArgumentException("私钥错误");
        }
    }

    /**
     * 校验支付成功回调签名
     *
     * @param privateKey 用户私钥
     * @param callbackVO 回调参数
     */
    public static boolean verify(String privateKey, CallbackVO callbackVO) {
        if (null == privateKey || privateKey.length() == 0 || null == callbackVO) {
            return false;
        }

        String sign = callbackVO.getSign();
        // The expected value is the MD5 of the key followed by the order number; comparison
        // ignores case, and a null sign fails.
        String verifySign = SignUtil.md5(privateKey + callbackVO.getOrderNo());

        return null != sign && sign.equalsIgnoreCase(verifySign);
    }

    /**
     * 校验支付成功回调签名
     *
     * @param privateKeyFile 用户私钥文件
     * @param callbackVO     回调参数
     */
    public static boolean verify(File privateKeyFile, CallbackVO callbackVO) {
        if (null == privateKeyFile || !privateKeyFile.exists() || null == callbackVO) {
            return false;
        }

        try (Stream<String> lines = Files.lines(privateKeyFile.toPath())) {
            String privateKey = lines.reduce((s1, s2) -> s1 + s2).orElse("");
            return verify(privateKey, callbackVO);
        } catch (IOException e) {
            // Read failures report the callback as unverified instead of throwing.
            return false;
        }
    }

    /**
     * 下订单
     *
     * @param bizVO 业务实体(必须进行签名)
     * @param url   下单链接
     */
    public static OrderVO genOrder(BizVO bizVO, String url) {
        if (null == bizVO) {
            throw new IllegalArgumentException("BizVO不能为空");
        }

        String sign = bizVO.getSign();
        if (null == sign || 0 == sign.length()) {
            throw new IllegalArgumentException("请先进行签名");
        }

        // A new factory and RestTemplate are built on each call, with 2000 ms connect and 5000 ms
        // read timeouts.
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
        //设置连接超时
        factory.setConnectTimeout(2000);
        //设置读取超时
        factory.setReadTimeout(5000);

        RestTemplate restTemplate = new RestTemplate(factory);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

        HttpEntity<String> entity = new HttpEntity<String>(JSON.toJSONString(bizVO), headers);

        try {
            JSONObject result = restTemplate.postForObject(url, entity, JSONObject.class);
            if (null == result) {
                throw new RuntimeException("下单失败");
            }
            // If the response has no code, unboxing throws and the catch below returns null.
            int code = result.getInteger("code");
            // Any code other than 200 becomes an exception carrying the response's msg.
            if (HttpStatus.OK.value() != code) {
                throw new IllegalArgumentException(result.getString("msg"));
            }

            return result.getObject("data", OrderVO.class);
        } catch (Exception e) {
            LOGGER.warning("下单失败: " + e);
            return null;
        }
    }

    /**
     * 下单(先进行签名)
     *
     * @param bizVO      业务
     * @param privateKey 私钥
     */
    public static OrderVO genOrder(BizVO bizVO, String url, String privateKey) {
        if (null == bizVO) {
            throw new IllegalArgumentException("BizVO不能为空");
        }
        // The new signature overwrites any existing one; genSign drops the old sign field, so it
        // has no effect on the result.
        bizVO.setSign(genSign(bizVO, privateKey));
        return genOrder(bizVO, url);
    }

    /**
     * 下单(先进行签名)
     *
     * @param bizVO          业务
     * @param privateKeyFile 私钥文件
     */
    public static OrderVO genOrder(BizVO bizVO, String url, File privateKeyFile) {
        if (null == bizVO) {
            throw new IllegalArgumentException("BizVO不能为空");
        }
        bizVO.setSign(genSign(bizVO, privateKeyFile));
        return genOrder(bizVO, url);
    }
}
