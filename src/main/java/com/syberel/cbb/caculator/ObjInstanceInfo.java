/*
 * Holds one test instance's indicator, test identity, measured value and threshold, and formats
 * the value and the threshold with the indicator's unit. The defaults are the delay indicator and
 * the TWAMP test type. Units come from a static map: "us" for delay and jitter, "%" for packet
 * loss, and none for rValue and mos.
 */
package com.syberel.cbb.caculator;

import com.huawei.sqm.common.EnumTestType;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ObjInstanceInfo {

	private static final int DIGIT_2 = 2;

	private static final int DIGIT_5 = 5;

    /**
     * Filled once in the static initializer and only read afterwards; an indicator that is not in
     * the map gets no unit.
     */
    private static final Map<String, String> UNIT_MAP = new HashMap<>();

	static {
        UNIT_MAP.put("delay", "us");
        UNIT_MAP.put("jitter", "us");
        UNIT_MAP.put("packetLossRatio", "%");
        UNIT_MAP.put("rValue", "");
        UNIT_MAP.put("mos", "");
	}

	private String indicator = "delay";

	private EnumTestType testType = EnumTestType.TWAMP;

	private long testId;

	private String testTypeStr = EnumTestType.TWAMP.name();

	private double threshold;

	private float value;

	public String getFormatValue() {
		String unit = "";
		if (!StringUtils.isEmpty(indicator)) {
			unit = UNIT_MAP.get(indicator);
		}
		// Covers an indicator that is not in UNIT_MAP, whose lookup returns null.
		if (null == unit) {
			unit = "";
		}
		// Always shows two decimals in the default locale: a delay value of 12.5 gives "12.50us".
		return String.format("%.2f", this.value) + unit;
	}

	public String getFormatThreshold() {
		String unit = UNIT_MAP.get(this.indicator);
		if (StringUtils.isEmpty(unit)) {
			unit = "";
		}

		// No grouping and trailing zeros dropped: a delay threshold of 1500.5 gives "1500.5us".
		// Packet loss allows five fraction digits, so small ratios are not rounded to zero.
		NumberFormat numberformat = NumberFormat.getNumberInstance();
		numberformat.setGroupingUsed(false);
		if ("packetLossRatio".equals(this.indicator)) {
			numberformat.setMaximumFractionDigits(DIGIT_5);
		} else {
			numberformat.setMaximumFractionDigits(DIGIT_2);
		}
		return numberformat.format(this.threshold) + unit;
	}

	public String getIndicator() {
		return this.indicator;
	}

	public EnumTestType getTestType() {
		return this.testType;
	}

	public long getTestId() {
		return this.testId;
	}

	public String getTestTypeStr() {
		return this.testTypeStr;
	}

	public double getThreshold() {
		return this.threshold;
	}

	public float getValue() {
		return this.value;
	}

	public void setIndicator(String indicator) {
		this.indicator = indicator;
	}

	public void setTestType(EnumTestType testType) {
		this.testType = testType;
	}

	public void setTestId(long testId) {
		this.testId = testId;
	}

	public void setTestTypeStr(String testTypeStr) {
		this.testTypeStr = testTypeStr;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public void setValue(float value) {
		this.value = value;
	}

}
