/*
 * Carries one of two inputs: training sets only the file path and queries set only the list, so
 * the other field stays null.
 */
package com.norvatia.ml.wrapper.api.data;

import java.util.List;

/**
 * Text data: a training input file's path, or the query strings of a request.
 */
public class SimpleTextData {

	private String			inputFilePath;
	private List<String>	queryList;

	public SimpleTextData(final String inputFilePath) {
		this.inputFilePath = inputFilePath;
	}

	public SimpleTextData(final List<String> queryList) {
		this.queryList = queryList;
	}

	public String getInputFilePath() {
		return this.inputFilePath;
	}

	public List<String> getQueryList() {
		return this.queryList;
	}
}
