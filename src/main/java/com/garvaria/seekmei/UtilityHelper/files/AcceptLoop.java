/*
 * Accepts connections in a loop. Each socket is registered with the server, given a 5-second read
 * timeout and handed with its input stream to a ConnectionHandler on the task executor. Accept
 * errors are ignored, and the loop exits once stop() has closed the server socket.
 */
package com.garvaria.seekmei.UtilityHelper.files;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public final class AcceptLoop implements Runnable {
	final HttpServer server;
	
	public AcceptLoop(final HttpServer server) {
		this.server = server;
	}
	
	@Override
	public final void run() {
        while (true) {
        	Socket socket = null;
        	InputStream inputStream = null;
        	
        	try {
	            socket = this.server.serverSocket.accept();
	            server.registerSocket(socket);
	            socket.setSoTimeout(5000);
	            inputStream = socket.getInputStream();
	            server.taskExecutor.execute(new ConnectionHandler(this, inputStream, socket));
        	} catch (IOException e) {
        	}
        	
            if(server.serverSocket.isClosed()) {
            	break;
            }
        }
    }
}
