/*
 * Body-side schema field that passes its name, type and doc unchanged to TLVField.
 */
package com.syberel.cbb.caculator.odae.tlvpackage.model;

public class TLVBodyField extends TLVField
{
    public TLVBodyField(String fieldName, String fieldType, String fieldDoc)
    {
        super(fieldName, fieldType, fieldDoc);
    }
}
