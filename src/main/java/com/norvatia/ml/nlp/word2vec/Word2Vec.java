/*
 * Loads a word-to-vector table once into shared static state and compares words or phrases by the
 * cosine similarity of their vectors. init must run before any lookup, because getVector reads the
 * map without a null check. A phrase maps to the average of its known words' vectors, and a
 * missing vector gives a similarity of zero.
 */
package com.norvatia.ml.nlp.word2vec;

import com.norvatia.ml.nlp.util.NLPFiles;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.MathUtils;

import java.util.LinkedList;
import java.util.Map;

public class Word2Vec {


    private static final int VECTOR_DIM =100;
    private static final double DEFAULT_SIM =0.0d;

    private static Map<String,double[]> word2vec;

    public static void init()throws MLException {
        // Loads only while the map is unset, so repeated calls reuse the first load.
        if(word2vec == null){
           word2vec = NLPUtils.readWord2VecFile(NLPFiles.GLOVE_WORD2VEC_FILE_PATH,VECTOR_DIM,0);
        }
    }

    public static double findVectorSimilarity(double[] vecA, double[] vecB)throws MLException  {
        // A null vector marks an unknown word or phrase, so similarity falls back to 0.0 instead
        // of failing.
        if(vecA ==null || vecB ==null){
            return DEFAULT_SIM;
        }

        if(vecA.length != vecB.length){
            throw new MLException("srcVector and targetVector must be of same length", null);
        }

        return MathUtils.cosineSimilarity(vecA,vecB);
    }

    public static double  findWordSimilarity(String word1, String word2) throws MLException {

        double[] vecA =  getVector(word1);
        double[] vecB =  getVector(word2);
        return findVectorSimilarity(vecA,vecB);
    }

    public static double[] getVector(String inputWord) throws MLException {
        // Only a literal space selects phrase handling; tab-separated input goes to the
        // single-word lookup.
        if(inputWord.contains(" ")){
            // Multi-word input: average the vectors of the known words
            String[] words = inputWord.split("\\s+");
            LinkedList<double[]> vectors = new LinkedList<>();
            for(String word:words){
                word = word.trim().toLowerCase();
                double[] vector = word2vec.get(word);
                if( vector != null){
                    vectors.add(vector);
                }
            }

            // For example, two known words give their element-wise average, while one known word
            // returns its stored array itself.
            if(vectors.size() ==0){
                return null;
            }else if(vectors.size() ==1){
                return vectors.get(0);
            }else{
                return MathUtils.vectorAvg(vectors);
            }
        } else {
            // The word is lowercased but not trimmed before lookup.
            return word2vec.get(inputWord.toLowerCase());
        }
    }
}
