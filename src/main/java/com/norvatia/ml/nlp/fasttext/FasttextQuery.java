/*
 * Answers a query against a trained fasttext model. It rebuilds the parameters stored with the
 * model and lets the query override only topK. The training module then picks either the
 * word-embedding run or the classifier run, with the model file path built from the model folder
 * and the module's model name.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.api.query.Query;
import com.norvatia.ml.wrapper.api.query.QueryParameters;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;

import java.io.File;

import org.json.JSONObject;

public class FasttextQuery extends Query {

	@Override
	protected QueryResponse queryModel(final QueryParameters queryParameters, final AlgorithmParameters algorithmParameters, final Storage storage)
			throws MLException {

		final SimpleTextData data = queryParameters.getData();
		final String modelId = queryParameters.getModelKey().getModelId();

		final FasttextParameters ftParams = constructFTParams(queryParameters.getModelKey(), algorithmParameters);

		final FasttextConstants.FTModules ftModule = ftParams.getTrainingModule();
		// This path has no extension. The embedding branch appends the VEC suffix, while the
		// classifier receives it bare.
		final String modelPath = MLFiles.getModelModelFolderPath(modelId) + File.separator + ftModule.getModelName();

		switch (ftModule) {
		case WORD_EMBEDDING:
			final String vecFilePath = modelPath + FasttextConstants.FTFileOutputs.VEC.getFormat();
			return Fasttext.runWordEmbeddings(data, ftParams, vecFilePath);
		// Every module other than WORD_EMBEDDING is sent to the classifier.
		default:
			return Fasttext.runClassifier(data, ftParams, modelPath, modelId);
		}

	}

	/**
	 * Starts from the trained model's parameters. The query's topK wins when present, so a stored
	 * "10" and a query "5" give 5. Every other setting comes from training. The merged JSON goes
	 * back through the JSON constructor, so topK is checked again.
	 */
	public static FasttextParameters constructFTParams(final ModelKey modelKey, final AlgorithmParameters algorithmParameters) throws MLException {

		// Retrieve Fasttext parameters of trained model

		JSONObject ftParams = AlgorithmParameters.newInstance(modelKey).toJSON();

		// Retrieve Query parameters for fasttext

		final JSONObject queryFTParams = algorithmParameters.toJSON();

		final String topK = queryFTParams.optString(FasttextParameters.TOP_K, ftParams.getString(FasttextParameters.TOP_K));

		// modify the paramter of Trained Algo with given parameters during runtime.

		ftParams.put(FasttextParameters.TOP_K, topK);

		return new FasttextParameters(ftParams);
	}

}
