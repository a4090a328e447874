/*
 * Turns strings or bytes into Base64 text of AES ciphertext and back, under one of three fixed key
 * strings picked by a mode code from CPSServiceMode. Each entry method first maps the mode to a
 * key, then runs doAES and the Base64 helpers in opposite orders: encrypt does AES and then
 * encodes, and decrypt decodes and then does AES. No state is shared between calls. Failures are
 * printed and turned into a null result, and so is a mode outside the three known codes.
 */
package com.zalteno.lib;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class CPSEncrypt {
	// Implement Base64 + AES256
	private static final String DATABASE_KEY  = "<DATABASE_KEY>";
	private static final String CONSOLE_KEY   = "<CONSOLE_KEY>";
	private static final String DATA_KEY      = "<DATA_KEY>";

	/**
	 * The mode codes are copied from CPSServiceMode, so the if-chains below compare against the
	 * same values that callers pass.
	 */
	private static final int DATABASE_MODE   = CPSServiceMode.DATABASE_MODE;
	private static final int CONSOLE_MODE    = CPSServiceMode.CONSOLE_MODE;
	private static final int DATA_MODE       = CPSServiceMode.DATA_MODE;

	/** (String) encrypt function
	* @param	Data		: Encryt Data
	* 		  	Mode		: Encryt Mode
	* 			(CONSOLE, DATABASE, DATA)
	* 
	*/
	protected static String encrypt(String aData, int aMode){
		String encoded_data = null;
		String key = null;
		
		// Any mode other than these three codes leaves key null, so the try block is skipped and
		// null is returned without an exception.
		if (aMode == DATABASE_MODE){
			key = DATABASE_KEY;
		}else if(aMode == CONSOLE_MODE){
			key = CONSOLE_KEY;
		}else if(aMode == DATA_MODE){
			key = DATA_KEY;
		}
		
		try {
			if(key != null){
				// Text becomes UTF-8 bytes before AES. PKCS5 padding rounds up to whole 16-byte
				// blocks, so 10 input bytes give 16 cipher bytes, and exactly 16 give 32.
				byte[] includeBytes = doAES(key, toByte(aData), Cipher.ENCRYPT_MODE);
				{
					byte[] encoded_base64 = doEncodeBase64(includeBytes);
					// Base64 output is ASCII, so reading it as UTF-8 keeps the same characters.
					// For example, 16 cipher bytes become 24 Base64 characters, before any line
					// breaks the DEFAULT flag adds.
					encoded_data = new String(encoded_base64, "utf8");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			encoded_data = null;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			encoded_data = null;
		}
		
		return encoded_data;
	}
	
	/** (String) decrypt function
	* @param	Data		: Decryt Data
	* 		  	Mode		: Decryt Mode
	*    		(CONSOLE, DATABASE, DATA)
	*/
	protected static String decrypt(String aData, int aMode){
		String decoded_data = null;
		String key = null;

		if (aMode == DATABASE_MODE){
			key = DATABASE_KEY;
		}else if(aMode == CONSOLE_MODE){
			key = CONSOLE_KEY;
		}else if(aMode == DATA_MODE){
			key = DATA_KEY;
		}
		
		try {
			if(key != null){
				// The input text is Base64, so it is taken as UTF-8 bytes and decoded back to raw
				// ciphertext before AES.
				byte[] target = toByte(aData);
				byte[] base64decoded = doDecodeBase64(target);
				{
					byte[] includeBytes = doAES(key, base64decoded, Cipher.DECRYPT_MODE);
					decoded_data = new String(includeBytes, "utf8");
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			decoded_data = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			decoded_data = null;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			decoded_data = null;
		}
		
		return decoded_data;
	}
	
	
	/** (Byte) decrypt function
	* @param	Data		: Decryt Data
	* 		  	Mode		: Decryt Mode
	*    		(CONSOLE, DATABASE, DATA)
	*/
	protected static String decrypt(byte[] aData, int aMode){
		String decoded_data = null;
		String key = null;
		
		if (aMode == DATABASE_MODE){
			key = DATABASE_KEY;
		}else if(aMode == CONSOLE_MODE){
			key = CONSOLE_KEY;
		}else if(aMode == DATA_MODE){
			key = DATA_KEY;
		}
		
		try {
			if(key != null){
				// This works like the String overload but takes the Base64 bytes directly, as
				// CPSUtil.construct reads them from a resource.
				byte[] base64decoded = doDecodeBase64(aData);
				{
					byte[] includeBytes = doAES(key, base64decoded, Cipher.DECRYPT_MODE);
					decoded_data = new String(includeBytes, "utf8");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			decoded_data = null;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			decoded_data = null;
		}
		
		return decoded_data;
	}
	
	/** (Byte) encrypt function
	* @param	Data		: Encryt Data
	* 		  	Mode		: Encryt Mode
	*    		(CONSOLE, DATABASE, DATA)
	*/
	protected static String encrypt(byte[] aData, int aMode){
		String encoded_data = null;
		String key = null;

		if (aMode == DATABASE_MODE){
			key = DATABASE_KEY;
		}else if(aMode == CONSOLE_MODE){
			key = CONSOLE_KEY;
		}else if(aMode == DATA_MODE){
			key = DATA_KEY;
		}
		
		try {
			if(key != null){
				// Raw bytes are encrypted as given, with no charset step.
				byte[] encoded_aes = doAES(key, aData, Cipher.ENCRYPT_MODE);
				
				{
					byte[] encoded_base64 = doEncodeBase64(encoded_aes);
					encoded_data = new String(encoded_base64, "utf8");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			encoded_data = null;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			encoded_data = null;
		}
		
		return encoded_data;
	}
	
	
	
	/**
	 * UTF-8 keeps round trips exact, because decrypt rebuilds the string with the same charset.
	 */
	private static byte[] toByte(String aData) throws UnsupportedEncodingException{
		return aData.getBytes("UTF-8");
	}
	
	private static byte[] doDecodeBase64(byte[] aData){
		return Base64.decode(aData, Base64.DEFAULT);
	}
	
	private static byte[] doEncodeBase64(byte[] aData){
		return Base64.encode(aData, Base64.DEFAULT);
	}
	
	/**
	 * The AES key is derived on every call by hashing the key string with SHA-256, which gives 32
	 * bytes and so AES-256. The same string always yields the same key, so encrypt and decrypt
	 * under one mode pair up.
	 */
	private static byte[] doAES(String aKey, byte[] aData, int AESMode) throws GeneralSecurityException {
		byte[] key, data;
		MessageDigest m = MessageDigest.getInstance("SHA-256");
		m.update(aKey.getBytes());
		key = m.digest();
		
		SecretKeySpec keyBytes = new SecretKeySpec(key, "AES");
		// ECB with PKCS5 padding takes no IV, so init needs only the mode and key, and the output
		// holds just the padded blocks.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(AESMode, keyBytes);
		// doFinal handles the whole array in one pass, and in DECRYPT_MODE it also strips the
		// padding.
		data = cipher.doFinal(aData, 0, aData.length);
		
		return data;
	}
}
