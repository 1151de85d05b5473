/*
 * Keeps a single process-wide HTTP file server that serves the video directory on a fixed port.
 * `ensureStarted` creates it lazily, `isRunning` checks its socket and thread, and `stop` shuts it
 * down and clears the instance so that a later `ensureStarted` builds a new one.
 */
package com.tornero.service;

import com.tornero.base.AppConstants;

import java.io.File;
import java.io.IOException;

/**
 * 本地服务器
 */
public class LocalServer extends HttpFileServer {
	public static LocalServer instance = null;
	
	// 检测初始化
	public static void ensureStarted(){
		if (instance == null){
			try {
				instance = new LocalServer();
			} catch (IOException e) {
				// After a failed start the instance stays null, so the next `ensureStarted` tries
				// again.
				System.err.println( "Couldn't start server:\n" + e );
	            e.printStackTrace();
			}
		}
	}
	
	// 判断运行中
	public static boolean isRunning(){
		// Running means both the socket and the thread exist, the socket is open and the thread is
		// alive.
		return (instance != null) &&
				(instance.serverSocket != null) &&
				(instance.serverThread != null) &&
				(!instance.serverSocket.isClosed()) &&
				(instance.serverThread.isAlive());
	}
	
	// 停止服务器
	public static void stop(){
		if (instance != null) {
			instance.stopServer();
			instance = null;
		}
	}

	public LocalServer() throws IOException {
        super( 18888, new File(AppConstants.videoDir));
    }
}
