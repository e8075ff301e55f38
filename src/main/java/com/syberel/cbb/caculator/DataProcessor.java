/*
 * Contract for a component that handles a list of data.
 */
package com.syberel.cbb.caculator;

import java.util.List;

public interface DataProcessor {
	void process(List<?> data);
}
