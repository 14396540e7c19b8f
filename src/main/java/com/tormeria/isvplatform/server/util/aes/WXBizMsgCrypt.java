/*
 * Checks and decrypts a WeChat open-platform push. The constructor turns the EncodingAESKey into
 * the AES key. decryptMsg recomputes the SHA-1 signature over the sorted token, timestamp, nonce
 * and ciphertext, then AES-CBC decrypts, strips padding and splits the plaintext into its XML and
 * trailing appid. A signature mismatch, bad padding or a foreign appid raises
 * GeneralSecurityException, so callers get the XML only after every check passes.
 */
package com.tormeria.isvplatform.server.util.aes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 微信第三方平台消息解密：校验 msg_signature，AES-CBC 解密，取出明文 XML 并核对 appid
 */
public class WXBizMsgCrypt {

    // 第三方平台消息校验 Token
    private final String token;

    private final String appId;

    // 第三方平台消息加解密 Key（EncodingAESKey 解码后）
    private final byte[] aesKey;

    public WXBizMsgCrypt(String token, String encodingAesKey, String appId) {
        this.token = token;
        // Appending one '=' restores the Base64 padding, so a 43-character key decodes to 32
        // bytes, an AES-256 key; its first 16 bytes also serve as the IV below.
        this.aesKey = Base64.getDecoder().decode(encodingAesKey + "=");
        this.appId = appId;
    }

    /**
     * 校验签名并解密，返回明文 XML
     */
    public String decryptMsg(String msgSignature, String timestamp, String nonce, String encrypt)
            throws GeneralSecurityException {
        String[] parts = {token, timestamp, nonce, encrypt};
        // Sorting the four strings before joining makes the signature independent of argument
        // order; HexFormat.of() gives lowercase hex, so msgSignature must be lowercase too.
        Arrays.sort(parts);
        String signature = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1")
                .digest(String.join("", parts).getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(msgSignature)) {
            throw new GeneralSecurityException("msg_signature 校验失败");
        }

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(aesKey, 0, 16)));
        // With NoPadding the ciphertext length must be a multiple of 16 or doFinal throws; the
        // padding is removed by hand below.
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypt));
        // 去掉 PKCS#7 补位（32 字节块）
        int pad = plain[plain.length - 1] & 0xff;
        // The last byte is the pad count, 1 to 32 for 32-byte blocks; for example a 70-byte
        // payload padded to 96 ends in 26 bytes of value 26.
        if (pad < 1 || pad > 32) {
            throw new GeneralSecurityException("补位错误");
        }
        plain = Arrays.copyOf(plain, plain.length - pad);

        // 16 字节随机串 + 4 字节 XML 长度 + XML + appid
        int xmlLength = ByteBuffer.wrap(plain, 16, 4).getInt();
        // After unpadding, the layout is 16 random bytes, a 4-byte big-endian XML length, the XML,
        // then the appid to the end; a 40-byte XML puts the appid from byte 60 on.
        String xml = new String(plain, 20, xmlLength, StandardCharsets.UTF_8);
        String fromAppId = new String(plain, 20 + xmlLength, plain.length - 20 - xmlLength, StandardCharsets.UTF_8);
        if (!fromAppId.equals(appId)) {
            throw new GeneralSecurityException("appid 校验失败");
        }
        return xml;
    }
}
