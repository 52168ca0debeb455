/*
 * Holds string constants, mostly lower-camel-case key names plus the part-of-speech tag NNP. The
 * class has no behavior, so any code that matches keys against these values depends on the exact
 * spelling of each string.
 */
package com.norvatia.ml.nlp.util;

/**
 * This will have the list of all NLP related constants
 */
public class NLPConstants {
    public static final String WORD = "word";
    public static final String TAG = "tag";
    public static final String ADDRESS = "address";
    public static final String KEYWORDS = "keywords";
    public static final String CATEGORIES = "categories";
    /**
     * Unlike the key names around it, this is a Penn Treebank tag value, and the same tag is one
     * of the entries in NLPUtils.NOUNS.
     */
    public static final String PROPER_NOUN = "NNP";
    public static final String WORD_FORMS = "wordForms";
    public static final String FREQUENCY_DICT = "freqDict";
    public static final String DEGREE_DICT = "degreeDict";
    public static final String WORD_SCORE = "wordScore";
    public static final String SCORE = "score";
    public static final String FREQUENCY = "frequency";
    public static final String IS_CAPITALIZED = "isCapitalized";
    public static final String KEYWORD = "keyword";
    public static final String KEYWORD_LENGTH = "keywordLength";
    public static final String SIMILARITY = "similarity";
    public static final String CATEGORY_TAG = "categoryTag";
    public static final String DISTRIBUTION = "distribution";
    public static final String NO_OF_TRAINING_DATA = "noOfTrainingData";
    public static final String NO_OF_TEST_DATA = "noOfTestData";
    public static final String NO_OF_LABELS = "noOfLabels";
    public static final String LABEL = "label";
    public static final String PROB_SCORE = "probScore";
    public static final String LEMMA = "lemma";
}
