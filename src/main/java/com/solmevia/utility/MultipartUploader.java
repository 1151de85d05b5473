/*
 * Sends a multipart/form-data POST over HttpURLConnection that carries a local file and string
 * form fields. uploadFile and uploadFileText read the whole file into memory with readFileBytes
 * and wrap it as one FilePart named "file". postMultipart parses a 200 response as XML into a
 * ShareResult, and postMultipartText returns the response body as one string. Both post methods
 * write the file parts first, then the map's fields, then the closing delimiter, all framed by the
 * BOUNDARY that is also declared in the Content-Type header. Exceptions inside the post methods
 * are printed and answered with null.
 */
package com.solmevia.utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.tornero.xml.ShareResult;
import com.tornero.xml.ShareResultParser;

public class MultipartUploader {
    /**
     * Sends no request and returns null when readFileBytes returns null, which happens only if the
     * file cannot be opened. A null keyvalues also ends in null, because postMultipart calls
     * entrySet on it.
     */
    public static ShareResult uploadFile(String fileName, String contentType,
    		String targetURL, Map<String, String> keyvalues) {
        byte[] content = readFileBytes(fileName);
        if (content == null)
            return null;
        // The local path becomes the part's filename and contentType becomes its Content-Type; a
        // null contentType keeps application/octet-stream.
        FilePart file = new FilePart(fileName, content, "file", contentType);
        return postMultipart(targetURL, keyvalues, new FilePart[] { file });
    }

    /**
     * Follows the same steps as uploadFile, but returns the raw response text from
     * postMultipartText instead of a parsed ShareResult.
     */
    public static String uploadFileText(String fileName, String contentType, String targetURL, Map<String, String> keyvalues) {
        byte[] content = readFileBytes(fileName);
        if (content == null)
            return null;
        FilePart file = new FilePart(fileName, content, "file", contentType);
        return postMultipartText(targetURL, keyvalues, new FilePart[] { file });
    }

    /**
     * Returns null only when the file cannot be opened. An empty file gives a zero-length array,
     * and a read that throws after allocation still returns the allocated buffer, with the error
     * printed rather than passed on.
     */
    public static byte[] readFileBytes(String filename) {
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(filename);
            buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Describes one file part: the form field name, the filename written into the part header, the
     * raw bytes, and a content type that defaults to application/octet-stream.
     */
    public static class FilePart {
		private byte[] content;
        private String fileName;
        private String name;
        private String contentType = "application/octet-stream";

        /**
         * Keeps a reference to the caller's array without copying it, so changes the caller makes
         * to the array before sending show up in the upload.
         */
        public FilePart(String filename, byte[] content, String name, String contentType) {
            this.content = content;
            this.fileName = filename;
            this.name = name;
            if (contentType != null) {
                this.contentType = contentType;
            }
        }

		public byte[] getContent() {
            return content;
        }

		public void setContent(byte[] content) {
            this.content = content;
        }

		public String getFileName() {
            return fileName;
        }

		public void setFileName(String filename) {
            this.fileName = filename;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }
    }

	/**
	 * The files argument may be null or empty, but params must not be null. The result is non-null
	 * only for a 200 answer whose body parses.
	 */
	public static ShareResult postMultipart(String url, Map<String, String> params, FilePart[] files) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml,video/3gpp,image/png, image/jpeg, image/jpg, image/pjpeg, ");
            conn.setRequestProperty("Accept-Language", "zh-cn");
            // The body's delimiter lines are "--" plus this same BOUNDARY, so the value in this
            // header and the value in the body must stay identical.
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);
            conn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
            conn.setRequestProperty("Connection", "Keep-Alive");
            StringBuilder sb = new StringBuilder();
            // All request properties must be set before this call, because opening the output
            // stream connects, and HttpURLConnection rejects property changes after connecting.
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            if (files != null && files.length > 0) {
                for (FilePart file : files) {
                    // For name "file" and fileName "pic.png", the header is --BOUNDARY CRLF, then
                    // Content-Disposition: form-data; name="file";filename="pic.png" CRLF, then
                    // Content-Type: image/png CRLF CRLF, followed by the bytes and a trailing
                    // CRLF.
                    String contentDisp = "Content-Disposition: form-data; name=\"" + file.getName() + "\";filename=\""
                            + file.getFileName() + "\"\r\n";
                    String contentType = "Content-Type: " + file.getContentType() + "\r\n\r\n";
                    outputStream.write(("--" + BOUNDARY +"\r\n" + contentDisp + contentType).getBytes());
                    // The bytes are written unchanged. A part with null content throws here, and
                    // that exception becomes a null result.
                    outputStream.write(file.getContent(), 0, file.getContent().length);
                    outputStream.write("\r\n".getBytes());
                }
            }
            // Each field becomes a part with no filename or Content-Type. For example, "uid"→"42"
            // yields --BOUNDARY CRLF, Content-Disposition: form-data; name="uid" CRLF CRLF, 42
            // CRLF.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(NEWLINE);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + NEWLINE + NEWLINE);
                sb.append(entry.getValue());
                sb.append(NEWLINE);
            }
            // getBytes uses the platform default charset, so any non-ASCII keys and values are
            // encoded with it.
            outputStream.write(sb.toString().getBytes());
            // The closing delimiter is "--" + BOUNDARY + "--" + CRLF. Without it, the server
            // cannot find where the last part ends.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();// 定义最后数据分隔线
            outputStream.write(end_data);
            outputStream.flush();
            // Reading the response code completes the request. Only exactly 200 is parsed; any
            // other code, including other 2xx codes, falls through to the exception below.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                SAXParserFactory sFac = SAXParserFactory.newInstance();
                // The handler matches elements by local name, which only a namespace-aware parser
                // reports.
                sFac.setNamespaceAware(true);
                SAXParser sParser = sFac.newSAXParser();
                XMLReader xr = sParser.getXMLReader();
                // Resolve external entities to empty input instead of fetching them
                xr.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                // The handler builds the ShareResult while parse walks the stream, so getResult
                // is read only after parse returns.
                ShareResultParser handler = new ShareResultParser();
                xr.setContentHandler(handler);
                xr.parse(new InputSource(in));
                ShareResult response = handler.getResult();

                // The stream and connection are closed here and on any other answer than 200; a
                // failed parse leaves them to the platform.
                outputStream.close();
                conn.disconnect();
                return response;
            }
            outputStream.close();
            conn.disconnect();
            // This exception is caught by the handler just below, so the caller receives null and
            // the message is only printed.
            throw new RuntimeException("请求url失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Builds the same body as postMultipart, but closes the output stream before reading the
     * status and returns the body as text, or null on a non-200 answer or any exception.
     */
    public static String postMultipartText(String url, Map<String, String> params, FilePart[] files) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml,video/3gpp,image/png, image/jpeg, image/jpg, image/pjpeg, ");
            conn.setRequestProperty("Accept-Language", "zh-cn");
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);
            conn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
            conn.setRequestProperty("Connection", "Keep-Alive");
            StringBuilder sb = new StringBuilder();
            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
            if (files != null && files.length > 0) {
                for (FilePart file : files) {
                    String contentDisp = "Content-Disposition: form-data; name=\"" + file.getName() + "\";filename=\""
                            + file.getFileName() + "\"\r\n";
                    String contentType = "Content-Type: " + file.getContentType() + "\r\n\r\n";
                    outputStream.write(("--" + BOUNDARY +"\r\n" + contentDisp + contentType).getBytes());
                    outputStream.write(file.getContent(), 0, file.getContent().length);
                    outputStream.write("\r\n".getBytes());
                }
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(NEWLINE);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + NEWLINE + NEWLINE);
                sb.append(entry.getValue());
                sb.append(NEWLINE);
            }
            outputStream.write(sb.toString().getBytes());
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();// 定义最后数据分隔线
            outputStream.write(end_data);
            outputStream.flush();
            // The output stream is closed before the response code is read. The response is read
            // on its own after the request has been fully written.
            outputStream.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new RuntimeException("请求url失败");
            }
            InputStream in = conn.getInputStream();
            StringBuilder responseContent = new StringBuilder();
            // If the stream is null, execution skips this block and the method returns null.
            if (in != null) {
                // The reader decodes with the platform default charset, and readLine strips line
                // endings, so lines are joined with no separator: "a\nb" becomes "ab".
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                String tempStr = rd.readLine();
                while (tempStr != null) {
                    responseContent.append(tempStr);
                    tempStr = rd.readLine();
                }
                rd.close();
                conn.disconnect();
                return responseContent.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * LINEND and NEWLINE both hold CRLF, and PREFIX is the "--" that starts each delimiter.
     * BOUNDARY must not appear inside any file bytes or field value, because the receiver splits
     * the body on it.
     */
    private final static String LINEND = "\r\n";
	private final static String PREFIX = "--";
    private final static String BOUNDARY = "-----------------------------7db03b1f01c4";
    private final static String NEWLINE = "\r\n";
}
