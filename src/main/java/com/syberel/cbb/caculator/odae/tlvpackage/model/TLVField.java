package com.syberel.cbb.caculator.odae.tlvpackage.model;

/**
 * A field of an Avro record schema: name, type and doc. JsonUtil writes the getters as the
 * schema's field entries.
 */
public class TLVField
{
    private final String name;

    private final String type;

    private final String doc;

    public TLVField(String fieldName, String fieldType, String fieldDoc)
    {
        this.name = fieldName;
        this.type = fieldType;
        this.doc = fieldDoc;
    }

    public String getName()
    {
        return this.name;
    }

    public String getType()
    {
        return this.type;
    }

    public String getDoc()
    {
        return this.doc;
    }
}
