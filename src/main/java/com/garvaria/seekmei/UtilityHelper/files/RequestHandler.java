/*
 * Contract with two methods that each turn a JsonRequest into a JsonResponse.
 */
package com.garvaria.seekmei.UtilityHelper.files;

public interface RequestHandler {
	JsonResponse onRequest(JsonRequest request);
	JsonResponse onRequestNotFound(JsonRequest request);
}
