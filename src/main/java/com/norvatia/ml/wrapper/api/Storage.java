/*
 * Mirrors whole local model folders to and from a folder tree keyed by owner and model id. Trainer
 * calls save after training or updating, and Query calls fetch when no local properties file
 * exists, so a process that did not train a model can still query it.
 */
package com.norvatia.ml.wrapper.api;

import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The model store: a folder that keeps each saved model, its data and model folders, under
 * zuid/modelId. Models are saved from and fetched into their local folders (MLFiles).
 */
public class Storage {

	private final String	folderPath;

	public Storage(final String folderPath) {
		this.folderPath = folderPath;
	}

	/**
	 * Replaces the stored copy of the model with its local folders.
	 */
	public void save(final String zuid, final String modelId) throws MLException {
		final String storedPath = this.getStoredPath(zuid, modelId);
		try {
			// The old copy is removed first because copyDirectory only adds and replaces files;
			// without this, files no longer in the local folder would stay in the stored copy.
			FileUtils.deleteDirectory(storedPath);
			FileUtils.copyDirectory(MLFiles.getModelFolderPath(modelId), storedPath);
		} catch (final IOException e) {
			throw new MLException("Could not save model " + modelId, e);
		}
	}

	/**
	 * Copies the stored model into its local folders.
	 */
	public void fetch(final String zuid, final String modelId) throws MLException {
		final String storedPath = this.getStoredPath(zuid, modelId);
		if (!new File(storedPath).isDirectory()) {
			throw new MLException("Model " + modelId + " of " + zuid + " is not in the storage", null);
		}
		try {
			// Files already in the local folder that the stored copy lacks stay there, since
			// nothing local is deleted first.
			FileUtils.copyDirectory(storedPath, MLFiles.getModelFolderPath(modelId));
		} catch (final IOException e) {
			throw new MLException("Could not fetch model " + modelId, e);
		}
	}

	private String getStoredPath(final String zuid, final String modelId) {
		// For folderPath /s, zuid u and model m this gives /s/u/m where the separator is a slash.
		return this.folderPath + File.separator + zuid + File.separator + modelId;
	}
}
