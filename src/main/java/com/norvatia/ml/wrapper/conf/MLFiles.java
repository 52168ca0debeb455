/*
 * Derives every local path of a model from its id and reads back the properties file that Trainer
 * writes. Nothing is cached, so a test can change the models folder property at startup and every
 * later call follows it.
 */
package com.norvatia.ml.wrapper.conf;

import com.norvatia.ml.wrapper.exception.MLException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Where the shared resources and the local copies of models live. Both folders are read from
 * system properties on every call, so they can be set at any time before use.
 */
public class MLFiles {

	/**
	 * Folder of the shipped resources, such as stopwords/ and word2vec/.
	 */
	public static final String	RESOURCE_DIR_PROPERTY	= "ml.resources.dir";
	/**
	 * Folder under which each model keeps a folder named by its id.
	 */
	public static final String	MODELS_DIR_PROPERTY		= "ml.models.dir";

	private static final String	PROPERTIES_FILE			= "model.json";

	/**
	 * The repo's src/main/resources, resolved against the working directory, unless
	 * ml.resources.dir is set.
	 */
	public static String getResourceDirPath() {
		// The default depends on the working directory, so a process started elsewhere resolves a
		// different folder unless the property is set.
		return System.getProperty(RESOURCE_DIR_PROPERTY, Paths.get("src", "main", "resources").toAbsolutePath().toString());
	}

	/**
	 * ml.models.dir/modelId, by default under the temp folder.
	 */
	public static String getModelFolderPath(final String modelId) {
		// With no property set and java.io.tmpdir set to /tmp, model abc lives at
		// /tmp/ml-models/abc, its data at /tmp/ml-models/abc/data and its properties at
		// /tmp/ml-models/abc/model/model.json.
		final String modelsDir = System.getProperty(MODELS_DIR_PROPERTY, System.getProperty("java.io.tmpdir") + File.separator + "ml-models");
		return modelsDir + File.separator + modelId;
	}

	/**
	 * Holds the training files made from the input.
	 */
	public static String getModelDataFolderPath(final String modelId) {
		return getModelFolderPath(modelId) + File.separator + "data";
	}

	/**
	 * Holds the trained model files and the model's properties.
	 */
	public static String getModelModelFolderPath(final String modelId) {
		return getModelFolderPath(modelId) + File.separator + "model";
	}

	public static String getModelPropertiesFilePath(final String modelId) {
		return getModelModelFolderPath(modelId) + File.separator + PROPERTIES_FILE;
	}

	/**
	 * The properties that the trainer wrote for the model: algorithm, zuid, parametersClass,
	 * parameters and trainingResult.
	 */
	public static JSONObject readModelProperties(final String modelId) throws MLException {
		try {
			// A missing file becomes an MLException, but malformed JSON throws JSONException from
			// the constructor, which is not caught here.
			return new JSONObject(Files.readString(Paths.get(getModelPropertiesFilePath(modelId))));
		} catch (final IOException e) {
			throw new MLException("No properties for model " + modelId, e);
		}
	}
}
