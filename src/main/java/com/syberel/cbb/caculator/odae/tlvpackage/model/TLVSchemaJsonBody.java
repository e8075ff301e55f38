/*
 * Immutable description of a body record schema whose namespace, name and field list come from the
 * caller. The type is always the record constant. The getters expose the values for building the
 * schema JSON.
 */
package com.syberel.cbb.caculator.odae.tlvpackage.model;

import com.syberel.cbb.caculator.odae.ConstValues;

import java.util.List;

public class TLVSchemaJsonBody
{
    private final String namespace;

    private final String type;

    private final String name;

    private final List<TLVBodyField> fields;

    /**
     * The third parameter holds the body fields despite its name; it is stored without copying.
     */
    public TLVSchemaJsonBody(String avroNamespace, String avroName, List<TLVBodyField> headFields)
    {
        this.namespace = avroNamespace;
        // The type is not a parameter, so every instance describes a record schema.
        this.type = ConstValues.RECORD_TYPE;
        this.name = avroName;
        this.fields = headFields;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public List<TLVBodyField> getFields() {
        return this.fields;
    }
}
