/*
 * Chooses how Trainer.update treats the existing model's data and id.
 */
package com.norvatia.ml.wrapper.api;

/**
 * INCREMENTAL trains a new model on the old and the new data and keeps the old one; IN_PLACE
 * retrains the same model on both.
 */
public enum UpdateType {
	INCREMENTAL,
	IN_PLACE
}
