package com.branefen.sdk.common.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    private static final String PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMvFodTtXFVtmoJ/0e4UoPKD/CCT+ytORydF6scafCXt2++mP91LlQUozXQGYJTbJs6YGYjbCkuJF/9X1Jh+Zc8CAwEAAQ==";

    /**
     * 公钥加密，结果 Base64
     */
    public static String publicEncrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT))));
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.i("publicEncrypt: " + e);
            return "";
        }
    }
}
