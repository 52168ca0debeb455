/*
 * Checks how FasttextDataProcessor.prepareTrainingFiles turns input files into fastText training
 * files and what counts it reports. Each case gets its own model folder and input folder under one
 * temporary directory.
 */
package com.norvatia.ml.nlp.fasttext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FasttextDataProcessorTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void modelsDir() {
		// This is set before any case prepares data, and MLFiles reads the property on every call.
		System.setProperty(MLFiles.MODELS_DIR_PROPERTY, dir.resolve("models").toString());
	}

	@Test
	void refusesBadInput() throws Exception {
		final FasttextParameters multiLabel = new FasttextParameters(new JSONObject("{\"multiLabelClassification\":\"true\"}"));
		// The refused inputs are a .csv file, JSON lines without a category, lines that are not
		// JSON, a single-string category in multi-label mode, and a plain line under the word
		// embedding module.
		assertThrows(MLException.class, () -> prepare(write("a.csv", line("a")), new FasttextParameters()));
		assertThrows(MLException.class, () -> prepare(write("a.jsonl", "{\"subject\":\"s\",\"description\":\"d\"}"), new FasttextParameters()));
		assertThrows(MLException.class, () -> prepare(write("a.jsonl", "subject,description"), new FasttextParameters()));
		assertThrows(MLException.class, () -> prepare(write("a.jsonl", line("a")), multiLabel));
		assertThrows(MLException.class, () -> prepare(write("a.jsonl", "text"), new FasttextParameters(new JSONObject("{\"trainingModule\":\"WORD_EMBEDDING\"}"))));
	}

	@Test
	void splitsEveryLabelIntoTrainingAndCounts() throws Exception {
		final String rare = "{\"subject\":\"rare\",\"description\":\"once\",\"category\":\"b\"}";
		// Ten label-a lines, a blank line and one label-b line give 11 records: 10 go to training
		// and 1 to test, yet the rare label still appears in training.
		final JSONObject details = prepare(write("a.jsonl", (line("a") + "\n").repeat(10) + "\n" + rare), new FasttextParameters());
		assertEquals(10, details.getLong("noOfTrainingData"));
		assertEquals(1, details.getLong("noOfTestData"));
		assertEquals(2, details.getLong("noOfLabels"));
		final String train = Files.readString(Paths.get(details.getString(FasttextConstants.TRAIN_FILE)));
		// The subject comes before the description, lowercased and with "the" removed: "Invoice
		// payment" and "the refund" become "invoice payment refund".
		assertTrue(train.contains("__label__a invoice payment refund"));
		assertTrue(train.contains("__label__b rare"));
	}

	@Test
	void joinsMultipleLabels() throws Exception {
		final String labels = "{\"subject\":\"s\",\"description\":\"d\",\"category\":[\"a\",\"b\"]}";
		final JSONObject details = prepare(write("a.jsonl", labels), new FasttextParameters(new JSONObject("{\"multiLabelClassification\":\"true\"}")));
		// Multi-label mode reports no label count, and each array entry gets its own __label__
		// prefix ahead of the text.
		assertFalse(details.has("noOfLabels"));
		assertTrue(Files.readString(Paths.get(details.getString(FasttextConstants.TRAIN_FILE))).startsWith("__label__a __label__b s d"));
	}

	@Test
	void mergesTheFilesOfAZip() throws Exception {
		final Path zip = dir.resolve(UUID.randomUUID() + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			// The nested entry has no folder entry of its own and a .txt name, yet both files are
			// still read.
			for (final String name : new String[] { "one.jsonl", "inner/two.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write((line("a") + "\n").repeat(5).getBytes());
			}
		}
		final JSONObject details = prepare(zip.toString(), new FasttextParameters());
		assertEquals(1, details.getLong("noOfLabels"));
		// Two files of five lines each give 10 records, of which 9 go to training.
		assertEquals(9, details.getLong("noOfTrainingData"));
	}

	static JSONObject prepare(final String inputPath, final FasttextParameters params) throws MLException {
		// A fresh model id per call keeps each case's output folders apart.
		return FasttextDataProcessor.prepareTrainingFiles(inputPath, UUID.randomUUID().toString(), params);
	}

	static String line(final String category) {
		return "{\"subject\":\"Invoice payment\",\"description\":\"the refund\",\"category\":\"" + category + "\"}";
	}

	static String write(final String name, final String content) throws Exception {
		// A new temporary folder per call lets cases reuse a name such as a.jsonl.
		final Path path = Files.createTempDirectory(dir, "input").resolve(name);
		Files.writeString(path, content);
		return path.toString();
	}
}
