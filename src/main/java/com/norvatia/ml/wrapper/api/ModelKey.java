/*
 * An immutable triple of algorithm, owner ZUID and model id, which training and querying both use
 * to find a model's local folders and its stored copy.
 */
package com.norvatia.ml.wrapper.api;

import java.util.UUID;

/**
 * Names a model: the algorithm that trains it, the ZUID of its owner and its id.
 */
public class ModelKey {

	private final String	algorithm;
	private final String	zuid;
	private final String	modelId;

	/**
	 * A key with a new unique model id.
	 */
	public ModelKey(final String algorithm, final String zuid) {
		// Each call gets a new random UUID, so each key built this way names a new model.
		this(algorithm, zuid, UUID.randomUUID().toString());
	}

	/**
	 * The key of an existing model.
	 */
	public ModelKey(final String algorithm, final String zuid, final String modelId) {
		this.algorithm = algorithm;
		this.zuid = zuid;
		this.modelId = modelId;
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	public String getZUID() {
		return this.zuid;
	}

	public String getModelId() {
		return this.modelId;
	}
}
