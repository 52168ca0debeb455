/*
 * Trains fastText models through the JFastText library, scores them on a held-out file, classifies
 * JSON queries, and finds the nearest words in a word-vector file. Training enters through
 * train(JSONObject, ...). It picks, by module, which output file to delete and whether a test file
 * is used, then calls the lower train. The lower train runs the fastText command, deletes that
 * file and computes accuracy with testModel. Classification loads the .bin model through
 * FT_MODEL_SUPPLIER and keeps it in a static cache keyed by model ID, bounded by the
 * "fasttext.cache.size" setting. The JSON train invalidates that cache entry, so the next query
 * loads the retrained model. Word-embedding queries read the .vec file on each call and score
 * every other word against the query word.
 */
package com.norvatia.ml.nlp.fasttext;

import com.github.jfasttext.JFastText;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTFileOutputs;
import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModules;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.nlp.word2vec.Word2Vec;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.FileUtils;
import com.norvatia.ml.wrapper.util.MathUtils;
import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import static com.norvatia.ml.nlp.fasttext.FasttextConstants.LABEL_PREPENDER;
import static com.norvatia.ml.nlp.fasttext.FasttextConstants.MODEL_FILE;
import static com.norvatia.ml.nlp.fasttext.FasttextConstants.TEST_FILE;
import static com.norvatia.ml.nlp.fasttext.FasttextConstants.TRAIN_FILE;
import static com.norvatia.ml.nlp.util.NLPConstants.NO_OF_LABELS;
import static com.norvatia.ml.nlp.util.NLPConstants.NO_OF_TEST_DATA;
import static com.norvatia.ml.nlp.util.NLPConstants.NO_OF_TRAINING_DATA;

public class Fasttext {

    private static final Logger LOGGER = Logger.getLogger(Fasttext.class.getName());

    /**
     * Cache of loaded models, keyed by model ID
     */
    private static Cache<String, JFastText> cache = CacheBuilder.newBuilder()
            .maximumSize(Configuration.getInteger("fasttext.cache.size", 5))
            .build();

    /**
     * Takes a model base path without an extension, the same base given to fastText as -output,
     * and appends ".bin" before loading. Each call builds a new JFastText and does not touch the
     * cache.
     */
    private static final Function<String, JFastText> FT_MODEL_SUPPLIER = (modelPath) -> {
        modelPath = modelPath + FTFileOutputs.BIN.getFormat();
        JFastText jft = new JFastText();
        jft.loadModel(modelPath);
        LOGGER.info("Loaded model from " + modelPath);
        return jft;
    };

    /**
     * Common training method for FT classification & word embeddings
     */
    public static JSONObject train(JSONObject fileDetails, FasttextParameters ftParams, String modelID) throws MLException {

        LOGGER.info(fileDetails.toString(4));
        LOGGER.info(ftParams.toJSON().toString(4));

        String trainFile = fileDetails.getString(TRAIN_FILE);
        String modelPath = fileDetails.getString(MODEL_FILE);

        FTModules ftModule = ftParams.getTrainingModule();
        FTFileOutputs fileToBeDeleted;
        String testFile;
        // Word embeddings keep the .vec file that runWordEmbeddings reads, delete the .bin, and
        // have no test file. Every other module keeps the .bin used for prediction and needs
        // TEST_FILE in fileDetails; getString throws JSONException if that key is missing.
        switch (ftModule) {
            case WORD_EMBEDDING:
                fileToBeDeleted = FTFileOutputs.BIN;
                testFile = null;
                break;
            default:
                // after the training, modelPath.vec file would be created -- delete that
                fileToBeDeleted = FTFileOutputs.VEC;
                testFile = fileDetails.getString(TEST_FILE);
                break;
        }

        // The response holds "Accuracy" only when a test file was passed, so it is empty for word
        // embeddings until the counts below are added.
        JSONObject response = train(ftModule.getModule(), trainFile, testFile, modelPath, ftParams, fileToBeDeleted);

        // Counts are copied only when data preparation recorded them; for multi-label data
        // NO_OF_LABELS is never set.
        if (fileDetails.has(NO_OF_LABELS)) {
            response.put(NO_OF_LABELS, fileDetails.getLong(NO_OF_LABELS));
        }
        if (fileDetails.has(NO_OF_TRAINING_DATA)) {
            response.put(NO_OF_TRAINING_DATA, fileDetails.getLong(NO_OF_TRAINING_DATA));
        }
        if (fileDetails.has(NO_OF_TEST_DATA)) {
            response.put(NO_OF_TEST_DATA, fileDetails.getLong(NO_OF_TEST_DATA));
        }

        // Runs only after training succeeded, so runClassifier reloads the new .bin instead of
        // serving the old model. If training throws, the cached entry stays.
        cache.invalidate(modelID);
        return response;
    }

    /**
     * Training methods for FT Core functionality
     *
     * @param testFilePath (can be null for training word embeddings)
     */
    public static JSONObject train(String moduleName, String trainFilePath, String testFilePath, String modelOutputPath, FasttextParameters ftParams, FTFileOutputs fileToBeDeleted) throws MLException {
        // Any exception from runCmd is wrapped in a RuntimeException, so it leaves this method
        // unchecked rather than as MLException.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                try {
                    JFastText jft = new JFastText();
                    // The first argument is the fastText subcommand, "supervised" or "skipgram",
                    // and fastText writes <output>.bin and <output>.vec. Only minCount, dim and
                    // epoch are passed; every other hyperparameter keeps the fastText default.
                    jft.runCmd(new String[]{moduleName,
                            "-input", trainFilePath,
                            "-output", modelOutputPath,
                            "-minCount", String.valueOf(ftParams.getMinCount()),
                            "-dim", String.valueOf(ftParams.getDimension()),
                            "-epoch", String.valueOf(ftParams.getEpoch())
                    });
                    return null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        LOGGER.info("Saved model at " + modelOutputPath);

        // A null value keeps both the .bin and the .vec files.
        if (fileToBeDeleted != null) {
            String fileNameToBeDeleted = (modelOutputPath + fileToBeDeleted.getFormat());
            FileUtils.deleteFile(fileNameToBeDeleted);
            LOGGER.info("Deleted " + fileNameToBeDeleted);
        }

        JSONObject response = new JSONObject();
        if (testFilePath != null) {
            // Scoring reloads the model that was just written to disk.
            double accuracy = testModel(testFilePath, modelOutputPath);
            response.put("Accuracy", accuracy);
        }
        return response;
    }

    /**
     * Validating the model and returning the accuracy percentage
     *
     * @param testFilePath path of test file
     * @param modelPath    path of the model
     * @return returns overall accuracy percentage
     * @throws MLException
     */
    public static double testModel(String testFilePath, String modelPath) throws MLException {
        // Loads the model from disk on every call and bypasses the cache.
        JFastText jft = FT_MODEL_SUPPLIER.apply(modelPath);

        int matched = 0;
        int tot = 0;
        try (BufferedReader fileReader = new BufferedReader(new FileReader(testFilePath))) {
            String line;
            while ((line = fileReader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    // Each test line is "<label token> <content>", and only the first
                    // whitespace-separated token is treated as the true label. For example,
                    // "__label__billing refund please" gives actual label "billing" and content
                    // "refund please". For multi-label lines, only the first label is compared.
                    String labelToken = line.split("\\s+")[0];
                    String actualLabel = processLabel(labelToken);
                    String content = line.substring(labelToken.length()).trim();

                    // Asks for the single top label, so the first key of the returned map is the
                    // prediction.
                    Map<String, Double> results = predict(jft, content);
                    if (results.size() > 0) {
                        String predictedLabel = results.keySet().iterator().next();
                        if (actualLabel.equals(predictedLabel)) {
                            matched++;
                        }
                    }
                    // A line with no prediction still counts toward the total, as a miss.
                    tot += 1;
                }
            }
            fileReader.close();
            // With no non-blank lines, 0/0 is NaN and the method returns 0. With 7 matches out of
            // 9 lines, the accuracy is 0.7777…, which becomes 77.77… before
            // MathUtils.twoDecimalFormat.
            double accuracy = (double) matched / tot;
            return Double.isNaN(accuracy) ? 0d : MathUtils.twoDecimalFormat((accuracy * 100));
        } catch (IOException e) {
            throw new MLException(e.getMessage(), e);
        }
    }


    /**
     * Classification request
     *
     * @param data      input queries
     * @param ftParams  fasttext parameters
     * @param modelPath path of the model
     * @param modelId   ID of the model
     * @return QueryResponse object
     * @throws MLException
     */
    public static QueryResponse runClassifier(SimpleTextData data, FasttextParameters ftParams, String modelPath, String modelId) throws MLException {

        JFastText jft = null;
        // intern() returns one canonical String per ID, so concurrent requests for the same model
        // load it only once. Requests for different IDs use different locks and do not block each
        // other.
        synchronized (modelId.intern()) {
            jft = cache.getIfPresent(modelId);
            if (jft == null) {
                // load the model to classifier
                jft = FT_MODEL_SUPPLIER.apply(modelPath);

                // put it in the cache
                cache.put(modelId, jft);
            }
        }

        QueryResult queryResult = new QueryResult();
        List<String> queries = data.getQueryList();
        try {
            // Every query must parse as a JSON object; one bad query aborts the whole batch with
            // MLException.
            for (String queryValue : queries) {
                JSONObject inputQuery = new JSONObject(queryValue);
                Map<String, Double> results = predict(jft, inputQuery, ftParams);
                queryResult.addResult(results, ftParams.getTopK(), true);
            }
        } catch (JSONException e) {
            throw new MLException("queryValues must be a JSONObject", null);
        }
        return queryResult;
    }

    /**
     * Utility method for predict
     *
     * @param jft        loaded model
     * @param inputQuery query in JSONObject
     * @param ftParams   Fasttext parameters
     * @return Map<String, Double> with predicted results, if exists
     * @throws MLException
     */
    public static Map<String, Double> predict(JFastText jft, JSONObject inputQuery, FasttextParameters ftParams) throws MLException {
        // FasttextUtil.processText builds the text using the model type and the cleaning flag,
        // then the top K labels are predicted.
        String content = FasttextUtil.processText(inputQuery, ftParams.getModelType(), ftParams.doCleanData());
        return predict(jft, content, ftParams.getTopK());
    }

    /**
     * Utility method for predict
     *
     * @param jft     loaded model
     * @param content value which needs to be predicted
     * @return Map<String, Double> with predicted results, if exists
     * @throws MLException
     */
    public static Map<String, Double> predict(JFastText jft, String content) throws MLException {
        return predict(jft, content, 1);
    }

    /**
     * Utility method for predict
     *
     * @param jft     loaded model
     * @param content value which needs to be predicted
     * @param topK    top k labels
     * @return Map<String, Double> with predicted results, if exists
     */
    public static Map<String, Double> predict(JFastText jft, String content, int topK) {
        // Content is lowercased before prediction for both queries and test lines.
        content = content.toLowerCase();
        List<JFastText.ProbLabel> prediction = jft.predictProba(content, topK);
        // LinkedHashMap keeps labels in the order predictProba returned them, and testModel takes
        // the first key as the prediction.
        Map<String, Double> results = new LinkedHashMap<>();
        for (JFastText.ProbLabel probLabel : prediction) {
            String label = processLabel(probLabel.label);
            // Converts the log probability into a percentage; for example, logProb -0.105 gives
            // exp ≈ 0.9003, which is 90.03 before formatting.
            double prob = MathUtils.twoDecimalFormat(Math.exp(probLabel.logProb) * 100);
            results.put(label, prob);
        }
        return results;
    }

    private static String processLabel(String label) {
        // replaceAll treats the prefix as a regex, but "__label__" has no special characters, so
        // it acts literally. Every occurrence is removed, so "__label__sales" becomes "sales".
        return label.replaceAll(LABEL_PREPENDER, "");
    }


    public static QueryResponse runWordEmbeddings(SimpleTextData data, FasttextParameters ftParams, String vecFilePath) throws MLException {

        // The whole .vec file is read again on every call; the dimension passed must match the
        // vectors in the file.
        Map<String, double[]> word2vec = NLPUtils.readWord2VecFile(vecFilePath, ftParams.getDimension(), 1);
        LOGGER.info("Loaded .vec file from " + vecFilePath);
        QueryResult queryResult = new QueryResult();
        List<String> queries = data.getQueryList();
        for (String queryValue : queries) {
            // Lowercased to match the training text, which prepareWordEmbeddingFiles lowercased.
            queryValue = queryValue.toLowerCase();
            Map<String, Double> similarityResults = findNeighbors(queryValue, word2vec, ftParams.getTopK());
            queryResult.addResult(similarityResults, ftParams.getTopK(), false);
        }
        return queryResult;
    }

    /**
     * Compares the word with every other vocabulary entry, which costs one similarity computation
     * per entry. A word missing from the vocabulary returns an empty map. The result order is
     * whatever NLPUtils.sortByValue produces.
     */
    private static Map<String, Double> findNeighbors(String word, Map<String, double[]> word2vec, int topK) throws MLException {
        Map<String, Double> similarity = new HashMap<>();
        if (word2vec.containsKey(word)) {
            double[] srcVector = word2vec.get(word);
            for (String key : word2vec.keySet()) {
                if (!key.equals(word)) {
                    double[] targetVector = word2vec.get(key);
                    double sim = Word2Vec.findVectorSimilarity(srcVector, targetVector);
                    similarity.put(key, sim);
                }
            }
            return NLPUtils.sortByValue(similarity);
        }
        return similarity;
    }
}
