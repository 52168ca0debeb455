/*
 * Runs the whole path through real fastText models: two models are trained once into a shared
 * storage before all tests, and the tests then check training results, query answers, both update
 * types and the accuracy helper. All models and inputs live under one temporary directory, and the
 * file helper writes every input line ten times.
 */
package com.norvatia.ml.nlp.fasttext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.UpdateType;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.api.query.QueryParameters;
import com.norvatia.ml.wrapper.api.train.TrainerParameters;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trains and queries through FasttextTrainer and FasttextQuery, as a caller does.
 */
class FasttextTrainQueryTest {

	@TempDir
	static Path					dir;
	/**
	 * Shared by all tests, so updates and queries see the models trained before them.
	 */
	static Storage				storage;
	static ModelKey				classifier;
	static JSONObject			classifierResult;
	static ModelKey				embeddings;
	static JSONObject			embeddingsResult;
	/**
	 * Ticket JSON with a category, used both as training lines and as queries.
	 */
	static final String			BILLING		= ticket("invoice payment", "refund card charge invoice", "billing");
	static final String			LOGIN		= ticket("password account", "signin locked password reset", "login");
	static final String			SHIPPING	= ticket("package delivery", "courier tracking package late", "shipping");

	@BeforeAll
	static void train() throws Exception {
		// This must come before any training so that every model folder lands under the temporary
		// directory.
		System.setProperty(MLFiles.MODELS_DIR_PROPERTY, dir.resolve("models").toString());
		storage = new Storage(dir.resolve("storage").toString());
		classifier = new ModelKey("fasttext", "zuid");
		classifierResult = train(classifier, file("tickets.jsonl", BILLING, LOGIN), params("{\"topK\":\"2\",\"epoch\":\"50\"}"));
		embeddings = new ModelKey("fasttext", "zuid");
		final String line = "the river water flows past the old mill and the river bank holds water";
		// The corpus line is written ten times, then ten blank lines, then ten more copies: 30
		// lines, of which the 20 non-blank ones are counted.
		embeddingsResult = train(embeddings, file("corpus.txt", line, "", line),
				params("{\"trainingModule\":\"WORD_EMBEDDING\",\"dimension\":\"10\",\"minCount\":\"1\",\"topK\":\"3\"}"));
	}

	@Test
	void trainsAClassifier() {
		// Accuracy is reported on a 0 to 100 scale.
		assertEquals(100.0, classifierResult.getDouble("Accuracy"));
		// BILLING and LOGIN at ten lines each make 20 records: 18 for training and 2 for test.
		assertEquals(18, classifierResult.getLong("noOfTrainingData"));
		assertEquals(2, classifierResult.getLong("noOfTestData"));
		assertEquals(2, classifierResult.getLong("noOfLabels"));
		assertTrue(classifierResult.has("trainingTime"));
		// The classifier keeps only the .bin model file, while the embeddings model keeps only a
		// .vec file.
		assertTrue(new File(MLFiles.getModelModelFolderPath(classifier.getModelId()), "ft_supervised.bin").exists());
		assertFalse(new File(MLFiles.getModelModelFolderPath(classifier.getModelId()), "ft_supervised.vec").exists());
	}

	@Test
	void trainsWordEmbeddings() {
		assertEquals(20, embeddingsResult.getLong("noOfTrainingData"));
		assertTrue(new File(MLFiles.getModelModelFolderPath(embeddings.getModelId()), "ft_skipgram.vec").exists());
		assertFalse(new File(MLFiles.getModelModelFolderPath(embeddings.getModelId()), "ft_skipgram.bin").exists());
	}

	@Test
	void classifiesWithQueryTimeTopK() throws Exception {
		// A query-time topK of 1 overrides the 2 the model was trained with, so one result comes
		// back.
		final JSONArray response = query(classifier, params("{\"topK\":\"1\"}"), ticket("Password", "my account is locked", null),
				ticket("the", "and", null));
		final JSONObject first = response.getJSONObject(0);
		assertEquals("login", first.getString("predictionValue"));
		assertEquals(1, first.getJSONArray("topResults").length());
		assertEquals("login", first.getJSONArray("topResults").getJSONObject(0).getString("label"));
		// probScore is on a 0 to 100 scale.
		assertTrue(first.getJSONArray("topResults").getJSONObject(0).getDouble("probScore") > 50);
		// A ticket holding only "the" and "and" gets NO_PREDICTION instead of a label.
		assertEquals(FasttextConstants.NO_PREDICTION, response.getJSONObject(1).getString("predictionValue"));
	}

	@Test
	void refusesQueriesThatAreNotTickets() {
		assertThrows(MLException.class, () -> query(classifier, new FasttextParameters(), "not json"));
		// Plain text, and JSON lacking subject and description, both fail with MLException.
		assertThrows(MLException.class, () -> query(classifier, new FasttextParameters(), "{\"text\":\"invoice\"}"));
	}

	@Test
	void findsNearestWords() throws Exception {
		// The query word matches regardless of case and is not among its own neighbours, and the
		// neighbours come in falling similarity. An unknown word yields an empty list, not an
		// error.
		final JSONArray response = query(embeddings, params("{\"topK\":\"3\"}"), "River", "unknownword");
		final JSONArray neighbours = response.getJSONObject(0).getJSONArray("topResults");
		assertEquals(3, neighbours.length());
		for (int i = 0; i < neighbours.length(); i++) {
			assertNotEquals("river", neighbours.getJSONObject(i).getString("word"));
			if (i > 0) {
				assertTrue(neighbours.getJSONObject(i - 1).getDouble("similarity") >= neighbours.getJSONObject(i).getDouble("similarity"));
			}
		}
		assertTrue(response.getJSONObject(1).getJSONArray("topResults").isEmpty());
	}

	@Test
	void incrementalUpdateTrainsANewModelOnOldAndNewData() throws Exception {
		// update returns the new model's id, and its training count adds the old 18 to 9 of the
		// ten new SHIPPING lines.
		final JSONObject result = new FasttextTrainer().update(new TrainerParameters(new SimpleTextData(file("more.jsonl", SHIPPING)), classifier),
				params("{}"), UpdateType.INCREMENTAL, storage);
		final String newId = result.getString("modelId");
		assertNotEquals(classifier.getModelId(), newId);
		assertEquals(18 + 9, result.getLong("noOfTrainingData"));
		final JSONArray response = query(new ModelKey("fasttext", "zuid", newId), params("{}"), SHIPPING, LOGIN);
		assertEquals("shipping", response.getJSONObject(0).getString("predictionValue"));
		assertEquals("login", response.getJSONObject(1).getString("predictionValue"));
		// The original model still gives NO_PREDICTION for SHIPPING, which shows the incremental
		// update left it unchanged.
		assertEquals(FasttextConstants.NO_PREDICTION, query(classifier, params("{}"), SHIPPING).getJSONObject(0).getString("predictionValue"));
	}

	@Test
	void incrementalUpdateAbortsOnMissingModelOrOtherAlgorithm() throws Exception {
		final SimpleTextData data = new SimpleTextData(file("more.jsonl", SHIPPING));
		// The first key is a fresh id that the storage does not hold; the second is the
		// classifier's id under another algorithm name.
		for (final ModelKey key : List.of(new ModelKey("fasttext", "zuid"), new ModelKey("other", "zuid", classifier.getModelId()))) {
			assertThrows(MLException.class,
					() -> new FasttextTrainer().update(new TrainerParameters(data, key), params("{}"), UpdateType.INCREMENTAL, storage));
		}
	}

	@Test
	void inPlaceUpdateGoesOnAndServesTheNewModel() throws Exception {
		// The storage does not hold this model yet: the update logs that and trains it anyway.
		final ModelKey key = new ModelKey("fasttext", "zuid");
		final FasttextTrainer trainer = new FasttextTrainer();
		trainer.update(new TrainerParameters(new SimpleTextData(file("first.jsonl", BILLING, LOGIN)), key), params("{}"), UpdateType.IN_PLACE, storage);
		// After the first update the model predicts billing for the BILLING ticket.
		assertEquals("billing", query(key, params("{}"), SHIPPING, BILLING).getJSONObject(1).getString("predictionValue"));
		trainer.update(new TrainerParameters(new SimpleTextData(file("second.jsonl", SHIPPING)), key), params("{}"), UpdateType.IN_PLACE, storage);
		// After the second update, which has shipping data only, billing is still predicted, so
		// the in-place update kept the earlier data.
		final JSONArray response = query(key, params("{}"), SHIPPING, BILLING);
		assertEquals("shipping", response.getJSONObject(0).getString("predictionValue"));
		assertEquals("billing", response.getJSONObject(1).getString("predictionValue"));
	}

	@Test
	void testModelGivesAccuracyPercentage() throws Exception {
		// The path has no extension, as Fasttext.testModel takes it.
		final String modelPath = MLFiles.getModelModelFolderPath(classifier.getModelId()) + File.separator + "ft_supervised";
		// Ten correct billing lines plus ten billing-labelled lines with login words give 50.0,
		// and a file of blank lines gives 0.0 rather than failing.
		assertEquals(50.0, Fasttext.testModel(file("test.ft", "__label__billing invoice payment refund", "__label__billing password account"), modelPath));
		assertEquals(0.0, Fasttext.testModel(file("blank.ft", "", "  "), modelPath));
	}

	static JSONObject train(final ModelKey key, final String inputFile, final FasttextParameters params) throws MLException {
		return new FasttextTrainer().train(new TrainerParameters(new SimpleTextData(inputFile), key), params, storage);
	}

	static JSONArray query(final ModelKey key, final FasttextParameters params, final String... queries) throws MLException {
		return new FasttextQuery().query(new QueryParameters(new SimpleTextData(List.of(queries)), key), params, storage).toJSON();
	}

	static FasttextParameters params(final String json) throws MLException {
		return new FasttextParameters(new JSONObject(json));
	}

	static String ticket(final String subject, final String description, final String category) {
		// A null category makes put drop the key, so query tickets built with null carry no
		// category field.
		return new JSONObject().put("subject", subject).put("description", description).put("category", category).toString();
	}

	/**
	 * A file of the lines, each ten times over, so that every word passes minCount.
	 */
	static String file(final String name, final String... lines) throws Exception {
		final Path path = Files.createTempDirectory(dir, "input").resolve(name);
		final StringBuilder content = new StringBuilder();
		for (final String line : lines) {
			// Each line becomes ten lines joined by newlines plus a final newline, so lines "x"
			// and "y" give 20 lines: x ten times, then y.
			content.append(String.join("\n", Collections.nCopies(10, line))).append("\n");
		}
		Files.writeString(path, content);
		return path.toString();
	}
}
