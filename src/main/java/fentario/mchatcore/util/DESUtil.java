/*
 * Encrypts a string with DES under a key built from the password bytes and writes the ciphertext
 * as uppercase hex, and decrypts by parsing that hex back into bytes. Both directions use the
 * "DES" transformation with the provider's default mode and padding, and the platform default
 * charset for string and byte conversion, so both sides need the same defaults. encryptTo is
 * private, so decryptTo is the only entry point outside this class. A missing algorithm yields an
 * empty string, while key, padding and block errors are thrown to the caller.
 */
package fentario.mchatcore.util;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * define a approach to DES way of encryption and decryption
 */
public class DESUtil {

	@SuppressLint("TrulyRandom")
	private static String  encryptTo(String  content, String password) throws InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		String para = "";
		StringBuilder builder = new StringBuilder();//使用stringbuilder是为了后面方便拼接字符串
		// 创建一个DESKeySpec对象，使用一个字节数组作为参数传入
		DESKeySpec desKeySpec = new DESKeySpec(password.getBytes());
		SecretKeyFactory secretKeyFactory;
		Cipher cipher;
		try {
			// 获取指定算法的SecretKeyFactory
			secretKeyFactory = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return  para;
		}

		cipher.init(Cipher.ENCRYPT_MODE,secretKeyFactory.generateSecret(desKeySpec));
		byte[] bs = cipher.doFinal(content.getBytes());

		// hex-encode, two digits per byte
		for (byte b : bs) {
			// Masking with 0xFF turns a signed byte into 0 to 255, e.g. -1 becomes 255 and then
			// "ff"; a single digit such as "a" for 10 is padded to "0a".
			String s = Integer.toHexString(b&0xFF);
			if(s.length()==1){
				builder.append("0");
				builder.append(s);
			}else{
				builder.append(s);
			}
		}
		para =  builder.toString();
		return para.toUpperCase();
	}


	public static String decryptTo(String  contentParam,String password) throws InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		String descont = "";
		byte[] bytes = null;
		//创建一个DESKeySpec对象，使用一个字节数组作为参数传入
		DESKeySpec desKeySpec = new DESKeySpec(password.getBytes());
		SecretKeyFactory secretKeyFactory;
		Cipher cipher;
		try {
			//获取指定算法的SecretKeyFactory
			secretKeyFactory = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return  descont;
		}

		cipher.init(Cipher.DECRYPT_MODE,secretKeyFactory.generateSecret(desKeySpec));
		// The input must have an even length, because each pair is parsed in base 16, e.g. "0A"
		// gives 10 and "FF" gives 255, which is cast to byte -1; an odd length makes the last
		// substring call throw.
		bytes = new byte[contentParam.length()/2];
		String hex = contentParam;
		for (int i = 0; i < hex.length(); i += 2) {
			bytes[i/2] = (byte) Integer.parseInt(hex.substring(i,i+2),16);
		}
		byte[] bs = cipher.doFinal(bytes);
		// The plain bytes are decoded with the platform default charset, which must match the
		// charset used when the text was encrypted.
		descont = new String(bs);
		return descont;
	}

}
