/*
 * Fetches the device's public IP address as the first line of the response from api.ipify.org,
 * over plain HTTP unless HTTPS is requested.
 */
package com.dorbetia.publib.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class Ipify{
	private Ipify(){
	}

	public static String getPublicIp() throws IOException{
		return getPublicIp(false);
	}

	public static String getPublicIp(boolean https){
		String res;
		try{
			URL ipify = https ? new URL("https://api.ipify.org") : new URL("http://api.ipify.org");
			URLConnection connection = ipify.openConnection();
			// Closed also when the read fails.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				res = in.readLine();
			}
		} catch(Exception e){
			res = "";
		}
		return res;
	}
}
