/*
 * Tests BizHelper against one RSA key pair made per class, kept both as a Base64 PKCS#8 string and
 * as a temp file so the String and File overloads are both exercised. Signatures are checked with
 * the public key, callbacks against an MD5 of the key plus the order number, and orders against
 * the PayServer stub on a free local port.
 */
package com.zalvenex.pay.sdk.biz;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.zalvenex.pay.sdk.util.SignUtil;
import com.zalvenex.pay.sdk.vo.BizVO;
import com.zalvenex.pay.sdk.vo.CallbackVO;
import com.zalvenex.pay.sdk.vo.OrderVO;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;
import platform.PayServer;

public class BizHelperTest {
    private static KeyPair keys;
    private static String key;
    private static File keyFile;

    @BeforeClass
    public static void keys() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // For an RSA private key, getEncoded gives PKCS#8 bytes, which is the form SignUtil.sign
        // decodes.
        key = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        keyFile = File.createTempFile("private", ".key");
        keyFile.deleteOnExit();
        Files.write(keyFile.toPath(), key.getBytes());
    }

    private static BizVO bizVO() {
        BizVO bizVO = new BizVO();
        bizVO.setAmount("9.90");
        bizVO.setNotifyUrl("http://127.0.0.1/notify");
        return bizVO;
    }

    @Test
    public void sign() throws Exception {
        for (String sign : new String[]{BizHelper.genSign(bizVO(), key), BizHelper.genSign(bizVO(), keyFile)}) {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(keys.getPublic());
            // This is the text BizHelper is expected to sign for amount 9.90 and the notify URL:
            // name=value pairs joined by commas inside braces.
            signature.update("{amount=9.90,notifyUrl=http://127.0.0.1/notify}".getBytes("UTF-8"));
            assertTrue(signature.verify(Base64.getDecoder().decode(sign)));
        }
        try {
            BizHelper.genSign(bizVO(), "notakey");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("私钥错误", e.getMessage());
        }
    }

    @Test
    public void verify() throws Exception {
        CallbackVO callbackVO = new CallbackVO();
        callbackVO.setOrderNo("1001");
        // The callback sign is expected to be the lowercase MD5 of the key string followed by the
        // order number, so the same sign with order 1002 must fail.
        callbackVO.setSign(SignUtil.md5(key + "1001"));
        assertTrue(BizHelper.verify(key, callbackVO));
        assertTrue(BizHelper.verify(keyFile, callbackVO));
        callbackVO.setOrderNo("1002");
        assertFalse(BizHelper.verify(key, callbackVO));
    }

    @Test
    public void genOrder() throws Exception {
        HttpServer server = PayServer.start(0, key);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
            OrderVO orderVO = BizHelper.genOrder(bizVO(), url, key);
            assertTrue(orderVO.getPayUrl().endsWith(orderVO.getOrderNo()));
            // Two orders from the same server must get different numbers, because the stub draws
            // each one from an incrementing counter.
            assertNotEquals(orderVO.getOrderNo(), BizHelper.genOrder(bizVO(), url, keyFile).getOrderNo());
            BizVO bizVO = bizVO();
            bizVO.setSign(BizHelper.genSign(bizVO, key));
            // Changing the amount after signing leaves a sign that no longer matches, so the stub
            // replies with code 400 and genOrder is expected to return null.
            bizVO.setAmount("0.01");
            assertNull(BizHelper.genOrder(bizVO, url));
        } finally {
            server.stop(0);
        }
    }
}
