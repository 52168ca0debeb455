/*
 * Holds the settings for fasttext training and querying, each with a default, and checks them as
 * they are set. Values arrive either through the typed constructor or as a JSON object whose
 * string values the superclass routes, key by key, through a static map of parsing setters. toJSON
 * writes every field back as a string under the same keys, so its output can be fed to the JSON
 * constructor again. Integer settings must pass Utils.NON_ZERO_INTEGER and the output column must
 * have a value; otherwise the setter throws an MLException with BAD_REQUEST.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.wrapper.api.BiConsumer;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;
import com.norvatia.ml.wrapper.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FasttextParameters extends AlgorithmParameters {

	public static final String		TOP_K								= "topK";
	public static final String		EPOCH								= "epoch";
	public static final String		DIMENSION							= "dimension";
	public static final String		MIN_COUNT							= "minCount";
	public static final String		CLEAN_DATA							= "cleanData";
	public static final String		MULTI_LABEL_CLASSIFICATION			= "multiLabelClassification";
	public static final String		TRAINING_MODULE						= "trainingModule";
	public static final String		MODEL_TYPE							= "modelType";
	public static final String		OUTPUT_COL							= "outputCol";

	/**
	 * Maps each parameter key to a lambda that casts the target to FasttextParameters, parses the
	 * string value and calls the matching setter. It is wrapped unmodifiable once the class is
	 * loaded, and getParametersName exposes its key set.
	 */
	private static final Map<String, BiConsumer<AlgorithmParameters, String>> PARAMS_SETTER_MAP;

	static {
		final Map<String, BiConsumer<AlgorithmParameters, String>> tempReferenceMap = new HashMap<>();
		// Integer.parseInt throws NumberFormatException on text such as "ten", and that exception
		// is not an MLException. Boolean.parseBoolean in the CLEAN_DATA and MULTI_LABEL entries
		// gives false for anything other than "true" in any case, so "yes" becomes false without
		// error.
		tempReferenceMap.put(TOP_K, (algoParams, value) -> ((FasttextParameters) algoParams).setTopK(Integer.parseInt(value)));
		tempReferenceMap.put(EPOCH, (algoParams, value) -> ((FasttextParameters) algoParams).setEpoch(Integer.parseInt(value)));
		tempReferenceMap.put(DIMENSION, (algoParams, value) -> ((FasttextParameters) algoParams).setDimension(Integer.parseInt(value)));
		tempReferenceMap.put(MIN_COUNT, (algoParams, value) -> ((FasttextParameters) algoParams).setMinCount(Integer.parseInt(value)));
		tempReferenceMap.put(CLEAN_DATA, (algoParams, value) -> ((FasttextParameters) algoParams).setCleanData(Boolean.parseBoolean(value)));
		tempReferenceMap.put(MULTI_LABEL_CLASSIFICATION,
				(algoParams, value) -> ((FasttextParameters) algoParams).setMultiLabelClassification(Boolean.parseBoolean(value)));
		tempReferenceMap.put(TRAINING_MODULE, (algoParams, value) -> ((FasttextParameters) algoParams).setTrainingModule(value));
		tempReferenceMap.put(MODEL_TYPE, (algoParams, value) -> ((FasttextParameters) algoParams).setModelType(value));
		tempReferenceMap.put(OUTPUT_COL, (algoParams, value) -> ((FasttextParameters) algoParams).setOutputCol(value));
		PARAMS_SETTER_MAP = Collections.unmodifiableMap(tempReferenceMap);
	}

	/**
	 * These defaults stay in place for any setting that is never set.
	 */
	private int											topK						= 10;
	private int											epoch						= 25;
	private int											dimension					= 100;
	private int											minCount					= 3;
	private boolean										cleanData					= true;
	private boolean										multiLabelClassification	= false;
	private String										outputCol					= "category";
	private FasttextConstants.FTModules					trainingModule				= FasttextConstants.FTModules.CLASSIFIER;
	private FasttextConstants.FTModelType				modelType					= FasttextConstants.FTModelType.SUPPORT_TICKET;

	public FasttextParameters() {
	}
	/**
	 * Goes through the setters so the same checks apply as for JSON input. trainingModule and
	 * modelType are stored as given, with no name lookup.
	 */
	public FasttextParameters(final int topK, final int epoch, final int dimension, final int minCount, final boolean cleanData,
			final boolean multiLabelClassification, final String outputCol, final FasttextConstants.FTModules trainingModule,
			final FasttextConstants.FTModelType modelType)
					throws MLException {
		this.setTopK(topK);
		this.setEpoch(epoch);
		this.setDimension(dimension);
		this.setMinCount(minCount);
		this.setCleanData(cleanData);
		this.setMultiLabelClassification(multiLabelClassification);
		this.setOutputCol(outputCol);
		this.trainingModule = trainingModule;
		this.modelType = modelType;
	}

	/**
	 * Fields keep their defaults unless the superclass, using PARAMS_SETTER_MAP, sets them from
	 * the JSON.
	 */
	public FasttextParameters(final JSONObject algorithmParamsJson) throws MLException {
		super.setCustomAlgorithmParamValues(algorithmParamsJson, PARAMS_SETTER_MAP);
	}

	public static Set<String> getParametersName() {
		return PARAMS_SETTER_MAP.keySet();
	}

	public int getTopK() {
		return this.topK;
	}

	/**
	 * The integer setters share one pattern: store the value and return if the check passes,
	 * otherwise throw and leave the earlier value in place.
	 */
	public void setTopK(final int topK) throws MLException {
		if (Utils.NON_ZERO_INTEGER.test(topK)) {
			this.topK = topK;
			return;
		}
		throw new MLException(StatusCode.BAD_REQUEST, "topK value should be greater than 0", null);
	}

	public int getEpoch() {
		return this.epoch;
	}

	public void setEpoch(final int epoch) throws MLException {
		if (Utils.NON_ZERO_INTEGER.test(epoch)) {
			this.epoch = epoch;
			return;
		}
		throw new MLException(StatusCode.BAD_REQUEST, "epoch value should be greater than 0", null);
	}

	public int getDimension() {
		return this.dimension;
	}

	public void setDimension(final int dimension) throws MLException {
		if (Utils.NON_ZERO_INTEGER.test(dimension)) {
			this.dimension = dimension;
			return;
		}
		throw new MLException(StatusCode.BAD_REQUEST, "dimension value should be greater than 0", null);
	}

	public int getMinCount() {
		return this.minCount;
	}

	public void setMinCount(final int minCount) throws MLException {
		if (Utils.NON_ZERO_INTEGER.test(minCount)) {
			this.minCount = minCount;
			return;
		}
		throw new MLException(StatusCode.BAD_REQUEST, "minCount value should be greater than 0", null);
	}

	public boolean doCleanData() {
		return this.cleanData;
	}

	public void setCleanData(final boolean cleanData) {
		this.cleanData = cleanData;
	}

	public boolean isMultiLabelClassification() {
		return this.multiLabelClassification;
	}

	public void setMultiLabelClassification(final boolean multiLabelClassification) {
		this.multiLabelClassification = multiLabelClassification;
	}

	public String getOutputCol() {
		return this.outputCol;
	}

	public void setOutputCol(final String outputCol) throws MLException {
		if (Utils.hasValue(outputCol)) {
			this.outputCol = outputCol;
			return;
		}
		throw new MLException(StatusCode.BAD_REQUEST, "outputCol must not be null or empty!", null);
	}

	public FasttextConstants.FTModules getTrainingModule() {
		return this.trainingModule;
	}

	/**
	 * Looks up the name without regard to case, so "classifier" gives CLASSIFIER. An unknown name
	 * makes valueOf throw IllegalArgumentException, which is rethrown as an MLException that lists
	 * ALL_MODULES. A null name fails in toUpperCase with a NullPointerException, which is not
	 * caught.
	 */
	public void setTrainingModule(final String trainingModule) throws MLException {
		try {
			this.trainingModule = FasttextConstants.FTModules.valueOf(trainingModule.toUpperCase());
		} catch (final IllegalArgumentException e) {
			throw new MLException("Invalid trainingModule name \"" + trainingModule + "\". Must match " + FasttextConstants.ALL_MODULES, e);
		}
	}

	public FasttextConstants.FTModelType getModelType() {
		return this.modelType;
	}

	/**
	 * Uses the same case-insensitive lookup as setTrainingModule, checked against ALL_MODEL_TYPES.
	 */
	public void setModelType(final String modelType) throws MLException {
		try {
			this.modelType = FasttextConstants.FTModelType.valueOf(modelType.toUpperCase());
		} catch (final IllegalArgumentException e) {
			throw new MLException("Invalid modelType name \"" + modelType + "\". Must match " + FasttextConstants.ALL_MODEL_TYPES, e);
		}
	}

	/**
	 * Enums are written with name() and numbers and booleans with String.valueOf, which is exactly
	 * what the setters parse. FasttextQuery relies on this when it reads TOP_K with getString.
	 */
	@Override
	public JSONObject toJSON() {
		final JSONObject algoParams = new JSONObject();
		algoParams.put(TOP_K, String.valueOf(this.topK));
		algoParams.put(EPOCH, String.valueOf(this.epoch));
		algoParams.put(MIN_COUNT, String.valueOf(this.minCount));
		algoParams.put(DIMENSION, String.valueOf(this.dimension));
		algoParams.put(CLEAN_DATA, String.valueOf(this.cleanData));
		algoParams.put(MULTI_LABEL_CLASSIFICATION, String.valueOf(this.multiLabelClassification));
		algoParams.put(OUTPUT_COL, this.outputCol);
		algoParams.put(TRAINING_MODULE, this.trainingModule.name());
		algoParams.put(MODEL_TYPE, this.modelType.name());
		return algoParams;
	}

	@Override
	public String toString() {
		// Pretty-prints the JSON with an indent of 4 spaces.
		return this.toJSON().toString(4);
	}

}
