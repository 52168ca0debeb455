/*
 * Builds absolute paths to model and data files by joining the resource directory from MLFiles, a
 * subdirectory name and a file name with the platform separator. Every value is a static final
 * computed once when the class is initialized, so the resource directory must be resolvable by
 * then, and later changes to it are not seen. RESOURCE_PATH is declared before the path constants,
 * and that textual order is what makes it already set when they are built. Most constants name a
 * single file, but ENTITY_FINDER_PATH names only the nerfinder directory.
 */
package com.norvatia.ml.nlp.util;

import com.norvatia.ml.wrapper.conf.MLFiles;

import java.io.File;

/**
 * Maintain all resource/model file paths in this class
 */
public class NLPFiles {
    /**
     * Resource folder path
     */
    private static final String RESOURCE_PATH = MLFiles.getResourceDirPath();

    /**
     * Resource sub dir paths
     */
    private static final String TOKENIZER = "tokenizer";
    /**
     * Subdirectory names are joined verbatim, so each one must match the directory on disk
     * exactly, including the spelling sentnence_detector used below.
     */
    private static final String POS_TAGGER = "postagger";
    private static final String LEMMATIZER = "lemmatizer";
    private static final String CHUNKER = "chunker";
    private static final String SENTNENCE_DETECTOR = "sentnence_detector";
    private static final String WORDFORM = "wordform";
    private static final String NER_FINDER = "nerfinder";
    private static final String STOPWORDS = "stopwords";
    private static final String WIKI_TITLE = "wiki_title";
    /**
     * This one subdirectory holds the two icon files, both GloVe vector files and
     * common-categories.txt, so renaming or moving it affects five public paths.
     */
    private static final String WORD2VEC = "word2vec";
    private static final String COREFERENCE = "coreference";

    /*Tokenizer file path*/
    public static final String TOKENIZER_FILE_PATH = RESOURCE_PATH + File.separator + TOKENIZER + File.separator + "en-tokenizer-custom.bin";

    /*POS-Tagger file path*/
    public static final String POS_TAGGER_FILE_PATH = RESOURCE_PATH + File.separator + POS_TAGGER + File.separator + "en-pos-maxent.bin";

    /*Lemmatizer file path*/
    public static final String LEMMATIZER_FILE_PATH = RESOURCE_PATH + File.separator + LEMMATIZER + File.separator + "en-lemmatizer.bin";

    /*Chunker file path*/
    public static final String CHUNKER_FILE_PATH = RESOURCE_PATH + File.separator + CHUNKER + File.separator + "en-chunker.bin";

    /*Sentence Detector file path*/
    public static final String SENTNENCE_DETECTOR_FILE_PATH = RESOURCE_PATH + File.separator + SENTNENCE_DETECTOR + File.separator + "en-sent.bin";

    /*WordForm files*/
    public static final String WORDFORM_INFL_PATH = RESOURCE_PATH + File.separator + WORDFORM + File.separator + "infl.txt";
    /**
     * Shares the wordform directory with the inflection file. For example, with resource directory
     * R and separator /, this becomes R/wordform/massnouns.txt.
     */
    public static final String WORDFORM_MASS_NOUNS_PATH = RESOURCE_PATH + File.separator + WORDFORM + File.separator + "massnouns.txt";

    /*StopWords file path*/
    public static final String STOPWORDS_FILE_PATH = RESOURCE_PATH + File.separator + STOPWORDS + File.separator + "stopwords.txt";

    /*Word2Vec file path*/
    public static final String WORDTOVEC_CREATOR_ICON_PATH = RESOURCE_PATH + File.separator + WORD2VEC + File.separator + "icon-creator.txt";
    /**
     * Reuses the word2vec subdirectory, and only the file name differs from
     * WORDTOVEC_CREATOR_ICON_PATH.
     */
    public static final String WORDTOVEC_CLIQ_ICON_PATH = RESOURCE_PATH + File.separator + WORD2VEC + File.separator + "icon-cliq.txt";

    /*Named entity finder*/
    public static final String ENTITY_FINDER_PATH = RESOURCE_PATH + File.separator + NER_FINDER;

    /*WIKI TITLE*/
    public static final String WIKI_TITLE_PATH = RESOURCE_PATH + File.separator + WIKI_TITLE + File.separator + "wiki-title-weights.txt";

    /*Glove word2Vec path*/
    public static final String GLOVE_WORD2VEC_FILE_PATH = RESOURCE_PATH + File.separator + WORD2VEC + File.separator + "glove-vectors.txt";

    /*Glove 50D database*/
    public static final String GLOVE_WORD2VEC_FILE_PATH_50D = RESOURCE_PATH + File.separator + WORD2VEC + File.separator + "glove-vectors50D.txt";

    /*common categories for A.I*/
    public static final String COMMON_TAGS_FILE_PATH = RESOURCE_PATH + File.separator + WORD2VEC + File.separator + "common-categories.txt";

    /*coreference gender paths*/
    public static final String COREFERENCE_MALE_NAMES_FILE_PATH = RESOURCE_PATH + File.separator + COREFERENCE + File.separator + "male_names.txt";
    /**
     * The three coreference name lists sit side by side in the coreference subdirectory, and the
     * singular list's file name is singular_person_names.txt.
     */
    public static final String COREFERENCE_FEMALE_NAMES_FILE_PATH = RESOURCE_PATH + File.separator + COREFERENCE + File.separator + "female_names.txt";
    public static final String COREFERENCE_SINGULAR_NAMES_FILE_PATH = RESOURCE_PATH + File.separator + COREFERENCE + File.separator + "singular_person_names.txt";
}
