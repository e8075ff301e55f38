/*
 * Builds the TLV header model and supplies fixed protocol and version numbers. initTLVHead copies
 * the request DTO's header namespace, type and name into a TLVPackageHead. It adds three fields in
 * a fixed order: data type, operation and option. AvroSerializationHelper.createAvroHeaderPackage
 * depends on that order when it reads the first two fields by index.
 */
package com.syberel.cbb.caculator.odae.tlvpackage.util;

import com.syberel.cbb.caculator.odae.ConstValues;
import com.syberel.cbb.caculator.odae.tlvpackage.model.TLVHeadField;
import com.syberel.cbb.caculator.odae.tlvpackage.model.TLVPackageHead;
import com.syberel.cbb.caculator.odae.tlvpackage.model.TlvPackageRequestDTO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TLVPackageModelHelper
{
    public static final int TLVPROTOCOL = 1;

    public static final int TLVVERSION = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(TLVPackageModelHelper.class);

    public TLVPackageModelHelper()
    {
    }

    /**
     * Returns the constant protocol number boxed as an Integer.
     */
    public Integer initTLVProtocol()
    {
        return TLVPROTOCOL;
    }

    public Integer initTLVVersion()
    {
        return TLVVERSION;
    }

    /**
     * Field order matters: index 0 is the data type and index 1 the operation, which the header
     * serializer reads by position.
     */
    public TLVPackageHead initTLVHead(TlvPackageRequestDTO tlvDTO)
    {
        LOGGER.info("enter initTLVHead");
        List<TLVHeadField> tlvFields = new ArrayList<>(3);
        TLVHeadField dataTypeField = new TLVHeadField(ConstValues.HEADER_DATATYPE, "string", tlvDTO.getDataType());
        // The operation is stored as text in the doc, for example 1 becomes "1". It is parsed back
        // when the header is serialized.
        TLVHeadField operationField = new TLVHeadField(ConstValues.HEADER_OPERATION, "int",  String.valueOf(tlvDTO.getOperation()));
        TLVHeadField optionField = new TLVHeadField(ConstValues.HEADER_OPTION, "string", tlvDTO.getOption());
        tlvFields.add(dataTypeField);
        tlvFields.add(operationField);
        tlvFields.add(optionField);
        TLVPackageHead tlvHead = new TLVPackageHead(tlvDTO.getHeadNameSpace(), tlvDTO.getHeadType(), tlvDTO.getHeadName(), tlvFields);
        LOGGER.info("end initTLVHead");
        return tlvHead;
    }
}
