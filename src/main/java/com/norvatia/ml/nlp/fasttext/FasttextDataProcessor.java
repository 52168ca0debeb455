/*
 * Turns uploaded input into fastText training files in a model's data folder and returns a JSON
 * object of paths and counts that Fasttext.train reads. For word embeddings, a .txt file is copied
 * line by line, trimmed and lowercased. For classification, each .txt or .jsonl record, possibly
 * from a zip, becomes a "__label__x" label and processed text grouped in FTData. Each label's
 * records are then shuffled and split about 80/20 into train and test files written as "label
 * content" lines. The model base path in the model folder is added last as MODEL_FILE.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.nlp.fasttext.FasttextConstants.FTModelType;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.FileUtils;
import com.norvatia.ml.wrapper.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.norvatia.ml.nlp.fasttext.FasttextConstants.LABEL_PREPENDER;
import static com.norvatia.ml.nlp.fasttext.FasttextConstants.MODEL_FILE;
import static com.norvatia.ml.nlp.fasttext.FasttextConstants.TEST_FILE;
import static com.norvatia.ml.nlp.fasttext.FasttextConstants.TRAIN_FILE;
import static com.norvatia.ml.nlp.util.NLPConstants.NO_OF_LABELS;
import static com.norvatia.ml.nlp.util.NLPConstants.NO_OF_TEST_DATA;
import static com.norvatia.ml.nlp.util.NLPConstants.NO_OF_TRAINING_DATA;

public class FasttextDataProcessor {

    private static final Logger LOGGER = Logger.getLogger(FasttextDataProcessor.class.getName());

    /**
     * The fraction of each label's records sent to training, applied per label in
     * persistClassificationData.
     */
    private static final float TRAIN_TEST_SPLIT = 0.80f;

    public static JSONObject prepareTrainingFiles(String inputPath, String modelID, FasttextParameters ftParams) throws MLException {
        JSONObject dataPreparationDetails;

        String dataDir = MLFiles.getModelDataFolderPath(modelID);
        // Both output writers open in append mode, so anything already in the data folder's files
        // is kept and included in the line counts.
        FileUtils.createDir(dataDir);
        LOGGER.info("created dir at " + dataDir);

        FasttextConstants.FTModules ftModule = ftParams.getTrainingModule();
        String trainFile = dataDir + File.separator + ftModule.getTrainFileName();

        switch (ftModule) {
            case WORD_EMBEDDING:
                dataPreparationDetails = prepareWordEmbeddingFiles(inputPath, trainFile);
                break;
            default:
                // Gathers every record grouped by label before anything is written, so the split
                // below can work per label.
                FTData inputFileContents = prepareClassificationFiles(inputPath, ftParams);
                String testFile = dataDir + File.separator + ftModule.getTestFileName();
                dataPreparationDetails = persistClassificationData(inputFileContents.getDatapoints(), trainFile, testFile, ftParams.isMultiLabelClassification());
                break;
        }

        String modelDir = MLFiles.getModelModelFolderPath(modelID);
        FileUtils.createDir(modelDir);
        LOGGER.info("created dir at " + modelDir);

        // The path has no extension; fastText adds .bin and .vec to it during training.
        String modelPath = modelDir + File.separator + ftModule.getModelName();
        dataPreparationDetails.put(MODEL_FILE, modelPath);

        return dataPreparationDetails;
    }

    private static JSONObject prepareWordEmbeddingFiles(String inputFilePath, String trainFile) throws MLException {
        JSONObject dataPreparationDetails = new JSONObject();
        dataPreparationDetails.put(TRAIN_FILE, trainFile);
        // Only a path ending in ".txt" is accepted; any other path throws MLException before
        // anything is written.
        if (inputFilePath.endsWith(".txt")) {
            try (
                    BufferedReader reader = new BufferedReader(new FileReader(inputFilePath));
                    FileWriter trainWriter = new FileWriter(trainFile, true);
            ) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines for which Utils.hasValue is false are skipped; every kept line is
                    // trimmed and lowercased.
                    if (Utils.hasValue(line)) {
                        line = line.trim().toLowerCase();
                        trainWriter.write(line + "\n");
                    }
                }
                // Closing here flushes the writer before countLines reads the file. The second
                // close by try-with-resources does nothing.
                reader.close();
                trainWriter.close();

                long trainDataCount = FileUtils.countLines(trainFile);
                LOGGER.info("Total no of lines" + trainDataCount);
                // The key is new, so accumulate just stores the count.
                dataPreparationDetails.accumulate(NO_OF_TRAINING_DATA, trainDataCount);
            } catch (IOException e) {
                throw new MLException(e.getMessage(), e);
            }
        } else {
            throw new MLException("Invalid file format for file " + inputFilePath + ". It must be .txt", null);
        }
        return dataPreparationDetails;
    }

    private static FTData prepareClassificationFiles(String inputPath, FasttextParameters ftParams) throws MLException {
        FTData allContents;
        // The check is only for the "zip" suffix. Every extracted file must itself be .txt or
        // .jsonl, or the whole call fails.
        if (inputPath.endsWith("zip")) {
            // unzip and prepare training data from each of the extracted files
            try {
                allContents = new FTData();
                // Extracted files go to a new temp directory, which the finally block deletes even
                // when a file fails to convert.
                String extractedFileDir = Files.createTempDirectory("ft_input_files").toString();
                try {
                    FileUtils.unzipFolder(inputPath, extractedFileDir);
                    LOGGER.info("Extracted files at " + extractedFileDir);
                    List<String> allFilePaths = FileUtils.getFileList(extractedFileDir);
                    for (String filePath : allFilePaths) {
                        FTData fileContents = jsonlToFT(filePath, ftParams);
                        // Records for the same label from different files are appended into one
                        // list.
                        allContents.mergeDatapoints(fileContents.getDatapoints());
                    }
                } finally {
                    FileUtils.deleteDirectory(extractedFileDir);
                    LOGGER.info("Deleted extracted files at " + extractedFileDir);
                }
            } catch (IOException e) {
                throw new MLException(e.getMessage(), e);
            }
        } else {
            allContents = jsonlToFT(inputPath, ftParams);
        }
        return allContents;
    }

    /**
     * Each non-blank line must be one JSON object containing outputCol, otherwise MLException is
     * thrown. A parse error anywhere, including a non-string single label, surfaces as "File
     * contents must be a JSONObject".
     */
    private static FTData jsonlToFT(String filePath, FasttextParameters ftParams) throws MLException {

        boolean isValidFile = (filePath.endsWith(".txt") || filePath.endsWith(".jsonl"));
        if (!isValidFile) {
            throw new MLException("Invalid file format for file " + filePath + ". It must be jsonl or txt", null);
        }

        boolean cleanData = ftParams.doCleanData();
        boolean isMultiLabel = ftParams.isMultiLabelClassification();
        String outputCol = ftParams.getOutputCol();
        FTModelType ftModelType = ftParams.getModelType();

        FTData ftData = new FTData();

        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (Utils.hasValue(line)) {
                    JSONObject data = new JSONObject(line);
                    String label;

                    if (!data.has(outputCol)) {
                        throw new MLException("couldn't able to find outputCol [" + outputCol + "] in training data", null);
                    }

                    String content = FasttextUtil.processText(data, ftModelType, cleanData);

                    // For multi-label data the label array is joined with spaces, so ["a","b"]
                    // becomes "__label__a __label__b". A missing or non-array value throws its own
                    // MLException, which does not reach the outer JSONException catch.
                    if (isMultiLabel) {
                        try {
                            JSONArray allLabels = data.getJSONArray(outputCol);
                            String multiLabels = "";
                            for (int i = 0; i < allLabels.length(); i++) {
                                String currLabel = LABEL_PREPENDER + allLabels.getString(i);
                                multiLabels += " " + currLabel;
                            }
                            label = multiLabels.trim();
                        } catch (JSONException e) {
                            throw new MLException("For multi-label classification, labels should be present in JSONArray", e);
                        }
                    } else {
                        label = LABEL_PREPENDER + data.getString(outputCol);
                    }
                    // Records are grouped by the full label string, so a multi-label combination
                    // such as "__label__a __label__b" forms a separate group from "__label__a".
                    ftData.addData(label, content);
                }
            }
        } catch (JSONException e) {
            throw new MLException("File contents must be a JSONObject", null);
        } catch (IOException e) {
            throw new MLException(e.getMessage(), e);
        }
        return ftData;
    }

    /**
     * The split is done per label group, so each group contributes to the training file.
     * NO_OF_LABELS counts groups and is set only for single-label data, where a group is exactly
     * one class.
     */
    private static JSONObject persistClassificationData(Map<String, List<String>> datapoints, String trainFile, String testFile, boolean isMultiLable) throws MLException {

        JSONObject dataPreparationDetails = new JSONObject();

        dataPreparationDetails.put(TRAIN_FILE, trainFile);
        dataPreparationDetails.put(TEST_FILE, testFile);

        try (FileWriter trainWriter = new FileWriter(trainFile, true);
             FileWriter testWriter = new FileWriter(testFile, true)) {
            // write it training & test file
            for (String label : datapoints.keySet()) {
                List<String> contents = datapoints.get(label);
                int totalCount = contents.size();
                // The cast truncates. With 10 records, trainCount is 8 and indices 0 to 8 go to
                // training, giving 9 train lines and 1 test line. With 1 record, index 0 goes to
                // training and nothing goes to test.
                int trainCount = (int) (totalCount * TRAIN_TEST_SPLIT);
                // Shuffles the list in place, so the split differs on each run.
                Collections.shuffle(contents);
                for (int i = 0; i < contents.size(); i++) {
                    if (i <= trainCount) {
                        trainWriter.write(label + " " + contents.get(i) + "\n");
                    } else {
                        testWriter.write(label + " " + contents.get(i) + "\n");
                    }
                }
            }
            // Closing here flushes both writers before the line counts are taken.
            trainWriter.close();
            testWriter.close();

            long trainDataCount = FileUtils.countLines(trainFile);
            long testDataCount = FileUtils.countLines(testFile);
            int labelCount = datapoints.keySet().size();

            LOGGER.info("Total training data count " + trainDataCount);
            LOGGER.info("Total test data count " + testDataCount);

            dataPreparationDetails.accumulate(NO_OF_TRAINING_DATA, trainDataCount);
            dataPreparationDetails.accumulate(NO_OF_TEST_DATA, testDataCount);

            if (!isMultiLable) {
                LOGGER.info("New class labels count " + labelCount);
                dataPreparationDetails.accumulate(NO_OF_LABELS, labelCount);
            }

        } catch (IOException e) {
            throw new MLException(e.getMessage(), e);
        }

        return dataPreparationDetails;
    }

    /**
     * Maps each label string to its processed texts. The LinkedHashMap keeps labels in first-seen
     * order, so the output files list label groups in that order.
     */
    private static class FTData {

        private final Map<String, List<String>> datapoints;

        public FTData() {
            this.datapoints = new LinkedHashMap<>();
        }

        public void addData(String label, String content) throws MLException {
            // A new label gets a fresh list, which put stores; an existing label's list is
            // appended to and put back.
            List<String> contents = datapoints.getOrDefault(label, new ArrayList<>());
            contents.add(content);
            datapoints.put(label, contents);
        }

        /**
         * Appends the incoming list into the existing one in place and keeps the existing one;
         * Map.merge calls it only when the key is already present.
         */
        private static final BiFunction<List<String>, List<String>, List<String>> MERGE_LIST = (a, b) -> {
            a.addAll(b);
            return a;
        };

        public void mergeDatapoints(Map<String, List<String>> newDatapoints) {
            for (String key : newDatapoints.keySet()) {
                // For a key not yet present, merge stores the incoming list itself, and later
                // merges for that key append into it.
                this.datapoints.merge(key, newDatapoints.get(key), MERGE_LIST);
            }
        }

        public Map<String, List<String>> getDatapoints() {
            // Returns the live map. persistClassificationData shuffles these lists in place.
            return datapoints;
        }

    }

}
