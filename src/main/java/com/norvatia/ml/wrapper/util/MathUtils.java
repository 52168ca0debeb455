package com.norvatia.ml.wrapper.util;

import java.util.List;

public class MathUtils {

	/**
	 * Rounds half up to two decimals: 90.0325 gives 90.03.
	 */
	public static double twoDecimalFormat(final double value) {
		// 90.0325 times 100 is 9003.25, Math.round gives 9003, and dividing by 100 gives 90.03.
		return Math.round(value * 100d) / 100d;
	}

	/**
	 * Cosine of the angle between two vectors of the same length; 0 when either is all zeros.
	 */
	public static double cosineSimilarity(final double[] vecA, final double[] vecB) {
		double dot = 0d;
		double normA = 0d;
		double normB = 0d;
		// The loop runs over vecA's length: a shorter vecB throws ArrayIndexOutOfBoundsException,
		// and the extra entries of a longer one are ignored.
		for (int i = 0; i < vecA.length; i++) {
			dot += vecA[i] * vecB[i];
			normA += vecA[i] * vecA[i];
			normB += vecB[i] * vecB[i];
		}
		if (normA == 0d || normB == 0d) {
			return 0d;
		}
		return dot / (Math.sqrt(normA) * Math.sqrt(normB));
	}

	/**
	 * Element-wise mean of vectors of the same length.
	 */
	public static double[] vectorAvg(final List<double[]> vectors) {
		// The length comes from the first vector, so the list must not be empty. Each term is
		// divided before it is summed: [2,4] and [4,8] give [3,6].
		final double[] avg = new double[vectors.get(0).length];
		for (final double[] vector : vectors) {
			for (int i = 0; i < avg.length; i++) {
				avg[i] += vector[i] / vectors.size();
			}
		}
		return avg;
	}
}
