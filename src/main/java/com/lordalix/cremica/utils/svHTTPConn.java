package com.lordalix.cremica.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class svHTTPConn {

	/**
	 * HTTP GET; returns the response body as UTF-8 text. A non-2xx status throws IOException.
	 */
	public static String connect(String pURL) throws IOException {
		HttpURLConnection lConnection = (HttpURLConnection) new URL(pURL).openConnection();
		lConnection.setRequestMethod("GET");
		lConnection.setConnectTimeout(30000);
		lConnection.setReadTimeout(30000);
		try {
			InputStream lInput = lConnection.getInputStream();
			ByteArrayOutputStream lBody = new ByteArrayOutputStream();
			byte[] lBuffer = new byte[4096];
			int lLength;
			while ((lLength = lInput.read(lBuffer)) != -1) {
				lBody.write(lBuffer, 0, lLength);
			}
			lInput.close();
			return lBody.toString("UTF-8");
		}
		finally {
			lConnection.disconnect();
		}
	}
}
