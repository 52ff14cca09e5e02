package com.veltaria.mo.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密解密（DESede/CBC/PKCS5Padding，密文为Base64），用于碎屏险二维码中的设备信息。
 */
public class DES3 {

	// 密钥，24字节
	private final static String secretKey = "veltaria.mo.suiping.qr.k";
	// 向量，8字节
	private final static String iv = "01234567";
	// 加解密统一使用的编码方式
	private final static String encoding = "utf-8";

	/**
	 * 3DES加密
	 * 
	 * @param plainText 普通文本
	 * @return Base64密文
	 */
	public static String encode(String plainText) throws Exception {
		byte[] encryptData = getCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(encoding));
		return Base64.encodeToString(encryptData, Base64.NO_WRAP);
	}

	/**
	 * 3DES解密
	 * 
	 * @param encryptText Base64密文
	 * @return 普通文本
	 */
	public static String decode(String encryptText) throws Exception {
		byte[] decryptData = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.NO_WRAP));
		return new String(decryptData, encoding);
	}

	private static Cipher getCipher(int mode) throws Exception {
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes(encoding));
		Key deskey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(mode, deskey, new IvParameterSpec(iv.getBytes(encoding)));
		return cipher;
	}
}
