package com.huawei.sqm.common;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.huawei.sqm.network.test.TwampTestExt;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the platform's test extension. Its JSON "type" names the subclass ("TWAMP" for
 * TwampTestExt); without one it is a plain TestExt.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = TestExt.class)
@JsonSubTypes(@JsonSubTypes.Type(value = TwampTestExt.class, name = "TWAMP"))
@Getter
@Setter
public class TestExt {
    private String[] resultProcessorUrlArray;
}
