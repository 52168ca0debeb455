/*
 * The result type that each algorithm's queryModel returns, serialised for callers.
 */
package com.norvatia.ml.wrapper.api.query;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The answer to a query, one JSON element per query string.
 */
public interface QueryResponse {
	JSONArray toJSON() throws JSONException;
}
