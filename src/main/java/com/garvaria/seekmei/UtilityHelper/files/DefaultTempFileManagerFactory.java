/*
 * Factory that ConnectionHandler calls once per connection; it returns a new
 * DefaultTempFileManager on every call, so connections do not share temp-file managers.
 */
package com.garvaria.seekmei.UtilityHelper.files;

final class DefaultTempFileManagerFactory implements TempFileManagerFactory {
	final HttpServer server;
	
	DefaultTempFileManagerFactory(final HttpServer server) {
		this.server = server;
	}
	
    @Override
	public final TempFileManager create() {
        return new DefaultTempFileManager();
    }
}
