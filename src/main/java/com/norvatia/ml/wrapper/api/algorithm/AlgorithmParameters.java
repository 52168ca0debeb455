/*
 * Base for each algorithm's parameters, which are stored as JSON in the model's properties and
 * rebuilt by reflection from them.
 */
package com.norvatia.ml.wrapper.api.algorithm;

import com.norvatia.ml.wrapper.api.BiConsumer;
import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.Map;

import org.json.JSONObject;

/**
 * An algorithm's parameters. Subclasses have a constructor that takes the JSON of toJSON.
 */
public abstract class AlgorithmParameters {

	public abstract JSONObject toJSON();

	/**
	 * Hands each key of the setters map that the JSON holds to its setter, as a string. Other
	 * fields keep their values.
	 */
	protected void setCustomAlgorithmParamValues(final JSONObject algorithmParamsJson,
			final Map<String, BiConsumer<AlgorithmParameters, String>> setters) throws MLException {
		// The setters run in the map's iteration order, and keys that the JSON holds but the map
		// lacks are ignored.
		for (final Map.Entry<String, BiConsumer<AlgorithmParameters, String>> setter : setters.entrySet()) {
			if (algorithmParamsJson.has(setter.getKey())) {
				// Every value arrives as text: a JSON number 4 comes in as "4" and a boolean true
				// as "true", so each setter parses its own type.
				setter.getValue().accept(this, String.valueOf(algorithmParamsJson.get(setter.getKey())));
			}
		}
	}

	/**
	 * The parameters that the model was trained with, as stored in its properties, built again as
	 * the same class.
	 */
	public static AlgorithmParameters newInstance(final ModelKey modelKey) throws MLException {
		final JSONObject properties = MLFiles.readModelProperties(modelKey.getModelId());
		try {
			// getConstructor finds only a public constructor that takes a JSONObject. A
			// constructor that throws, for example by refusing the stored values, surfaces as an
			// InvocationTargetException, which is a ReflectiveOperationException and so becomes
			// this MLException.
			return (AlgorithmParameters) Class.forName(properties.getString("parametersClass")).getConstructor(JSONObject.class)
					.newInstance(properties.getJSONObject("parameters"));
		} catch (final ReflectiveOperationException e) {
			throw new MLException("Could not build the parameters of model " + modelKey.getModelId(), e);
		}
	}
}
