/*
 * Reads a text stream line by line into one string with the line breaks and blank lines dropped,
 * then returns it as an in-memory byte stream.
 */
package com.solmevia.utility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtil {

	/**
	 * 从响应流中读取响应
	 * 返回的字节流已经删除了所有换行符和空行.
	 * @param stream
	 * @return
	 */
	public static ByteArrayInputStream readAsStream(InputStream stream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader( stream ));
		StringBuffer sb = new StringBuffer();
		sb.setLength(0);
		String line;
		try {
			while ((line = reader.readLine()) != null)
			{
				// Lines are joined without separators, so "a", "", "b" becomes "ab". A line of
				// only spaces is kept, since only exactly empty lines are skipped. A read error
				// returns null.
				if(!line.equals("")){
					sb.append(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return toByteStream(sb.toString());
	}

	/**
	 * 转换字符串为输入流
	 * @param xml
	 * @return
	 */
	public static ByteArrayInputStream toByteStream(String xml) {
		// getBytes uses the platform default charset, as does the InputStreamReader above.
		return new ByteArrayInputStream(xml.getBytes());
	}
}
