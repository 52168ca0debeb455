/*
 * Exercises NLPUtils text cleaning, word-vector file reading, result ordering, small text helpers
 * and OpenNLP dictionary loading, with input files written into a JUnit temporary folder. Missing
 * or malformed files are expected to fail as MLException.
 */
package com.norvatia.ml.nlp.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.util.Span;
import opennlp.tools.util.StringList;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NLPUtilsTest {

	@TempDir
	Path dir;

	@Test
	void cleansText() throws MLException {
		// The accent is stripped but case is kept, and the lone 5 survives while the phone number
		// and the email go, which leaves a trailing space.
		assertEquals("Cafe costs 5, call or write to ", NLPUtils.cleanText("Café costs $5, call 555 1234 or write to a@b.com"));
		// The email and the whole URL with its path are removed, and no doubled space is left
		// between words.
		assertEquals("write to or see today", NLPUtils.cleanText("write to a@b.com or see https://www.example.com/docs today"));
		assertEquals("cafe", NLPUtils.normalizeText("café"));
		assertEquals("a b c d", NLPUtils.removePunctuations("a,b.c!d"));
		// The capitalised "The" stays, while "the", "and", "are", "on" and "a" are removed.
		assertEquals("The cat dog mat", NLPUtils.removeStopWords("The cat and the dog are on a mat"));
	}

	@Test
	void readsWord2VecFiles() throws Exception {
		final Path file = Files.writeString(this.dir.resolve("vectors.vec"), "2 3\nking 1 2 3\nqueen 4 5\n");
		// With 1 as the last argument, the header line "2 3" is not read as a word, and the keys
		// keep file order.
		final Map<String, double[]> vectors = NLPUtils.readWord2VecFile(file.toString(), 3, 1);
		assertEquals(List.of("king", "queen"), new ArrayList<>(vectors.keySet()));
		// "queen" lists only two numbers, so its third slot stays 0.
		assertArrayEquals(new double[] { 4, 5, 0 }, vectors.get("queen"));
		// A file that does not exist is reported as BAD_REQUEST.
		assertEquals(StatusCode.BAD_REQUEST,
				assertThrows(MLException.class, () -> NLPUtils.readWord2VecFile(this.dir.resolve("none").toString(), 3, 0)).getStatusCode());
	}

	@Test
	void ordersResults() {
		final Map<String, Double> sorted = NLPUtils.sortByValue(Map.of("a", 1d, "b", 3d, "c", 2d));
		// Entries come out with the highest value first: b=3, c=2, a=1.
		assertEquals(List.of("b", "c", "a"), new ArrayList<>(sorted.keySet()));
		// A limit of 2 keeps b and c, each as an object under the given key names.
		final JSONArray top = NLPUtils.orderedJSONObject(sorted, 2, "word", "similarity");
		assertEquals(2, top.length());
		assertEquals("c", top.getJSONObject(1).getString("word"));
		assertEquals(3d, top.getJSONObject(0).getDouble("similarity"));
		assertEquals(3, NLPUtils.orderedJSONObject(sorted, 0, "word", "similarity").length());
	}

	@Test
	void textHelpers() throws Exception {
		// Text inside round or square brackets is returned in order of appearance.
		assertEquals(List.of("WHO", "UN"), NLPUtils.getAbbr("World Health Organization (WHO) and [UN] agree"));
		// The second "a" gets span 4 to 5, not 0 to 1, so each token is searched for after the
		// previous match.
		assertEquals(List.of(new Span(0, 1), new Span(2, 3), new Span(4, 5)),
				new ArrayList<>(NLPUtils.getTokenWithSpans(new String[] { "a", "b", "a" }, "a b a").values()));
		final Path file = Files.writeString(this.dir.resolve("names.txt"), " Foo\nfoo\nBar\n");
		// Lines are trimmed and lower-cased, so Foo and foo collapse into one entry, kept in first
		// position.
		assertEquals(List.of("foo", "bar"), new ArrayList<>(NLPUtils.getUniqLinesFromFile(file.toString())));
		assertTrue(NLPUtils.isValidString(" a "));
		assertFalse(NLPUtils.isValidString(" \t"));
		assertFalse(NLPUtils.isValidString(null));
	}

	@Test
	void loadsOpenNlpModels() throws Exception {
		final Dictionary dictionary = new Dictionary();
		dictionary.put(new StringList("new", "york"));
		final Path file = this.dir.resolve("dictionary.xml");
		try (OutputStream out = Files.newOutputStream(file)) {
			dictionary.serialize(out);
		}
		assertTrue(NLPUtils.loadDictionary(file.toString()).contains(new StringList("new", "york")));
		assertThrows(MLException.class, () -> NLPUtils.loadDictionary(this.dir.resolve("none.xml").toString()));
		assertThrows(MLException.class, () -> NLPUtils.loadNameFinderModel(this.dir.resolve("none.bin").toString()));
		// The parser's IOException on a file that is not a dictionary comes back as MLException too.
		assertThrows(MLException.class, () -> NLPUtils.loadDictionary(Files.writeString(this.dir.resolve("plain.txt"), "new york").toString()));
	}
}
