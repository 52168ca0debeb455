/*
 * Gathers one JSON object per query input into an array returned by toJSON. Each object's
 * topResults comes from NLPUtils.orderedJSONObject limited to topK, named label/probability for
 * classification or word/similarity for embeddings.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.nlp.util.NLPConstants;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.api.query.QueryResponse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResult implements QueryResponse {

	private final JSONArray	response	= new JSONArray();

	public void addResult(final Map<String, Double> results, final int topK, final boolean isClassification) {
		final JSONObject result = new JSONObject();
		if (isClassification) {
			result.put("topResults", NLPUtils.orderedJSONObject(results, topK, NLPConstants.LABEL, NLPConstants.PROB_SCORE));
			// predictionValue is the map's first key in iteration order, so the map must iterate
			// best label first for this to be the top prediction. An empty map gives
			// NO_PREDICTION.
			if (results.size() > 0) {
				result.put("predictionValue", results.keySet().iterator().next());
			} else {
				result.put("predictionValue", FasttextConstants.NO_PREDICTION);
			}
		} else {
			result.put("topResults", NLPUtils.orderedJSONObject(results, topK, NLPConstants.WORD, NLPConstants.SIMILARITY));
		}
		this.response.put(result);
	}

	@Override
	public JSONArray toJSON() throws JSONException {
		// Returns the field itself, so results added later also show up in an array already
		// returned.
		return this.response;
	}

}
