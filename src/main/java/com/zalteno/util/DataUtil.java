/*
 * Encrypts and decrypts strings with AES, using the SHA-256 digest of a key string as the key, and
 * carries the results as Base64. Two built-in key strings back the convenience methods; callers
 * may also pass their own. Encryption names AES/ECB/PKCS5Padding, while decryption requests the
 * provider default for "AES", so round trips work only where that default matches. Also converts
 * recursively between org.json trees and ValueObject maps, with Lists standing for arrays.
 */
package com.zalteno.util;

import android.util.Base64;

import com.zalteno.model.ValueObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {
	private static final String _encode_cipher = "AES/ECB/PKCS5Padding";
	private static final String _decode_database_cipher = "AES" ;
	/**
	 * Key string behind encode(String), decode(byte[]), dataEncrypt and dataDecode.
	 */
	private static final String _key = "YOUR_DATA_KEY" ;
	/**
	 * Key string for the console methods. Text encrypted under one key cannot be decrypted with
	 * the other.
	 */
	private static final String _console_key = "YOUR_CONSOLE_KEY" ;

	/**
	 * AES256加密
	 * **/
	private static byte[] aes256_encode(byte[] aData , String aKey) throws NoSuchAlgorithmException, UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(aKey.getBytes());

		byte[] keyBytes = md.digest();

		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

		Cipher cipher = Cipher.getInstance(_encode_cipher);
		cipher.init(Cipher.ENCRYPT_MODE, key);

		// PKCS5 padding rounds the length up to the next multiple of 16 and always adds at least
		// one byte: 20 bytes become 32, and 16 become 32.
		byte[] decode_data = cipher.doFinal(aData, 0, aData.length);
		return decode_data ;
	}
	
	
	/**
	 * AES256解密
	 * **/
	private static byte[] aes256_decode(byte[] aData , String aCipher , String aKey) throws NoSuchAlgorithmException, UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(aKey.getBytes("UTF-8"));
		
		byte[] key_data = md.digest();
		
		SecretKeySpec skey = new SecretKeySpec(key_data, "AES");
		
		Cipher  cipher = Cipher.getInstance(aCipher);
		
		cipher.init(Cipher.DECRYPT_MODE, skey);
		
		byte[] decode_data = cipher.doFinal(aData, 0, aData.length);
		
		
		return decode_data ;
	}

	/**
	 * 使用默认的方式处理
	 * **/
	public static String decode(byte[] aData ) throws Throwable {
		if( aData == null ) return null ;
		byte[] data_byte = Base64.decode(aData,Base64.DEFAULT);
		byte[] decode_data = aes256_decode(data_byte, _decode_database_cipher,_key) ;
		String result = new String(decode_data,"utf8");
		return result ;
	}
	/**
	 * 转换数据字符
	 * **/
	public static String decode(byte[] aData , String aKey){
		if( aData == null ) return null ;
		try {
			byte[] data_byte = Base64.decode(aData,Base64.DEFAULT);
			byte[] decode_data = aes256_decode(data_byte, _decode_database_cipher,aKey) ;
			String result = new String(decode_data,"utf8");
			return result ;
		}catch ( Exception e ){
			e.printStackTrace();
		}
		return null ;
	}
	
	/**
	 * UTF-8 bytes, AES under the data key, then Base64 with DEFAULT flags, which wrap long output
	 * and end it with a newline. A 20-byte string gives 32 cipher bytes and 44 Base64 characters
	 * plus that newline. Returns null for null input or on failure.
	 */
	public static byte[] encode(String aString  ){
		if( aString == null ) return null ;
		try {
			byte[] data_byte = aString.getBytes("utf8") ;
			byte[] encode_data = aes256_encode(data_byte, _key) ;
			encode_data = Base64.encode(encode_data,Base64.DEFAULT) ;
			return encode_data ;
		}catch ( Exception e ){
			e.printStackTrace();
		}
		return null ;
	}
	
	
	public static byte[] encode(String aString , String aKey ){
		if( aString == null ) return null ;
		try {
			byte[] data_byte = aString.getBytes("utf8") ;
			byte[] encode_data = aes256_encode(data_byte, aKey) ;
			encode_data = Base64.encode(encode_data,Base64.DEFAULT) ;
			return encode_data ;
		}catch ( Exception e ){
			e.printStackTrace();
		}
		return null ;
	}
	/**
	 * 对数据加密
	 * **/
	public static String dataEncrypt(String aString){
		// The Base64 output is ASCII, so decoding it with the default charset reproduces the text
		// exactly, trailing newline included.
		return new String(encode(aString, _key));
	}
	public static String dataDecode(String aString){
		return decode(aString.getBytes(),_key);
	}
	
	/**
	 * 使用控制台密钥进行加密
	 * **/
	public static String consoleDataEncrypt(String aString ){
		return new String(encode(aString, _console_key ));
	}
	public static String consoleDataDecrypt(String aString ){
		return decode( aString.getBytes(), _console_key );
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public static List convertJSONArrayToList( JSONArray aArr ) {
		List buffer = null;
		if( aArr == null ) return buffer ;
		buffer = new ArrayList() ;
		int len = aArr.length() ;
		Object o = null ;
		for ( int i = 0 ; i < len ; i ++ ) {
			try {
				o = aArr.get(i) ;
				if ( o instanceof JSONObject ) {
					o = DataUtil.convertJSONObjectToValueObject((JSONObject) o) ;
				}
				else if( o instanceof JSONArray ){
					o = convertJSONArrayToList((JSONArray) o) ;
				}
				if ( o != null ) buffer.add(o) ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return buffer ;
	}
	@SuppressWarnings({ "unchecked", "unused"})
	public static ValueObject convertJSONObjectToValueObject(JSONObject aJObj) {
		ValueObject buffer = null;
		if( aJObj == null ) return buffer ;
		buffer = new ValueObject() ;
		JSONArray names = aJObj.names() ;
		// names() 对空对象返回null
		int len = names == null ? 0 : names.length() ;
		Object o = null ;
		String name = null ;
		for ( int i = 0 ; i < len ; i ++ ) {
			try {
				name = names.getString(i) ;
				o = null ;
				if( !aJObj.isNull(name) ) {
					o = aJObj.get(name) ;
				}
				
				
				if ( o instanceof JSONObject ) {
					o = DataUtil.convertJSONObjectToValueObject((JSONObject) o) ;
				}
				else if( o instanceof JSONArray ){
					o = convertJSONArrayToList((JSONArray) o) ;
				}
				if ( o != null ) buffer.put(name, (Serializable) o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	}
	
	
	@SuppressWarnings("rawtypes")
	public static JSONArray convertValueArrayToJSONObject(List aArr ){
		JSONArray arr = null ;
		if ( aArr == null ) return arr ;
		arr = new JSONArray() ;
		JSONObject j_value = null ;
		JSONArray a_value = null ;
		for( Object obj : aArr ){
			if ( obj instanceof ValueObject ) {
				j_value = convertValueObjectToJSONObject((ValueObject) obj);
				if ( j_value != null ) arr.put(j_value);
			}
			else if(obj instanceof List){
				a_value = convertValueArrayToJSONObject((List) obj) ;
				if ( a_value != null ) arr.put(a_value);
			}else {
				arr.put(obj) ;
			}
		}
		return arr ;
	}
	/**
	 * Inverse of convertJSONObjectToValueObject, recursing the same way. A value that
	 * JSONObject.put rejects, such as a non-finite double, is printed and skipped, and the
	 * remaining keys are still copied.
	 */
	public static JSONObject convertValueObjectToJSONObject(ValueObject aObj) {
		JSONObject jobj = null ;
		if ( aObj == null) return jobj ;
		jobj = new JSONObject() ;
		Set<String> keys = aObj.keySet() ;
		Object obj = null ;
		JSONObject j_value = null ;
		JSONArray a_value = null ;
		for ( String key : keys ) {
			obj= aObj.get(key);
			try {
				if ( obj instanceof ValueObject ) {
					j_value = convertValueObjectToJSONObject((ValueObject) obj);
					if ( j_value != null ) jobj.put(key, j_value);
				}
				else if(obj instanceof List){
					a_value = convertValueArrayToJSONObject((List) obj) ;
					if ( a_value != null ) jobj.put(key, a_value);
				}else {
					jobj.put(key, obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jobj ;
	}
}
