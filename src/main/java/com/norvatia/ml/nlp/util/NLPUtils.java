/*
 * Static helpers for the NLP code. They cover Unicode-to-ASCII normalization with regex removal of
 * emails, phone numbers, URLs and currency symbols, punctuation and stop-word removal,
 * bracketed-abbreviation extraction, token-to-span mapping, loading OpenNLP models and word-vector
 * files, and turning a score map into a top-K JSON array. The stop-word set is shared static
 * state, read lazily from NLPFiles.STOPWORDS_FILE_PATH on first use. Because orderedJSONObject
 * keeps the input map's iteration order, passing it a map from sortByValue yields the highest
 * scores first.
 */
package com.norvatia.ml.nlp.util;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;
import com.norvatia.ml.wrapper.util.CustomLambdaUtils;
import com.norvatia.ml.wrapper.util.FileUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

public class NLPUtils {
    /**
     * Common patterns
     */

    public static final List<String> NOUNS = Arrays.asList("NN", "NNS", "NNP", "NNPS");
    public static final List<String> ADJ = Arrays.asList("JJ", "JJS", "JJR");
    /**
     * Java's POSIX classes are ASCII-only by default, so this matches runs of non-ASCII or control
     * characters.
     */
    public static final String MULTI_LANG_REGEX = "[^\\p{Graph}\\p{Space}]+";
    public static final String MULTI_SPACE_REGEX = "\\s+";
    public static final String ASCII_REGEX = "[^\\p{ASCII}]";
    public static final String SPACE_DELIMITER = " ";
    public static final String EMPTY_STRING = "";
    public static final String JOINER_STRING = "-";
    /**
     * Stays null until the first getStopWords call fills it, and is shared by every caller after
     * that.
     */
    public static Set<String> stopWords;

    /**
     * Regex
     */
    public static final String EMAIL_REGEX = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}";
    /**
     * Needs at least one whitespace before the number, so a number at the very start of the text
     * is not matched. For example, " 12-34" matches as space, "12", "-", "34", and the leading
     * space is consumed too.
     */
    public static final String PHONE_NUM_REGEX = "\\s+[\\d\\(\\)+]+[- \\(\\)]*?[\\d\\(\\)]+";
    public static final String URL_REGEX = "(http://|https://)+?(www.)+?([a-zA-Z0-9]+).[a-zA-Z0-9]*.[a-z]{3}.?([a-z]+)?";
    /**
     * cleanText runs this after normalizeText has already dropped every non-ASCII character, so in
     * that path only ASCII currency signs such as $ remain to be replaced.
     */
    public static final String CURRANCY_REGEX = "\\p{Sc}";
    public static final String PUNCTUATIONS = "\\p{Punct}";

    /**
     * Group 1 is the lazily matched text between the brackets, and the opening and closing bracket
     * kinds need not agree. For example, "Natural Language Processing (NLP)" yields NLP.
     */
    public static final Pattern ABBR_PATTERN = Pattern.compile("[\\(\\[](.*?)[\\]\\)]");

    /**
     * Validate String
     */
    public static boolean isValidString(final String inputString) {
        // Returns false for null and for whitespace-only strings such as "  ".
        return inputString != null && inputString.trim().length() > 0;
    }

    /**
     * Reads the distinct trimmed, lower-cased lines of a file in order
     */
    public static Set<String> getUniqLinesFromFile(final String filePath) throws IOException {
        // Insertion order keeps the first occurrence, and lines that are equal after trimming and
        // lower-casing collapse into one entry. A blank line adds the empty string.
        final Set<String> nameList = new LinkedHashSet<>();
        try (BufferedReader fileReader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = fileReader.readLine()) != null) {
                nameList.add(line.trim().toLowerCase());
            }
        }
        return nameList;
    }

    /**
     * Get Token with span
     */
    public static LinkedHashMap<Integer, Span> getTokenWithSpans(final String[] tokens, final String sentence) {
        final LinkedHashMap<Integer, Span> tokenParser = new LinkedHashMap<>();
        int start = 0;
        for (int i = 0; i < tokens.length; i++) {
            final int tokenLength = tokens[i].length();
            // Searching from the end of the previous token maps repeated tokens to successive
            // occurrences. For example, tokens a,b,a in "a b a" give spans (0,1), (2,3), (4,5),
            // keyed by token index.
            final int tokenIndex = sentence.indexOf(tokens[i], start);
            final int end = tokenIndex + tokenLength;
            final Span span = new Span(tokenIndex, end);
            tokenParser.put(i, span);
            start = end;
        }
        return tokenParser;
    }

    /**
     * Loads name finder model
     */
    public static TokenNameFinderModel loadNameFinderModel(final String path) throws MLException {
        try {
            return (TokenNameFinderModel) FileUtils.createInstance(path,
                    CustomLambdaUtils.rethrowFunction(stream -> new TokenNameFinderModel(stream)));
        } catch (final IOException e) {
            // Any IOException from reading or parsing the model is wrapped with its cause kept.
            throw new MLException("Error while initializing TokenNameFinderModel", e);
        }
    }

    /**
     * Load dictionary model
     */
    public static Dictionary loadDictionary(final String path) throws MLException {
        try {
            return (Dictionary) FileUtils.createInstance(path,
                    CustomLambdaUtils.rethrowFunction(stream -> new Dictionary(stream)));
        } catch (final IOException e) {
            throw new MLException("Error while initializing Dictionary model", e);
        }
    }

    /**
     * Cleans input text
     */
    public static String cleanText(String inputText) throws MLException {
        // Normalizing first turns accented letters into plain ASCII before the patterns run.
        // Collapsing whitespace last merges the gaps left by each replacement into single spaces,
        // though the result is not trimmed.
        inputText = normalizeText(inputText);
        inputText = inputText.replaceAll(EMAIL_REGEX, SPACE_DELIMITER);
        inputText = inputText.replaceAll(PHONE_NUM_REGEX, SPACE_DELIMITER);
        inputText = inputText.replaceAll(URL_REGEX, SPACE_DELIMITER);
        inputText = inputText.replaceAll(CURRANCY_REGEX, SPACE_DELIMITER);
        inputText = inputText.replaceAll(MULTI_SPACE_REGEX, SPACE_DELIMITER);
        return inputText;
    }

    /**
     * Remove punctuations from text
     */
    public static String removePunctuations(String inputText) {
        // Each ASCII punctuation character becomes a space rather than disappearing, so "end."
        // becomes "end " and runs of spaces are not collapsed.
        inputText = inputText.replaceAll(PUNCTUATIONS, SPACE_DELIMITER);
        return inputText;
    }

    /**
     * Normalize text
     * normalized to NFD Unicode normal form and strip all non-ASCII characters
     */
    public static String normalizeText(final String inputText) {
        // NFD splits é into e plus a combining accent, and the ASCII filter then drops the accent,
        // so "café" becomes "cafe". Characters with no ASCII decomposition vanish entirely.
        return Normalizer.normalize(inputText, Normalizer.Form.NFD).replaceAll(ASCII_REGEX, EMPTY_STRING);
    }

    /**
     * Get abbr text from round or square brackets
     */
    public static LinkedList<String> getAbbr(final String inputText) {
        final Matcher matcher = ABBR_PATTERN.matcher(inputText);
        final LinkedList<String> abbr = new LinkedList<>();
        while (matcher.find()) {
            abbr.add(matcher.group(1));
        }
        return abbr;
    }

    /**
     * Get stopwords
     */
    public static Set<String> getStopWords() throws IOException {
        // The file is read only on the first call, and later edits to it are not picked up.
        if (stopWords == null) {
            stopWords = getUniqLinesFromFile(NLPFiles.STOPWORDS_FILE_PATH);
        }
        return stopWords;
    }

    /**
     * Removes stopwords from input text
     */
    public static String removeStopWords(final String inputText) throws MLException {
        // Leading whitespace yields an empty first token, which is kept and appended but later
        // removed by trim. The lookup is case-sensitive against the lower-cased set, so "The"
        // survives where "the" would be dropped.
        final String[] tokens = inputText.split(MULTI_SPACE_REGEX);
        String cleanedContent = EMPTY_STRING;
        for (final String token : tokens) {
            try {
                if (!getStopWords().contains(token)) {
                    cleanedContent += SPACE_DELIMITER + token;
                }
            } catch (final IOException e) {
                throw new MLException("Error while loading stopwords", e);
            }
        }
        // Each kept token is prefixed with a space, so trimming removes the one in front of the
        // first token.
        return cleanedContent.trim();
    }

    /**
     * Sorting map based on value, in descending order
     */
    public static <T extends Comparable<T>> Map<String, T> sortByValue(final Map<String, T> wordCounts) {
        // The comparator is reversed so values sort in descending order, and the LinkedHashMap
        // keeps that order. For example, {a=1, b=3} becomes {b=3, a=1}. The merge function is
        // never used because the source keys are already unique.
        return wordCounts.entrySet().stream().sorted(Map.Entry.<String, T>comparingByValue().reversed()).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
    }

    /**
     * Read word2vec file
     */
    public static Map<String, double[]> readWord2VecFile(final String filePath, final int dim, final int skip) throws MLException {
        final Map<String, double[]> word2vec = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            int count = 0;
            while ((line = reader.readLine()) != null) {
                // Counts every line read, so skip lines at the top, such as a header, are ignored,
                // and skip 0 ignores none.
                if (++count <= skip) {
                    continue;
                }
                final String[] data = line.split(" ");
                final double[] vector = new double[dim];
                // Field 0 is the word and the rest fill the vector. Fewer than dim numbers leave
                // trailing zeros, more throw ArrayIndexOutOfBoundsException, and a bad number
                // throws an unwrapped NumberFormatException.
                for (int i = 1; i < data.length; i++) {
                    vector[i - 1] = Double.parseDouble(data[i]);
                }
                // A repeated word replaces the earlier vector but keeps its original position in
                // the map.
                word2vec.put(data[0], vector);
            }
        } catch (final IOException ioe) {
            // Any IOException, including a read failure partway through the file, is reported the
            // same way.
            throw new MLException(StatusCode.BAD_REQUEST, "Missing word2vec file " + filePath, ioe);
        }
        return word2vec;
    }

    /**
     * Create an ordered JSON array of the first topK entries
     */
    public static JSONArray orderedJSONObject(final Map<String, Double> unorderedResults, final int topK, final String name1, final String name2) {
        final JSONArray orderedResults = new JSONArray();
        for (final String key : unorderedResults.keySet()) {
            final JSONObject result = new JSONObject();
            result.put(name1, key);
            result.put(name2, unorderedResults.get(key));
            orderedResults.put(result);
            // Checked after each put, so a topK of 0 or below never matches and every entry is
            // returned. With topK 2 and three entries, only the first two in iteration order are
            // kept.
            if (orderedResults.length() == topK) {
                break;
            }
        }
        return orderedResults;
    }
}
