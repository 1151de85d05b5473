/*
 * Serves the files under one folder to HTTP GET requests on the loopback interface. The
 * constructor binds the socket and starts a daemon accept loop, each accepted connection gets its
 * own thread running serve, and stopServer closes the socket to end that loop. serve reads only
 * the request line and answers either 200 with the file's bytes or an empty 404, then closes the
 * connection.
 */
package com.tornero.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * Serves the files of one folder over HTTP (GET) on a loopback port, one thread per connection.
 */
public class HttpFileServer {
	protected final ServerSocket serverSocket;
	protected final Thread serverThread;
	private final File root;

	public HttpFileServer(int port, File root) throws IOException {
		this.root = root.getCanonicalFile();
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		serverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Once stopServer closes the socket, accept throws, the exception is swallowed,
				// and this check ends the loop.
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}).start();
					} catch (IOException e) {
						// closed by stopServer
					}
				}
			}
		}, "HttpFileServer");
		serverThread.setDaemon(true);
		serverThread.start();
	}

	public void stopServer() {
		try {
			serverSocket.close();
			serverThread.join(1000);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			StringBuilder line = new StringBuilder();
			int c;
			// Stops at the first newline, so the headers and any body are never read.
			while ((c = in.read()) != -1 && c != '\n') {
				line.append((char) c);
			}
			// For example, "GET /a%20b.png?x=1 HTTP/1.0" splits into three parts; the query is
			// dropped below and "/a b.png" is looked up under root.
			String[] request = line.toString().trim().split(" ");
			OutputStream out = socket.getOutputStream();
			File file = null;
			if (request.length >= 2 && request[0].equals("GET")) {
				String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
				file = new File(root, path).getCanonicalFile();
				// The added separator makes the root itself fail the test; paths that resolve
				// outside it through "..", folders and missing files all get the 404.
				if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
					file = null;
				}
			}
			if (file == null) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
			} else {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type)
						+ "\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes("UTF-8"));
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = fis.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				fis.close();
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
