/*
 * Turns performance data and header descriptions into Avro binary bytes. createGenericRecordList
 * maps an SBIPerformanceDataList onto GenericRecords of a schema given as JSON.
 * serializeAvroObject then writes those records back to back into one byte array.
 * createAvroHeaderPackage builds a single header record whose schema is the JSON form of a
 * TLVPackageHead. It fills the record from that head's field docs.
 */
package com.syberel.cbb.caculator.odae.tlvpackage.util;

import com.syberel.cbb.caculator.odae.ConstValues;
import com.syberel.cbb.caculator.odae.tlvpackage.model.TLVHeadField;
import com.syberel.cbb.caculator.odae.tlvpackage.model.TLVPackageHead;
import com.utraffic.cbb.calculation.sdk.perfdata.bean.SBIPerformanceData;
import com.utraffic.cbb.calculation.sdk.perfdata.bean.SBIPerformanceDataList;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class AvroSerializationHelper
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TLVPackageModelHelper.class);

    /**
     * Serialize generic record obj based on schema into byte array, return byte array
     *
     * @param schemaJson
     *            json String corresponding to schema
     * @param recordlist
     *            GenericRecord list
     */
    public byte[] serializeAvroObject(String schemaJson, List<GenericRecord> recordlist)
    {
        // An empty list returns an empty array before the schema is parsed, so the schema JSON is
        // not checked in that case.
        if (recordlist.isEmpty())
        {
            return new byte[0];
        }
        else
        {
            Schema schema = new Schema.Parser().parse(schemaJson);
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // To serialize data into stream
            GenericDatumWriter<GenericRecord> writerAvro = new GenericDatumWriter<>(schema);
            // Passing null asks for a fresh encoder. It buffers output, so each write is followed
            // by flush to move the bytes into out.
            Encoder encoder = EncoderFactory.get().binaryEncoder(out, null);
            try
            {
                for (GenericRecord record : recordlist)
                {
                    // Null entries are skipped; the remaining records are concatenated with no
                    // separators or count.
                    if (record != null)
                    {
                        writerAvro.write(record, encoder);
                        encoder.flush();
                    }
                }
            }
            catch (IOException e)
            {
                // The exception is not rethrown, so the bytes written before the failure are still
                // returned.
                LOGGER.error("IOException : Could not serializeAvroObject.");
            }
            return out.toByteArray();
        }
    }

    /**
     *
     * @param schemaJson
     *            json String corresponding to schema
     * @param sendData
     *            SBIPerformanceDataList to convert into records
     * @return List<GenericRecord> list of GenericRecord from Avro
     */
    public List<GenericRecord> createGenericRecordList(String schemaJson, SBIPerformanceDataList sendData)
    {
        List<SBIPerformanceData> dataList = sendData.getData();
        // An empty data list returns an empty list without parsing the schema.
        if (dataList.isEmpty())
        {
            return new ArrayList<>(0);
        }
        List<GenericRecord> recordList = new ArrayList<>(dataList.size());
        Schema schema = new Schema.Parser().parse(schemaJson);
        long timeId = sendData.getCollectTime();
        int period = sendData.getPeriodSecond();
        int resSpecId = sendData.getResSpecID();
        // Indicator field names use this prefix; for resSpecId 12 and indicator ID 305 the key is
        // "r12_i305".
        String strResSpecId = "r" + resSpecId + '_';
        for (SBIPerformanceData data : dataList)
        {
            // Entries without a resource ID are logged and left out, so the result can be shorter
            // than the input.
            if (StringUtils.isEmpty(data.getResID()))
            {
                String msgError = "ResID is empty for resSpecId :" + resSpecId;
                LOGGER.error(msgError);
                continue;
            }
            GenericRecord datarec = new GenericData.Record(schema);
            datarec.put(ConstValues.RES_ID, data.getResID());
            datarec.put(ConstValues.TIME_ID, timeId);
            datarec.put(ConstValues.PERIOD, period);
            int indiCount = data.getIndicatorIDList().size();
            // Values are paired with IDs by index, so the value list needs at least as many
            // entries as the ID list. Each derived name has to exist as a field of the parsed
            // schema.
            for (int i = 0; i < indiCount; i++)
            {
                String indicatorId = strResSpecId + 'i' + data.getIndicatorIDList().get(i);
                datarec.put(indicatorId, data.getIndicatorValueList().get(i));
            }
            recordList.add(datarec);
        }

        LOGGER.warn("Record List size for Res SpecID :{} is {}", resSpecId, recordList.size());
        return recordList;
    }

    /**
     * Schema and data both come from tlvHead: its JSON is parsed as the schema, and the docs of
     * fields 0 and 1 supply the data type and the operation.
     */
    public byte[] createAvroHeaderPackage(TLVPackageHead tlvHead)
    {
        String tlvHeadJson = " ";
        try
        {
            tlvHeadJson = JsonUtil.toJson(tlvHead);
            Schema schema = new Schema.Parser().parse(tlvHeadJson);
            GenericDatumWriter<GenericRecord> datumWriter = new GenericDatumWriter<>(schema);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Encoder encoder = EncoderFactory.get().binaryEncoder(baos, null);
            GenericRecord datarec = new GenericData.Record(schema);
            String dataTypeString = tlvHead.getFields().get(0).getDoc();
            String operationType = tlvHead.getFields().get(1).getDoc();
            datarec.put(ConstValues.HEADER_DATATYPE, dataTypeString);
            // The operation doc is parsed back to a number, for example "1" to 1. Only IOException
            // is caught, so a non-numeric doc throws NumberFormatException to the caller.
            datarec.put(ConstValues.HEADER_OPERATION, Integer.valueOf(operationType));
            // The option is always written as "empty", whatever doc the option field carries.
            datarec.put(ConstValues.HEADER_OPTION, "empty");
            datumWriter.write(datarec, encoder);
            encoder.flush();
            return baos.toByteArray();
        }
        catch (IOException e) {
            LOGGER.error("Could not createTLVHeadByte.");
            return new byte[0];
        }
    }
}
