/*
 * Holds the JSON keys shared by data preparation and training and the fastText label prefix. Its
 * enums map each module to its fastText subcommand and derived file names, each model type to the
 * record fields it reads, and each model output to its file extension.
 */
package com.norvatia.ml.nlp.fasttext;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class FasttextConstants {

    public static final String MODEL_FILE = "modelFile";
    public static final String TRAIN_FILE = "trainFile";
    public static final String TEST_FILE = "testFile";
    public static final String LABEL_PREPENDER = "__label__";

    public static final String NO_PREDICTION = "NO-PREDITCION";

    /**
     * Enum constant names, such as ["CLASSIFIER", "WORD_EMBEDDING"], built once when the class
     * loads.
     */
    public static final List<String> ALL_MODULES = Arrays.stream(FTModules.values()).map(Enum::name).collect(Collectors.toList());
    public static final List<String> ALL_MODEL_TYPES = Arrays.stream(FTModelType.values()).map(Enum::name).collect(Collectors.toList());

    public enum FTModules {

        /**
         * The argument is the fastText subcommand passed first to runCmd.
         */
        CLASSIFIER("supervised"),
        WORD_EMBEDDING("skipgram");

        private final String moduleName;
        private final String trainFileName;
        private final String testFileName;
        private final String modelName;

        /**
         * For "supervised" this derives "ft_supervised_train.ft", "ft_supervised_test.ft" and the
         * model base "ft_supervised". The model name has no extension because fastText adds .bin
         * and .vec.
         */
        FTModules(String module) {
            this.moduleName = module;
            this.trainFileName = "ft_" + module + "_train.ft";
            this.testFileName = "ft_" + module + "_test.ft";
            this.modelName = "ft_" + module;
        }

        public String getModule() {
            return moduleName;
        }

        public String getTrainFileName() {
            return trainFileName;
        }

        public String getTestFileName() {
            return testFileName;
        }

        public String getModelName() {
            return modelName;
        }
    }

    public enum FTModelType {
        /**
         * Each type lists the JSON record fields its text is taken from.
         */
        PLAIN_TEXT(Arrays.asList("text")),
        SUPPORT_TICKET(Arrays.asList("subject", "description"));

        private final List<String> keys;

        FTModelType(List<String> keys) {
            this.keys = keys;
        }

        public List<String> getKeys() {
            return keys;
        }
    }

    /**
     * Extensions appended to a model base path: .bin is loaded for classification, .vec is read
     * for embeddings, and one of the two is deleted after training.
     */
    public enum FTFileOutputs {
        VEC(".vec"),
        BIN(".bin");

        private final String format;

        FTFileOutputs(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

}
