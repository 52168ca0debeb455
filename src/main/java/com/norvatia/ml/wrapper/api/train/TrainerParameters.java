/*
 * Pairs the training input file with the model key: Trainer reads the path to copy the data and
 * the key to name every folder.
 */
package com.norvatia.ml.wrapper.api.train;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;

public class TrainerParameters {

	private final SimpleTextData	data;
	private final ModelKey			modelKey;

	public TrainerParameters(final SimpleTextData data, final ModelKey modelKey) {
		this.data = data;
		this.modelKey = modelKey;
	}

	public SimpleTextData getData() {
		return this.data;
	}

	public ModelKey getModelKey() {
		return this.modelKey;
	}
}
