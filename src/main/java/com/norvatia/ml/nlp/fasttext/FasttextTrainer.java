/*
 * Trains and updates fasttext models inside the Trainer framework. createModel prepares training
 * files from the input path and hands them to Fasttext.train, returning its result JSON. update
 * serializes work per model id and takes one of two paths: an incremental update builds a new
 * model key from the same algorithm and ZUID, copies the old model's data into it and retrains
 * under that key's id, while any other update type retrains under the existing key. Both paths add
 * trainingTime in milliseconds, write properties and run postUpdateProcess.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.UpdateType;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.api.train.Trainer;
import com.norvatia.ml.wrapper.api.train.TrainerParameters;
import com.norvatia.ml.wrapper.exception.MLException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FasttextTrainer extends Trainer {

	private static final Logger LOGGER = Logger.getLogger(FasttextTrainer.class.getName());

	@Override
	protected JSONObject createModel(final TrainerParameters trainerParameters, final AlgorithmParameters algorithmParameters) throws MLException {

		final ModelKey modelKey = trainerParameters.getModelKey();

		final SimpleTextData trainingData = trainerParameters.getData();

		// The cast throws ClassCastException unless the caller passed FasttextParameters.
		final FasttextParameters ftParams = (FasttextParameters) algorithmParameters;

		final String inputPath = trainingData.getInputFilePath();

		final String modelID = modelKey.getModelId();

		final JSONObject fileDetails = FasttextDataProcessor.prepareTrainingFiles(inputPath, modelID, ftParams);
		return Fasttext.train(fileDetails, ftParams, modelID);
	}

	@Override
	public JSONObject update(final TrainerParameters updateParams, final AlgorithmParameters algoParams, final UpdateType updateType, final Storage storage)
			throws MLException {
		final long startingTime = System.currentTimeMillis();
		JSONObject trainingResult = null;
		final String modelId = updateParams.getModelKey().getModelId();
		// intern returns one shared String per distinct id, so updates to the same model id run
		// one at a time within this JVM, while different ids proceed in parallel.
		synchronized (modelId.intern()) {
			if (updateType.equals(UpdateType.INCREMENTAL)) {
				// The key is built without the old model id. The result reports this key's model
				// id under "modelId".
				final ModelKey updatedModelKey = new ModelKey(updateParams.getModelKey().getAlgorithm(), updateParams.getModelKey().getZUID());
				final TrainerParameters updatedTrainerParams = new TrainerParameters(updateParams.getData(), updatedModelKey);
				final String zuid = updateParams.getModelKey().getZUID();

				// The order matters: fetch data and check the algorithm, copy the old model's data
				// to the new id (an IOException is wrapped in MLException), move in the new data,
				// then retrain. Failures in fetch or check stop this path.
				this.fetchUpdateData(storage, modelId, zuid);
				this.checkAlgorithmMisMatch(updateParams.getModelKey());
				try {
					this.incrementalUpdateData(modelId, updatedModelKey.getModelId());
				} catch (final IOException e) {
					throw new MLException(e.getMessage(), e);
				}
				this.moveTrainingData(updateParams.getData(), updatedModelKey);
				trainingResult = this.updateModel(updatedTrainerParams, algoParams).put("modelId", updatedModelKey.getModelId());
				// Measured from the start of update, so the time also covers fetching, copying and
				// moving data, not only training.
				final long trainingTime = System.currentTimeMillis() - startingTime;

				trainingResult.put("trainingTime", trainingTime);
				this.writeProperties(updatedTrainerParams, algoParams, trainingResult);
				this.postUpdateProcess(updatedTrainerParams.getModelKey(), updateType, storage);
				return trainingResult;
			}
			// For non-incremental updates, fetch and algorithm-check failures are only logged at
			// INFO, and the retrain goes ahead anyway.
			final String zuid = updateParams.getModelKey().getZUID();
			try {
				this.fetchUpdateData(storage, modelId, zuid);
				this.checkAlgorithmMisMatch(updateParams.getModelKey());
			} catch (final MLException e) {
				LOGGER.log(Level.INFO,e.getMessage(),e);
			}
			this.moveTrainingData(updateParams.getData(), updateParams.getModelKey());
			trainingResult = this.updateModel(updateParams, algoParams);
			final long trainingTime = System.currentTimeMillis() - startingTime;

			trainingResult.put("trainingTime", trainingTime);
			this.writeProperties(updateParams, algoParams, trainingResult);
			this.postUpdateProcess(updateParams.getModelKey(), updateType, storage);
			return trainingResult;
		}
	}

}
