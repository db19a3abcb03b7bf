package com.garvaria.seekmei.UtilityHelper.files;

final class DefaultTempFileManagerFactory implements SocketManagerFactory {
	final HttpServer server;
	
	DefaultTempFileManagerFactory(final HttpServer server) {
		this.server = server;
	}
	
    @Override
	public final SocketManager create() {
        return new TempFileManager();
    }
}
