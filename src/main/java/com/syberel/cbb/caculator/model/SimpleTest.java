package com.syberel.cbb.caculator.model;

import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Plain holder for one test's source and target description. Only resultProcessorUrls is copied on
 * the way in and out; the other fields keep the references they are given.
 */
public class SimpleTest {
	/**
	 * Stays 0 until setId is called.
	 */
	private long id;
	private EnumProbeClass srcDeviceType;
	private String srcDeviceId;
	private String srcDeviceName;
	private String targetName;
	private EnumSenderType senderType;
	private String testFlag;
	private String targetDeviceId;
	/**
	 * Defaults to RAWIP when no target device type is set.
	 */
	private EnumTargetDeviceType targetDeviceType = EnumTargetDeviceType.RAWIP;
	private String[] resultProcessorUrls;
	private String srcDeviceIFName;
	private String sourceAddress;
	private String targetAddress;
	private String nickName;
	private TestExt testExt;

	/**
	 * Returns a copy, so callers cannot change the stored array. ArrayUtils.clone returns null for
	 * a null array.
	 */
	public String[] getResultProcessorUrls() {
		return ArrayUtils.clone(resultProcessorUrls);
	}

	public void setResultProcessorUrls(String[] resultProcessorUrls) {
		// Keeps its own copy, so later changes to the caller's array do not reach this test. A
		// null argument is stored as null.
		this.resultProcessorUrls = ArrayUtils.clone(resultProcessorUrls);
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the srcDeviceType
	 */
	public EnumProbeClass getSrcDeviceType() {
		return srcDeviceType;
	}

	/**
	 * @return the srcDeviceId
	 */
	public String getSrcDeviceId() {
		return srcDeviceId;
	}

	/**
	 * @return the srcDeviceName
	 */
	public String getSrcDeviceName() {
		return srcDeviceName;
	}

	/**
	 * @return the targetName
	 */
	public String getTargetName() {
		return targetName;
	}

	/**
	 * @return the senderType
	 */
	public EnumSenderType getSenderType() {
		return senderType;
	}

	/**
	 * @return the testFlag
	 */
	public String getTestFlag() {
		return testFlag;
	}

	/**
	 * @return the targetDeviceId
	 */
	public String getTargetDeviceId() {
		return targetDeviceId;
	}

	/**
	 * @return the targetDeviceType
	 */
	public EnumTargetDeviceType getTargetDeviceType() {
		return targetDeviceType;
	}

	/**
	 * @return the srcDeviceIFName
	 */
	public String getSrcDeviceIFName() {
		return srcDeviceIFName;
	}

	/**
	 * @return the sourceAddress
	 */
	public String getSourceAddress() {
		return sourceAddress;
	}

	/**
	 * @return the targetAddress
	 */
	public String getTargetAddress() {
		return targetAddress;
	}

	public String getNickName() {
		return nickName;
	}

	/**
	 * @return the testExt
	 */
	public TestExt getTestExt() {
		return testExt;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param srcDeviceType
	 *            the srcDeviceType to set
	 */
	public void setSrcDeviceType(EnumProbeClass srcDeviceType) {
		this.srcDeviceType = srcDeviceType;
	}

	/**
	 * @param srcDeviceId
	 *            the srcDeviceId to set
	 */
	public void setSrcDeviceId(String srcDeviceId) {
		this.srcDeviceId = srcDeviceId;
	}

	/**
	 * @param srcDeviceName
	 *            the srcDeviceName to set
	 */
	public void setSrcDeviceName(String srcDeviceName) {
		this.srcDeviceName = srcDeviceName;
	}

	/**
	 * @param targetName
	 *            the targetName to set
	 */
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	/**
	 * @param senderType
	 *            the senderType to set
	 */
	public void setSenderType(EnumSenderType senderType) {
		this.senderType = senderType;
	}

	/**
	 * @param testFlag
	 *            the testFlag to set
	 */
	public void setTestFlag(String testFlag) {
		this.testFlag = testFlag;
	}

	/**
	 * @param targetDeviceId
	 *            the targetDeviceId to set
	 */
	public void setTargetDeviceId(String targetDeviceId) {
		this.targetDeviceId = targetDeviceId;
	}

	/**
	 * @param targetDeviceType
	 *            the targetDeviceType to set
	 */
	public void setTargetDeviceType(EnumTargetDeviceType targetDeviceType) {
		this.targetDeviceType = targetDeviceType;
	}

	/**
	 * @param srcDeviceIFName
	 *            the srcDeviceIFName to set
	 */
	public void setSrcDeviceIFName(String srcDeviceIFName) {
		this.srcDeviceIFName = srcDeviceIFName;
	}

	/**
	 * @param sourceAddress
	 *            the sourceAddress to set
	 */
	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	/**
	 * @param targetAddress
	 *            the targetAddress to set
	 */
	public void setTargetAddress(String targetAddress) {
		this.targetAddress = targetAddress;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @param testExt
	 *            the testExt to set
	 */
	public void setTestExt(TestExt testExt) {
		this.testExt = testExt;
	}

}
