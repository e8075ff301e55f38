/*
 * Contract for a component that stores a list of data.
 */
package com.syberel.cbb.caculator;

import java.util.List;

public interface Persister {
	void persist(List<?> data);
}
