/*
 * Request carrying what a schema package header needs. The only way to build one is the static
 * factory, which fixes the header namespace, type, name, option and operation. It leaves the data
 * type and schema JSON to the caller. TLVPackageModelHelper.initTLVHead reads these values to
 * build the TLVPackageHead that is later serialized.
 */
package com.syberel.cbb.caculator.odae.tlvpackage.model;

import com.syberel.cbb.caculator.odae.ConstValues;

public final class TlvPackageRequestDTO
{
    /**
     * Default operation code set on every new request; it ends up as the header's operation field.
     */
    private static final int SCHEMA_PACKET = 1;

    private final String headNameSpace;

    private final String headType;

    private final String headName;

    private final String dataType;

    private final String option;

    private final String schemaJson;

    /**
     * The only mutable field, so the operation can be changed after construction and before
     * initTLVHead reads it.
     */
    private Integer operation;

    /**
     * Private so that callers must go through initSchemaJsonTlvPackageRequestDTO.
     */
    private TlvPackageRequestDTO(String dataType, String schemaJson)
    {
        this.headNameSpace = ConstValues.RECORD_NAMESPACE;
        this.headType = ConstValues.RECORD_TYPE;
        this.headName = "AVROHeader";
        // This text becomes the doc of the header option field; the serialized header still writes
        // "empty" as the option value.
        this.option = "for extension";
        this.operation = SCHEMA_PACKET;

        this.dataType = dataType;
        this.schemaJson = schemaJson;
    }

    public static TlvPackageRequestDTO initSchemaJsonTlvPackageRequestDTO(String dataType, String schemaJson)
    {
        return new TlvPackageRequestDTO(dataType, schemaJson);
    }

    public String getHeadNameSpace()
    {
        return headNameSpace;
    }

    public String getHeadType()
    {
        return headType;
    }

    public String getHeadName()
    {
        return headName;
    }

    public String getDataType()
    {
        return dataType;
    }

    public String getOption()
    {
        return option;
    }

    public String getSchemaJson()
    {
        return schemaJson;
    }

    public Integer getOperation()
    {
        return operation;
    }

    /**
     * A null here reaches initTLVHead as the text "null", which the header serializer cannot parse
     * as an integer.
     */
    public void setOperation(Integer operation)
    {
        this.operation = operation;
    }
}
