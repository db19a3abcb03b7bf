/*
 * Upload counterpart of the download forwarders: it finds the uploader's ticket in
 * proxy.uploadRegistry by tag, adds the event JSON under "response" to the ticket's userData, and
 * sends the result to proxy.bridge.
 */
package com.garvaria.seekmei;

import com.garvaria.seekmei.UtilityHelper.upload.FileUploader;
import com.garvaria.seekmei.UtilityHelper.upload.RequestRegistry;
import com.garvaria.seekmei.UtilityHelper.upload.Ticket;
import com.garvaria.seekmei.UtilityHelper.upload.UploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class HttpResponseForwarder implements UploadCallback {
	
	final HttpRequestProxy proxy;

	HttpResponseForwarder(HttpRequestProxy proxy) {
		this.proxy = proxy;
	}
	
	@Override
	public final void onProgress(FileUploader uploader, byte progress,
			int errorCode, JSONObject jsonObject) {
		Ticket ticket;
		// Completion (progress 100 with no error) or any error removes the ticket, so later events
		// for that tag are dropped.
		if (errorCode == 0 && 100 <= progress || errorCode != 0) {
			ticket = proxy.uploadRegistry.take(uploader.tag);
		}
		else {
			RequestRegistry registry = proxy.uploadRegistry;
			// Mid-transfer events read the map under the registry lock and leave the ticket in
			// place.
			registry.lock.lock();
			ticket = registry.tickets.get(uploader.tag);
			registry.lock.unlock();
		}
		if (ticket != null) {
			JSONObject payload = null;
			if (ticket != null) {
				try {
					payload = (JSONObject)ticket.userData;
				}
				catch (Exception e) {}
			}
			if (payload == null) {
				payload = new JSONObject();
			}
			try {
				payload.put("response", jsonObject);
			} catch (JSONException e) {}
			if (proxy.bridge != null) {
				proxy.bridge.deliverUploadResponse(uploader, progress, errorCode, payload);
			}
		}
	}

}
