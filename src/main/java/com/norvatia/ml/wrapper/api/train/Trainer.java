/*
 * Drives a model through training: train copies the input into the model's data folder, trains
 * through the algorithm's createModel, writes the properties file, then saves the whole local
 * folder into the storage. Each algorithm writes update itself from the protected helpers:
 * fetchUpdateData brings the old model local, checkAlgorithmMisMatch checks it against its
 * properties, incrementalUpdateData carries the old data over, and postUpdateProcess saves the
 * result. The steps share state only through the local folders that MLFiles names.
 */
package com.norvatia.ml.wrapper.api.train;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.UpdateType;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Trains models into their local folders (MLFiles) and saves them into the caller's Storage.
 * Each algorithm trains in createModel and updates in update, through the helpers here.
 */
public abstract class Trainer {

	private static final Logger LOGGER = Logger.getLogger(Trainer.class.getName());

	/**
	 * Called through updateModel; train adds trainingTime to the returned object and stores it.
	 */
	protected abstract JSONObject createModel(TrainerParameters trainerParameters, AlgorithmParameters algorithmParameters) throws MLException;

	public abstract JSONObject update(TrainerParameters updateParams, AlgorithmParameters algoParams, UpdateType updateType, Storage storage)
			throws MLException;

	/**
	 * Trains a new model under the key and saves it into the storage. The result holds the
	 * algorithm's training result and trainingTime.
	 */
	public JSONObject train(final TrainerParameters trainerParams, final AlgorithmParameters algoParams, final Storage storage) throws MLException {
		// trainingTime is in milliseconds and covers the data copy and the training, but not
		// writing the properties or saving.
		final long startingTime = System.currentTimeMillis();
		final ModelKey modelKey = trainerParams.getModelKey();
		this.moveTrainingData(trainerParams.getData(), modelKey);
		final JSONObject trainingResult = this.updateModel(trainerParams, algoParams);
		// This is added before writeProperties, so the stored properties carry the time as well.
		trainingResult.put("trainingTime", System.currentTimeMillis() - startingTime);
		this.writeProperties(trainerParams, algoParams, trainingResult);
		// Saving comes last so that the stored copy includes the properties file, which lets Query
		// treat a fetched model as local.
		storage.save(modelKey.getZUID(), modelKey.getModelId());
		return trainingResult;
	}

	/**
	 * Brings the stored model into its local folders.
	 */
	protected void fetchUpdateData(final Storage storage, final String modelId, final String zuid) throws MLException {
		// The argument order here differs from Storage.fetch, which takes the ZUID first.
		storage.fetch(zuid, modelId);
	}

	/**
	 * Fails when the model was trained by another algorithm than the key's.
	 */
	protected void checkAlgorithmMisMatch(final ModelKey modelKey) throws MLException {
		// This reads the local properties, so the model must already be local. getString throws
		// JSONException when the key is absent.
		final String storedAlgorithm = MLFiles.readModelProperties(modelKey.getModelId()).getString("algorithm");
		if (!storedAlgorithm.equals(modelKey.getAlgorithm())) {
			throw new MLException("Model " + modelKey.getModelId() + " was trained by " + storedAlgorithm + ", not " + modelKey.getAlgorithm(), null);
		}
	}

	/**
	 * Copies the old model's data into the new model's data folder, so that the new one trains on
	 * the old and the new data.
	 */
	protected void incrementalUpdateData(final String oldModelId, final String newModelId) throws IOException {
		// The old model's data folder must be local: when the source is missing, Files.walk throws
		// and the caller gets an IOException, not an MLException.
		FileUtils.copyDirectory(MLFiles.getModelDataFolderPath(oldModelId), MLFiles.getModelDataFolderPath(newModelId));
	}

	/**
	 * Keeps a copy of the caller's input file in the model's data folder.
	 */
	protected void moveTrainingData(final SimpleTextData data, final ModelKey modelKey) throws MLException {
		final String dataDir = MLFiles.getModelDataFolderPath(modelKey.getModelId());
		FileUtils.createDir(dataDir);
		try {
			// The file keeps its own name, so an input named like a file already there replaces
			// that file, while inputs with different names accumulate.
			Files.copy(Paths.get(data.getInputFilePath()), Paths.get(dataDir, new File(data.getInputFilePath()).getName()),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException e) {
			throw new MLException(e.getMessage(), e);
		}
	}

	protected JSONObject updateModel(final TrainerParameters trainerParams, final AlgorithmParameters algoParams) throws MLException {
		// Default hook that train calls; a subclass can override it to wrap createModel.
		return this.createModel(trainerParams, algoParams);
	}

	/**
	 * Writes the model's algorithm, ZUID, parameters and training result into its model folder,
	 * where AlgorithmParameters.newInstance reads them.
	 */
	protected void writeProperties(final TrainerParameters trainerParams, final AlgorithmParameters algoParams, final JSONObject trainingResult)
			throws MLException {
		final ModelKey modelKey = trainerParams.getModelKey();
		final JSONObject properties = new JSONObject();
		properties.put("algorithm", modelKey.getAlgorithm());
		properties.put("zuid", modelKey.getZUID());
		// The runtime class name lets AlgorithmParameters.newInstance rebuild the same subclass
		// through its JSONObject constructor.
		properties.put("parametersClass", algoParams.getClass().getName());
		properties.put("parameters", algoParams.toJSON());
		properties.put("trainingResult", trainingResult);
		// createDirectories does nothing when the folder exists, so this works whether or not
		// createModel made the folder.
		FileUtils.createDir(MLFiles.getModelModelFolderPath(modelKey.getModelId()));
		try {
			Files.writeString(Paths.get(MLFiles.getModelPropertiesFilePath(modelKey.getModelId())), properties.toString(4));
		} catch (final IOException e) {
			throw new MLException(e.getMessage(), e);
		}
	}

	/**
	 * Saves the updated model into the storage.
	 */
	protected void postUpdateProcess(final ModelKey modelKey, final UpdateType updateType, final Storage storage) throws MLException {
		storage.save(modelKey.getZUID(), modelKey.getModelId());
		LOGGER.info("Saved model " + modelKey.getModelId() + " after " + updateType + " update");
	}
}
