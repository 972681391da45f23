/*
 * Produces the SDK's two signatures from the UTF-8 bytes of the content. One is a Base64
 * SHA256withRSA signature made with a Base64 PKCS#8 RSA private key. The other is a 32-character
 * lowercase hex MD5 digest.
 */
package com.zalvenex.pay.sdk.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * 签名工具
 *
 */
public class SignUtil {
    /**
     * SHA256withRSA签名
     *
     * @param privateKey 用户私钥(PKCS#8, Base64)
     * @param content    待签名内容
     */
    public static String sign(String privateKey, String content) {
        try {
            // A key string that is not valid Base64 throws IllegalArgumentException here, which
            // the catch below turns into null.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Null, not an exception, tells the caller that the key was malformed or that signing
            // failed.
            return null;
        }
    }

    /**
     * MD5摘要(32位小写)
     *
     * @param content 内容
     */
    public static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the value positive, and %032x puts back the leading zeros that
            // BigInteger drops, so a digest starting with 0x0a still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
