/*
 * Template for answering queries: query first makes sure the model is present locally, then hands
 * the caller's parameters and storage to the algorithm's queryModel.
 */
package com.norvatia.ml.wrapper.api.query;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;

import java.io.File;

/**
 * Serves queries on trained models; each algorithm answers them in queryModel.
 */
public abstract class Query {

	protected abstract QueryResponse queryModel(QueryParameters queryParameters, AlgorithmParameters algorithmParameters, Storage storage)
			throws MLException;

	/**
	 * Queries the model that the key names, fetching it from the storage first when it has no
	 * local copy. Only the query-time values of the algorithm parameters that the algorithm reads
	 * apply.
	 */
	public QueryResponse query(final QueryParameters queryParameters, final AlgorithmParameters algorithmParameters, final Storage storage)
			throws MLException {
		final ModelKey modelKey = queryParameters.getModelKey();
		// Trainer writes the properties file only after training, so its presence is taken to mean
		// a complete local copy. A missing file triggers a fetch, which fails with MLException
		// when the storage lacks the model.
		if (!new File(MLFiles.getModelPropertiesFilePath(modelKey.getModelId())).exists()) {
			storage.fetch(modelKey.getZUID(), modelKey.getModelId());
		}
		return this.queryModel(queryParameters, algorithmParameters, storage);
	}
}
