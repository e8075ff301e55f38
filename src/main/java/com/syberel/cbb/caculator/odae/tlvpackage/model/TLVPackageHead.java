/*
 * Immutable description of a package header as an Avro record schema, holding namespace, type,
 * name and field list. AvroSerializationHelper turns an instance into JSON and parses that JSON as
 * the Avro schema for the header record.
 */
package com.syberel.cbb.caculator.odae.tlvpackage.model;

import java.util.List;

public class TLVPackageHead
{
    private final String namespace;

    private final String type;

    private final String name;

    /**
     * Order matters: the serializer reads the doc of entry 0 as the data type and entry 1 as the
     * operation.
     */
    private final List<TLVHeadField> fields;

    public String getNamespace()
    {
        return this.namespace;
    }

    public String getType()
    {
        return this.type;
    }

    public String getName()
    {
        return this.name;
    }

    public List<TLVHeadField> getFields()
    {
        return this.fields;
    }

    public TLVPackageHead(String namespace, String type, String name, List<TLVHeadField> fields)
    {
        this.namespace = namespace;
        this.type = type;
        this.name = name;
        // The list is stored as given, so later changes by the caller show through getFields.
        this.fields = fields;
    }
}
