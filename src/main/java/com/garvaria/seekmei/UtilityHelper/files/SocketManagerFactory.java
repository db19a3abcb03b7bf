package com.garvaria.seekmei.UtilityHelper.files;

/**
 * Makes one SocketManager per accepted connection.
 */
public interface SocketManagerFactory {
	SocketManager create();
}
