/*
 * Checks word similarity and phrase vectors against the vectors that Word2Vec.init() loads,
 * including unknown words and vectors of mismatched length.
 */
package com.norvatia.ml.nlp.word2vec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.exception.MLException;

import org.junit.jupiter.api.Test;

class Word2VecTest {

	@Test
	void comparesShippedWordsAndPhrases() throws MLException {
		Word2Vec.init();
		// Lookup ignores case, so "King" matches, and two distinct words score strictly between 0
		// and 1.
		final double similarity = Word2Vec.findWordSimilarity("King", "queen");
		assertTrue(similarity > 0 && similarity < 1);
		assertEquals(1.0, Word2Vec.findWordSimilarity("river", "river"), 1e-9);
		// An unknown word gives 0.0 instead of an exception.
		assertEquals(0.0, Word2Vec.findWordSimilarity("river", "unknownword"));

		final double[] king = Word2Vec.getVector("king");
		final double[] queen = Word2Vec.getVector("queen");
		// A phrase vector is the mean of its known words and is 100 values long; unknown words are
		// skipped rather than counted as zeros.
		final double[] phrase = Word2Vec.getVector("King unknownword queen");
		assertEquals(100, phrase.length);
		for (int i = 0; i < phrase.length; i++) {
			assertEquals((king[i] + queen[i]) / 2, phrase[i], 1e-9);
		}
		assertArrayEquals(king, Word2Vec.getVector("king unknownword"));
		// When no word in the phrase is known, the result is null.
		assertNull(Word2Vec.getVector("unknownword otherword"));
		assertThrows(MLException.class, () -> Word2Vec.findVectorSimilarity(new double[2], new double[3]));
	}
}
