/*
 * Hashes a string with SHA-256 or SHA-512 and returns the digest as lowercase hex, or null when
 * the input is null or empty or the algorithm is unavailable.
 */
package com.dorbetia.publib.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {
	public String SHA256(String strText){
		return SHA(strText, "SHA-256");
	}

	public String SHA512(String strText){
		return SHA(strText, "SHA-512");
	}

	private String SHA(final String strText, final String strType){
		String strResult = null;
		if(null != strText && 0 < strText.length()){
			try{
				MessageDigest messageDigest = MessageDigest.getInstance(strType);
				// The bytes come from the platform default charset, so the digest of non-ASCII
				// text depends on that charset.
				messageDigest.update(strText.getBytes());
				final byte byteBuffer[] = messageDigest.digest();
				final StringBuffer strHexString = new StringBuffer();
				for(int i = 0; i < byteBuffer.length; ++i){
					// Masking with 0xff treats the byte as unsigned, and a single hex digit gets a
					// leading zero, so 0x0a becomes "0a" and the result is always two characters
					// per byte.
					final String hex = Integer.toHexString(0xff & byteBuffer[i]);
					if(hex.length() == 1) strHexString.append('0');
					strHexString.append(hex);
				}
				strResult = strHexString.toString();
			} catch(NoSuchAlgorithmException e){
				e.printStackTrace();
			}
		}
		return strResult;
	}
}
