/*
 * Wraps two DES/CBC/PKCS5Padding ciphers, one for each direction. Both are built once in the
 * constructor from a Base64 key string that test transforms before use. The same transformed bytes
 * serve as both key material and IV. The String methods encode text as UTF-8 and the ciphertext as
 * Base64, so decrypt(String) reverses encrypt(String) on the same key.
 */
package com.telnomex.phone.common.util;

import com.telnomex.phone.common.exception.ApplicationException;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加密解密封装类
 *
 */
public class DesUtil {

    private static final Logger logger = LoggerFactory.getLogger(DesUtil.class);

    /**
     * Base64 text that test transforms before use; it is not the raw key bytes.
     */
    public static final String DEFAULT_KEY = "zYK+rJjIqr8=";

    private Cipher mEncryptCipher = null;
    private Cipher mDecryptCipher = null;

    public DesUtil(){
        this(DEFAULT_KEY);
    }

    //指定密钥构造方法
    private DesUtil(String key) {
        try {
            // Has to run first, because the IV and the key are both taken from the transformed
            // text, not from the Base64 input.
            key = test(key);
            // Get a cipher object.
            mEncryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            mDecryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            // DES in CBC mode needs an 8-byte IV, so init fails unless the transformed key encodes
            // to exactly 8 UTF-8 bytes.
            IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));

            mEncryptCipher.init(Cipher.ENCRYPT_MODE, getKey(key.getBytes("UTF-8")), iv);
            mDecryptCipher.init(Cipher.DECRYPT_MODE,
                                    getKey(key.getBytes("UTF-8")),iv);

        } catch (Exception e) {
            logger.error("DesUtil construct failed:", e);
            // Any failure while building the ciphers reaches callers only as this
            // ApplicationException.
            throw new ApplicationException("cannot initialize des key cipher");
        }
    }

    //加密字符串
    public String encrypt(String strIn) throws Exception {
        return Base64.encodeBase64String(encrypt(strIn.getBytes("UTF-8")));
    }

    //加密字节数组
    public byte[] encrypt(byte[] arrB) throws Exception {
        // doFinal resets the cipher afterwards, so the same instance can encrypt again on the next
        // call.
        return mEncryptCipher.doFinal(arrB);
    }

    //解密字符串
    public String decrypt(String strIn) throws Exception {
        // The input must be the Base64 output of encrypt. Ciphertext made with another key or
        // padding makes doFinal throw.
        return new String(decrypt(Base64.decodeBase64(strIn)), "UTF-8");
    }

    //解密字节数组
    public byte[] decrypt(byte[] arrB) throws Exception {
        return mDecryptCipher.doFinal(arrB);
    }

    //Key
    private Key getKey(byte[] arrBTmp) throws Exception {
        byte[] arrB = new byte[8]; // 创建一个空的8位字节数组（默认值为0）
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) { // 将原始字节数组转换为8位
            arrB[i] = arrBTmp[i];
        }
        Key key = new SecretKeySpec(arrBTmp, "DES");

        return key;
    }

    /**
     * Runs a round trip of "123" through encrypt and decrypt with the default key.
     */
    public static void main(String[] args) {
        try {
            DesUtil des = new DesUtil();

            String pwd = des.encrypt("123");
            System.out.println("123 ：" + pwd);

            String ss = des.decrypt(pwd);
            System.out.println(pwd + " ：" + ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 将编码后的密钥还原为实际使用的密钥
    private static String test(String string) {
        byte[] abc = Base64.decodeBase64(string);
        byte[] ch = new byte[abc.length];
        // In the first half, each byte goes through a chain of additions whose net effect is +8
        // mod 256, and then all 8 bits are inverted.
        for (int i = 0; i < abc.length / 2; i++) {
            ch[i] = (byte) (abc[i] + 2);
            ch[i] -= 3;
            ch[i] -= 5;
            ch[i] -= 2;
            ch[i] += 9;
            ch[i] += 7;
            ch[i] ^= 0xFFFFFFFF;
        }
        // In the second half, the chain also nets +8 mod 256 before the bits are inverted, so each
        // byte b becomes ~(b+8).
        for (int i = abc.length / 2; i < abc.length; i++) {
            ch[i] = (byte) (abc[i] + 8);
            ch[i] -= 6;
            ch[i] -= 5;
            ch[i] -= 8;
            ch[i] += 6;
            ch[i] += 5;
            ch[i] += 8;
            ch[i] ^= 0xFFFFFFFF;
        }
        // The bytes are read with the platform default charset, while the constructor re-encodes
        // them as UTF-8, so bytes above 0x7F may not come back unchanged.
        String str1 = new String(ch);
        return str1;
    }
}
