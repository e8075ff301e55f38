/*
 * Header-side schema field that passes its name, type and doc unchanged to TLVField.
 */
package com.syberel.cbb.caculator.odae.tlvpackage.model;

public class TLVHeadField extends TLVField
{
    public TLVHeadField(String fieldName, String fieldType, String fieldDoc)
    {
        super(fieldName, fieldType, fieldDoc);
    }
}
