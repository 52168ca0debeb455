/*
 * Checks that FasttextParameters parses string values from JSON, fills in defaults and writes back
 * JSON that rebuilds to the same values, and how its validation failures are labelled.
 */
package com.norvatia.ml.nlp.fasttext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModelType;
import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModules;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class FasttextParametersTest {

	@Test
	void readsJsonStringValuesAndWritesThemBack() throws MLException {
		// Booleans ignore case ("TRUE") and "no" reads as false. Enum names are accepted in lower
		// case, and dimension, absent here, defaults to 100.
		final FasttextParameters params = new FasttextParameters(new JSONObject(
				"{\"topK\":\"4\",\"epoch\":\"7\",\"multiLabelClassification\":\"TRUE\",\"cleanData\":\"no\",\"trainingModule\":\"word_embedding\",\"modelType\":\"plain_text\",\"outputCol\":\"tag\"}"));
		assertEquals(4, params.getTopK());
		assertEquals(7, params.getEpoch());
		assertEquals(100, params.getDimension());
		assertTrue(params.isMultiLabelClassification());
		assertEquals(false, params.doCleanData());
		assertEquals(FTModules.WORD_EMBEDDING, params.getTrainingModule());
		assertEquals(FTModelType.PLAIN_TEXT, params.getModelType());
		// Going through toJSON and then the JSON constructor gives the same values again, and
		// booleans are written back in lower case.
		assertEquals(params.toJSON().toMap(), new FasttextParameters(params.toJSON()).toJSON().toMap());
		assertEquals("true", params.toJSON().getString("multiLabelClassification"));
	}

	@Test
	void refusesBadValues() {
		// Range failures (a zero topK, a negative minCount or a blank outputCol) carry
		// BAD_REQUEST.
		for (final String json : new String[] { "{\"topK\":\"0\"}", "{\"minCount\":\"-1\"}", "{\"outputCol\":\" \"}" }) {
			final MLException e = assertThrows(MLException.class, () -> new FasttextParameters(new JSONObject(json)));
			assertEquals(StatusCode.BAD_REQUEST, e.getStatusCode());
		}
		// The positional constructor validates the same way as the JSON one.
		assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class,
				() -> new FasttextParameters(3, 0, 100, 1, true, false, "category", FTModules.CLASSIFIER, FTModelType.SUPPORT_TICKET)).getStatusCode());
		// Unknown module or model type names fail too, but with no status code.
		assertNull(assertThrows(MLException.class, () -> new FasttextParameters(new JSONObject("{\"trainingModule\":\"cbow\"}"))).getStatusCode());
		assertNull(assertThrows(MLException.class, () -> new FasttextParameters(new JSONObject("{\"modelType\":\"email\"}"))).getStatusCode());
	}
}
