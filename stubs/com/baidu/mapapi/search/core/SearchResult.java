// Stand-in for the Baidu map SDK's SearchResult: the base of search results, carrying whether the search failed and why.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		/** The search ran and found nothing for the query. */
		RESULT_NOT_FOUND,
		/** The search service could not be reached. */
		NETWORK_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
