/*
 * Gives the SHA-256 digest of a string as lower-case hex, two digits per byte (64 characters), or
 * "" for null input or when the algorithm is unavailable.
 */
package com.miletra.cimobile.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256HashCode {
	
	public static String hash(String aStr) {
		if(aStr == null) return "";
		
		StringBuilder hash = new StringBuilder();
		// Uses the platform default charset, so non-ASCII input may hash differently on other
		// devices.
		byte[] bt = aStr.getBytes();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(bt);
			byte[] hash_bytes = md.digest();
			hash.append(bytes2Hex(hash_bytes));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		
		return hash.toString();
	}
	
	public static String bytes2Hex(byte[] bts) {
		String des="";
		String tmp=null;
		for (int i=0;i<bts.length;i++){
			// Masking makes the byte unsigned, e.g. -1 gives "ff"; 10 gives "a", padded below to
			// "0a".
			tmp = (java.lang.Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length()==1){
				des+="0";
			}
			des+=tmp;
		}
		return des;
	}
}
