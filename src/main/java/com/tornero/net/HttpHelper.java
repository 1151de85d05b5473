/*
 * Wraps HTTP GET, POST and multipart upload calls, turning transport failures and non-200 statuses
 * into HttpStatusException. The public entry points catch that exception, print it, optionally
 * hand it to the shared static errorHandler as a Message with what 1, and return null instead. GET
 * goes through fetchStream on HttpURLConnection, installing a TLS socket factory built from
 * trustManagers before each HTTPS request. The POSTs use Apache HttpClient classes, and the
 * uploads hand-build a multipart body over HttpURLConnection. Text read by fetchStringNotify,
 * doPostBody, doPostParams and both upload methods loses its line breaks and has quoted "_id" keys
 * renamed through fixIdKey.
 */
package com.tornero.net;

import android.os.Handler;
import android.os.Message;

import com.tornero.base.AppTrustManager;
import com.solmevia.utility.Parameter;
import com.solmevia.utility.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class HttpHelper {
	/**
	 * Status codes compared by checkStatus and the request methods; HTTP_OK is the only value
	 * treated as success.
	 */
	public static final int HTTP_OK = 200;
	public static final int HTTP_NOT_MODIFIED = 304;
	public static final int HTTP_BAD_REQUEST = 400;
	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;
	public static final int HTTP_NOT_ACCEPTABLE = 406;
	public static final int HTTP_INTERNAL_ERROR = 500;
	public static final int HTTP_BAD_GATEWAY = 502;
	public static final int HTTP_UNAVAILABLE = 503;
	
	/**
	 * Socket read timeout of 30000 ms, applied only by postForm and doPostBody; fetchStream sets
	 * its own 10 s connect and 50 s read timeouts.
	 */
	public static final int TIMEOUT_MS = 30 * 1000;
	private static final String USER_AGENT= "Mozilla/5.0 (iPad; CPU OS 5_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9B176 Safari/7534.48.3";
	/**
	 * Fixed user-facing text used as the message for every wrapped transport failure and as the
	 * suffix of every status message.
	 */
	private static final String ERROR_MESSAGE = "网络不给力哦";

	/**
	 * Shared by all callers; the last setErrorHandler call wins, and while it is null errors are
	 * only printed.
	 */
	private static Handler errorHandler = null;
	
	/**
	 * Passed to SSLContext.init in configureSsl on every HTTPS fetch.
	 */
	static TrustManager[] trustManagers = new AppTrustManager[] { new AppTrustManager() };
	/**
	 * Delegates to the platform default verifier, looked up at each call, so a later change to
	 * that default takes effect here too.
	 */
	static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	//读取字节流并通知错误
	public static InputStream openStream(String url) {
		// Same as openStreamNotify with error notification switched on.
		return openStreamNotify(url, true);
	}
	//读取字节流
	public static InputStream openStreamNotify(String url, boolean notifyError) {
		InputStream stream = null;
		
		// A null result means either a failure (reported through errorHandler when notifyError is
		// true), an out-of-memory error in fetchStream or a response that broke off while read.
		try {
			stream = fetchStream(url);
			
			if (stream != null) {
				stream = StreamUtil.readAsStream(stream);
			}
		} catch(HttpStatusException e) {
			e.printStackTrace();
			
			if (notifyError) {
				// Only HTTP and transport failures reach the handler; an out-of-memory null is
				// returned silently.
				notifyError(e);
			}
		}
		
		return stream;
	}

	public static void setErrorHandler(Handler handler) {
		errorHandler = handler;
	}
	
	/**
	 * Posts the exception as msg.obj with what 1 to the errorHandler's thread; without a handler
	 * nothing is sent.
	 */
	private static void notifyError(HttpStatusException e) {
		if (errorHandler != null) {
			Message msg = new Message();
			msg.what = 1; 
			msg.obj = e;
			msg.setTarget(errorHandler);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Replaces the process-wide default HTTPS socket factory, so every HttpsURLConnection opened
	 * later in the process uses these trust managers. A failure is only printed and the previous
	 * default stays in place.
	 */
	private static void configureSsl() {
		try { 
			SSLContext ssl = SSLContext.getInstance("TLS"); 
			ssl.init(null, trustManagers, new SecureRandom()); 
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory()); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the raw body stream only for a 200 response; any other status goes to checkStatus,
	 * which throws for every non-200 code. Null comes back only after an OutOfMemoryError. The
	 * caller owns the returned stream, and the connection is never disconnected here.
	 */
	public static InputStream fetchStream(String urlString) throws HttpStatusException {
		InputStream stream = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn;
			// The protocol is lowercased first, so an "HTTPS" scheme also takes the TLS path.
			if (url.getProtocol().toLowerCase().equals("https")) {
				configureSsl();
				conn = (HttpsURLConnection) url.openConnection(); 

				((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			
			conn.setConnectTimeout(10 * 1000); //连接时间
			conn.setReadTimeout(50 * 1000); //传输时间
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("User-Agent", USER_AGENT);
			// getResponseCode sends the request and waits for the status line.
			if (conn.getResponseCode() == HTTP_OK) {
				stream = conn.getInputStream();
			} else {
				checkStatus(conn.getResponseCode());
			}
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (ClientProtocolException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (UnknownHostException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (SocketTimeoutException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (ConnectTimeoutException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (IOException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		}

		return stream;
	}
	
	/**
	 * Builds "<status>:<ERROR_MESSAGE>\n", for example "404:" plus the message plus a newline. The
	 * case grouping does not change the outcome: 200 returns normally and every other code throws
	 * with the code kept in the exception.
	 */
	private static void checkStatus(int status) throws HttpStatusException {
		String msg = describeStatus(status) + "\n";
		switch(status) {
		case HTTP_OK:
			break;
		case HTTP_NOT_MODIFIED: 
		case HTTP_BAD_REQUEST: 
		case HTTP_NOT_ACCEPTABLE: 
		case HTTP_NOT_FOUND:
			throw new HttpStatusException(msg, status);
		case HTTP_UNAUTHORIZED:
			throw new HttpStatusException(msg, status);
		case HTTP_FORBIDDEN:
			throw new HttpStatusException(msg, status);
		case HTTP_INTERNAL_ERROR: 
		case HTTP_BAD_GATEWAY: 
		case HTTP_UNAVAILABLE: 
		default:
			throw new HttpStatusException(msg, status);
		}
	}
	
	private static String describeStatus(int status) {
		return status + ":" + ERROR_MESSAGE;
	}
	
	/**
	 * The query is appended only when non-empty, so ("base", "x=1") becomes "base?x=1" while a
	 * null or empty query leaves the URL unchanged. Errors go through openStream and are notified,
	 * giving null. The body is decoded by readAll without fixIdKey, so an exception can only come
	 * from reading.
	 */
	public static String getWithQuery(String urlString, String queryString) throws Exception {
		String url = urlString;
		if (queryString != null && !queryString.equals("")) {
			url = url + "?" + queryString;
		}
		
		InputStream stream = openStream(url);
		String body = null;
		if (stream != null) {
			body = readAll(stream);
		}
		
		return body;
	}
	
	/**
	 * Uses commons-httpclient PostMethod. The three addParameter calls add name/value pairs to the
	 * request body rather than setting headers. A non-200 response returns null without throwing,
	 * and any failure is rethrown as HttpStatusException.
	 */
	public static String postForm(String url, List<Parameter> parameters) throws Exception {
		String body = null;
		
		HttpClient client = new HttpClient();
		PostMethod post = new PostMethod(url);
		post.addParameter("Connection", "Keep-Alive");
		post.addParameter("Charset", "UTF-8");
		post.addParameter("Content-Type", "application/x-www-form-urlencoded");	
			
		post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(TIMEOUT_MS));
		post.getParams().setContentCharset("UTF-8");
		// A null or empty list sends no parameter body, which also keeps toNameValuePairs from
		// being called with null.
		if (parameters != null && parameters.size() != 0) {
			post.setRequestBody(toNameValuePairs(parameters));
		}
		
		try {
			int response = client.executeMethod(post);
			if (response == HTTP_OK) {
				InputStream stream = post.getResponseBodyAsStream();
				body = readAll(stream);
			}
		} catch(Exception e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} finally {
			// Runs after readAll has consumed the response, so the body is fully read before the
			// connection is released.
			post.releaseConnection();
		}
		
		return body;
	}
	
	/**
	 * Copies the stream into memory in 1024-byte chunks and decodes it with the platform default
	 * charset. The stream is not closed here. An IOException is rethrown as a plain Exception with
	 * the same message and cause.
	 */
	public static String readAll(InputStream stream) throws Exception {
		String content = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte r[] = new byte[1024];
		int len;
		try {
			while ((len = stream.read(r)) != -1) {
				bos.write(r, 0, len);
			}
			
			byte b[] = bos.toByteArray();
			content = new String(b);
		} catch(IOException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			bos.close();
		}
		
		return content;
	}
	
	/**
	 * Maps each Parameter to a commons-httpclient NameValuePair in list order; a null list throws
	 * NullPointerException at size().
	 */
	public static NameValuePair[] toNameValuePairs(List<Parameter> parameters) {
		int len = parameters.size();
		NameValuePair[] pairs = new NameValuePair[len];
		
		for(int i = 0; i < len; i++) {
			Parameter parameter = parameters.get(i);
			pairs[i] = new NameValuePair(parameter.getName(), parameter.getValue());
		}
		
		return pairs;
	}
	
	public static String fetchString(String url) {
		// Same as fetchStringNotify with error notification switched on.
		return fetchStringNotify(url, true);
	}
	
	//读取字符串
	public static String fetchStringNotify(String url, boolean isNotify) {
		String result = null;
		
		try {
			InputStream stream = fetchStream(url);
			StringBuilder sb = new StringBuilder();
			if (stream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				String line = reader.readLine();
				
				while (line != null) {
					sb.append(fixIdKey(line));
					line = reader.readLine();
				}
				reader.close();
				result = sb.toString();
			}
		} catch(HttpStatusException e) {
			e.printStackTrace();
			
			if (isNotify) {
				notifyError(e);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Replaces every quoted "_id" with "id", so {"_id":5} becomes {"id":5}. A string value equal
	 * to "_id" is renamed too, because the match is plain text.
	 */
	public static String fixIdKey(String json) {
		return json.replace("\"_id\"", "\"id\"");
	}
	
	/**
	 * Returns null after any failure, notifying errorHandler only when isNotify is true.
	 */
	public static String postBody(String url, String content, boolean isNotify) {
		String result = null;
		
		try {
			result = doPostBody(url, content);
		} catch(HttpStatusException e) {
			e.printStackTrace();
			
			if (isNotify) {
				notifyError(e);
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a new DefaultHttpClient per call and sends content as a UTF-8 entity; a null content
	 * posts with no entity. The status code is not checked, so whatever body the server returns is
	 * read. A null entity or other runtime error is caught by the last clause and wrapped like the
	 * rest.
	 */
	private static String doPostBody(String url, String content) throws HttpStatusException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost http = new HttpPost(url);
		http.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(TIMEOUT_MS));
		try {
			if (content != null) {
				http.setEntity(new StringEntity(content, HTTP.UTF_8));
			}
			StringBuilder sb = new StringBuilder();
			
			HttpResponse response = client.execute(http);
			HttpEntity entity = response.getEntity();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
			String line = reader.readLine();
			
			while (line != null) {
				sb.append(fixIdKey(line));
				line = reader.readLine();
			}
			reader.close();
			// Closes this call's connection pool; the client is not kept for reuse.
			client.getConnectionManager().shutdown();
			
			return sb.toString();
		} catch (ClientProtocolException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (UnknownHostException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (SocketTimeoutException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (ConnectTimeoutException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (Exception e) {
			//http异常
			throw new HttpStatusException(ERROR_MESSAGE, e);
		}
	}
	
	public static String postParams(String url, List<org.apache.http.NameValuePair> params) {
		// Same as postParamsChecked with error notification switched on.
		return postParamsChecked(url, params, true);
	}
	
	public static String postParamsChecked(String url, List<org.apache.http.NameValuePair> params, boolean isNotify) {
		String result = null;
		
		try {
			result = doPostParams(url, params);
		} catch(HttpStatusException e) {
			e.printStackTrace();
			
			if (isNotify) {
				notifyError(e);
			}
		}
		
		return result;
	}
	
	/**
	 * Like doPostBody, but the body is the params list form-url-encoded as UTF-8, and no
	 * SO_TIMEOUT is set here.
	 */
	private static String doPostParams(String url, List<org.apache.http.NameValuePair> params) throws HttpStatusException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost http = new HttpPost(url);
		
		try {
			http.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			StringBuilder sb = new StringBuilder();
			
			HttpResponse response = client.execute(http);
			HttpEntity entity = response.getEntity();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
			String line = reader.readLine();
			
			while (line != null) {
				sb.append(fixIdKey(line));
				line = reader.readLine();
			}
			reader.close();
			client.getConnectionManager().shutdown();
			
			return sb.toString();
		} catch (ClientProtocolException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (UnknownHostException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (SocketTimeoutException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (ConnectTimeoutException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		} catch (Exception e) {
			//http异常
			throw new HttpStatusException(ERROR_MESSAGE, e);
		}
	}
	
	/**
	 * Reads the whole file into memory first; if that gives null, the method returns null without
	 * any notification. The part always uses field name "file", and a null contentType leaves
	 * FormFile's application/octet-stream default.
	 */
	public static String uploadFile(String url, String filename, String contentType, Map<String, String> params, boolean isNotify) {
		String result = null;
		
		byte[] bytes = readFileBytes(filename);
		if (bytes != null) {
			FormFile[] files = new FormFile[1];
			files[0] = new FormFile(filename, bytes, "file", contentType);
			
			try {
				result = doUpload(url, params, files);
			} catch(HttpStatusException e) {
				e.printStackTrace();
				
				if (isNotify) {
					notifyError(e);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same flow as uploadFile for a single file, with progress values posted to progressHandler,
	 * which may be null.
	 */
	public static String uploadFileWithProgress(String url, String filename, String contentType, Map<String, String> params, Handler progressHandler, boolean isNotify) {
		String result = null;
		
		byte[] bytes = readFileBytes(filename);
		if (bytes != null) {
			FormFile file = new FormFile(filename, bytes, "file", contentType);
			
			try {
				result = doUploadWithProgress(url, params, file, progressHandler);
			} catch(HttpStatusException e) {
				e.printStackTrace();
				
				if (isNotify) {
					notifyError(e);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Sizes the array from available() and fills it with a single read. Null comes back only when
	 * the file cannot be opened; if the read fails after allocation, the allocated array is still
	 * returned.
	 */
	private static byte[] readFileBytes(String filename) {
		byte[] bytes = null;
		FileInputStream fis;
		
		try {
			fis = new FileInputStream(filename);
			bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bytes;
	}
	
	/**
	 * Writes the body in this order: each file part (delimiter, disposition, content type, file
	 * bytes re-read from disk by path, CRLF), then each params entry as its own part, then the
	 * closing delimiter. params must be non-null because its entries are iterated unconditionally.
	 * A non-200 status becomes an IOException, which the catch turns into HttpStatusException with
	 * status -1, so the code is not kept.
	 */
	private static String doUpload(String url, Map<String, String> params, FormFile[] files) throws HttpStatusException {
		try {
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml,video/3gpp,image/png, image/jpeg, image/jpg, image/pjpeg, ");
			conn.setRequestProperty("Accept-Language", "zh-cn");
			conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + FORM_BOUNDARY);
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
			conn.setRequestProperty("Connection", "Keep-Alive");
	
			StringBuilder sb = new StringBuilder();
			//当文件不为空，把文件包装并且上传
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			// A null or empty array skips the file parts entirely and sends only the params.
			if(files != null && files.length > 0) {
				long sum = 0;
				for (FormFile file : files) {
					String fieldName = file.getFieldName();
					String fileName = file.getFileName();
					String disposition = "Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fileName + "\"\r\n";
					String type = "Content-Type: " + file.getContentType() + "\r\n\r\n";
					String partHeader = FILE_DISPOSITION + disposition + type;
					outStream.write(partHeader.getBytes());
					
					FileInputStream fis = new FileInputStream(new File(file.getFileName()));
					// Copies the file in chunks of at most 1024 bytes, each sized by available(),
					// until a read returns 0 or -1.
					int min = Math.min(fis.available(), 1024);
					byte[] buffer = new byte[min];
					int len = fis.read(buffer, 0, buffer.length);
					while (len > 0) {
						outStream.write(buffer, 0, min);
						sum += min;
						min = Math.min(fis.available(), 1024);
						len = fis.read(buffer, 0, min);
					}
					fis.close();
					outStream.write(LINEND.getBytes());
				}
			}
			
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("--");
				sb.append(FORM_BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			
			outStream.write(sb.toString().getBytes());
			// Closing delimiter: "--", the boundary, "--", then CRLF.
			String end = PREFIX + FORM_BOUNDARY + PREFIX + LINEND;
			outStream.write(end.getBytes());
			
			outStream.flush();
	
			int response = conn.getResponseCode();
			//HTTP RESPONSE 200为请求成功
			if(response != HTTP_OK) {
				outStream.close();
				conn.disconnect();
				throw new IOException("请求url失败");
			}
			
			InputStream stream = conn.getInputStream();
			StringBuilder content = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line = reader.readLine();
			
			while (line != null) {
				content.append(fixIdKey(line));
				line = reader.readLine();
			}
		
			outStream.close();
			conn.disconnect();
			
			return content.toString();
		} catch (IOException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		}
	}
	
	/**
	 * Static initializers run when the class loads, before any method can run, so the upload
	 * methods above can use these fields. FORM_BOUNDARY must not occur inside any part's content,
	 * or the server will split the body there.
	 */
	private static String BOUNDARY = "-----------------------------"; //数据分隔线
	private static String FORM_BOUNDARY = BOUNDARY + "7db03b1f01c4";
	private static final String FILE_DISPOSITION = "--" + FORM_BOUNDARY + "\r\n";
	private static String PREFIX = "--";
	private static String LINEND = "\r\n";
	/**
	 * Only doUploadWithProgress uses this constant; doUpload writes the same text as a literal.
	 */
	private static String MULTIPART_FORM_DATA = "multipart/form-data";
	
	/**
	 * Sends one file part plus params. It precomputes the exact body length for
	 * setFixedLengthStreamingMode and uses that length as the progress denominator. The writes
	 * must stay in the same order and encodings as the five terms of total (file headers, file
	 * bytes, CRLF, param parts, end); otherwise the declared length no longer matches the bytes
	 * sent. Data is read from the path, while its length comes from file.getData().
	 */
	private static String doUploadWithProgress(String url, Map<String, String> params, FormFile file, Handler progressHandler) throws HttpStatusException {
		try {
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml,video/3gpp,image/png, image/jpeg, image/jpg, image/pjpeg, ");
			conn.setRequestProperty("Accept-Language", "zh-cn");
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + FORM_BOUNDARY);
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
			conn.setRequestProperty("Connection", "Keep-Alive");
	
			StringBuilder sb = new StringBuilder();
			//当文件不为空，把文件包装并且上传
			StringBuilder fileHeaders = new StringBuilder();
			fileHeaders.append(PREFIX);
			fileHeaders.append(FORM_BOUNDARY);
			fileHeaders.append(LINEND);
			String fileDisposition = "Content-Disposition: form-data; name=\"" + file.getFieldName() + "\";filename=\"" + file.getFileName() + "\"\r\n";
			fileHeaders.append(fileDisposition);
			String contentType = "Content-Type: " + file.getContentType() + "\r\n\r\n";
			fileHeaders.append(contentType);
			
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("--");
				sb.append(FORM_BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			
			String end = PREFIX + FORM_BOUNDARY + PREFIX + LINEND;
			// Lengths come from getBytes() with the default charset, the same encoding the later
			// writes use.
			int total = fileHeaders.toString().getBytes().length + sb.toString().getBytes().length + end.getBytes().length + LINEND.getBytes().length + file.getData().length;

			conn.setFixedLengthStreamingMode(total);
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			
			long sum = 0;
			outStream.write(fileHeaders.toString().getBytes());
			FileInputStream fis = new FileInputStream(new File(file.getFileName()));
			// Copies the file in chunks of at most 5 KB, each sized by available().
			int min = Math.min(fis.available(), 1024 * 5);
			byte[] buffer = new byte[min];
			int len = fis.read(buffer, 0, buffer.length);
			
			// The handler receives 0 before any file bytes are written.
			if (progressHandler != null) {
				progressHandler.sendEmptyMessage(0);
			}
			while (len > 0) {
				outStream.write(buffer, 0, min);
				sum += min;
				// Since sum is a long, the multiplication is done in long. For example, 5120 bytes
				// sent of a 10240-byte total gives 100 * 5120 / 10240 = 50.
				int percent = (int) (100 * sum / total);
				if (progressHandler != null) {
					progressHandler.sendEmptyMessage(percent);
				}
				min = Math.min(fis.available(), 1024 * 5);
				len = fis.read(buffer, 0, min);
			}
			fis.close();
			outStream.write(LINEND.getBytes());
			outStream.write(sb.toString().getBytes());
			outStream.write(end.getBytes());
			
			outStream.flush();
			if (progressHandler != null) {
				// 100 is sent only after the whole body has been flushed, before the server's
				// status is read.
				progressHandler.sendEmptyMessage(100);
			}
			
			int response = conn.getResponseCode();
			//HTTP RESPONSE：200为请求成功
			if (response != HTTP_OK) {
				outStream.close();
				conn.disconnect();
				throw new IOException("请求url失败");
			}
			
			InputStream stream = conn.getInputStream();
			StringBuilder content = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line = reader.readLine();
			
			while (line != null) {
				content.append(fixIdKey(line));
				line = reader.readLine();
			}
		
			outStream.close();
			conn.disconnect();
			
			return content.toString();
		} catch (IOException e) {
			throw new HttpStatusException(ERROR_MESSAGE, e);
		}
	}
	
	/**
	 * Describes one multipart file part. When the constructor gets null, contentType keeps
	 * "application/octet-stream", but setContentType can still set null. The upload methods write
	 * bytes re-read from fileName, while doUploadWithProgress uses data only for its length.
	 */
	public static class FormFile {
		private byte[] data;
		private String fileName;
		private String fieldName;
		private String contentType = "application/octet-stream";
		
		public FormFile(String fileName, byte[] data, String fieldName, String contentType) {
			this.data = data;
			this.fileName = fileName;
			this.fieldName = fieldName;
			
			if (contentType != null) {
				this.contentType = contentType;
			}
		}
		
		public byte[] getData() {
			return data;
		}
		
		public void setData(byte[] data) {
			this.data = data;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		
		public String getFieldName() {
			return fieldName;
		}
		
		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}
		
		public String getContentType() {
			return contentType;
		}
		
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}
	}
}
