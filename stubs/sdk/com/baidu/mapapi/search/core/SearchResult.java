/*
 * Stand-in for the Baidu map SDK's SearchResult (com.baidu.mapapi.search.core.SearchResult): the
 * base of search answers; error is NO_ERROR when a place was found, RESULT_NOT_FOUND otherwise.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public final ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
