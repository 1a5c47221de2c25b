/*
 * Encrypts a string with a built-in RSA public key and returns the ciphertext as Base64 text on
 * one line.
 */
package com.branefen.sdk.common.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    /**
     * Base64 of an X.509-encoded public key, which the spec class below parses.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjuXAyNNi9IbNEpbAN0QL7d+bE8FzsmY+aCqeaH3pUGubZC+j3LWEBSUhKyKkA+BOYSHKKhG8e0AZz/d3FFzvR7gWJ0LjGqGsJvaXoPQq5XQdxMeUskiazFZp+QHoN6+HePKvk23Cm0zJ1Wp97IBC/NI2qd6YUQE6I+NSMoleKrPT2xgknOBek2vDN8+8RWL8cdlNN3B8F9HJ7IfdNZ8U83NdcLEm28Xc538OieqS11RjAkOZ1MJWos8n0gH0VxcVtmAr14ZXUftfVgVTGKpWygqIVzVooYwH43QL4EgHsTX/utfT21VwBM7OTwYoeDCRu0Ak/dmIpZxl0XApE+73dwIDAQAB";

    /**
     * 公钥加密，结果 Base64
     */
    public static String publicEncrypt(String data) {
        try {
            // PKCS#1 v1.5 padding adds random bytes, so the same input gives different output on
            // each call. The UTF-8 input must be at least 11 bytes shorter than the key.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT))));
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.i("publicEncrypt: " + e);
            // Any failure, including input too long for the key, returns an empty string instead
            // of throwing.
            return "";
        }
    }
}
