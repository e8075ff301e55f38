/*
 * Turns SBI performance data lists into framed TLV packets for a socket. For each non-empty list
 * it builds a type classifier and a JSON Avro schema. It emits a schema packet when that type's
 * schema is new or changed, then one or more Avro data packets, splitting lists of more than 500
 * records. Each packet holds protocol, version, head length, Avro head, body length and body.
 * Packets are appended to one buffer, which is moved to the result list whenever the next packet
 * would overflow about 500 KB. A single lazily created instance is shared.
 */
package com.syberel.cbb.caculator.odae.tlvpackage;

import com.huawei.sqm.common.Pair;
import com.syberel.cbb.caculator.odae.ConstValues;
import com.syberel.cbb.caculator.odae.socket.inf.PerfDataRecord;
import com.syberel.cbb.caculator.odae.socket.model.PerfDataField;
import com.syberel.cbb.caculator.odae.tlvpackage.model.TLVPackageHead;
import com.syberel.cbb.caculator.odae.tlvpackage.model.TlvPackageRequestDTO;
import com.syberel.cbb.caculator.odae.tlvpackage.util.AvroSerializationHelper;
import com.syberel.cbb.caculator.odae.tlvpackage.util.TLVPackageModelHelper;
import com.utraffic.cbb.calculation.sdk.perfdata.bean.ListOfSBIDatas;
import com.utraffic.cbb.calculation.sdk.perfdata.bean.SBIPerformanceData;
import com.utraffic.cbb.calculation.sdk.perfdata.bean.SBIPerformanceDataList;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.generic.GenericRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TLVPackageUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TLVPackageUtil.class);
    /**
     * Soft limit of 512000 bytes for each output array. A packet larger than this is still written
     * whole, into a fresh buffer.
     */
    private static final int ODAE_SOCKET_STREAM_MAX_SIZE = 500 * 1024;

    /**
     * Serves both as the record-count threshold for splitting and as the size of each chunk, so a
     * list of exactly 500 records is sent unsplit.
     */
    private static final int SPLIT_SIZE = 500;
    private static final int NUM_2 = 2;
    private static final int NUM_3 = 3;
    private static final int NUM_4 = 4;
    private static final int NUM_8 = 8;
    private static final int NUM_16 = 16;
    private static final int NUM_24 = 24;
    private static final int NUM_0XFF = 0xFF;

    private final TLVPackageModelHelper tlvPackageModelHelper;
    private final AvroSerializationHelper avroHelper = new AvroSerializationHelper();

    private TLVPackageUtil() {
        tlvPackageModelHelper = new TLVPackageModelHelper();
    }

    public static TLVPackageUtil getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * 转为AVRO格式的二进制流
     * @param sbiDataList sbi数据
     * @return streams 数据流
     */
    public List<byte[]> convertDataToAvroTlvPackets(ListOfSBIDatas sbiDataList) {
        List<byte[]> listByteArrays = new ArrayList<>();
        List<SBIPerformanceDataList> sendDataList = sbiDataList.getListPfmDatas();
        Map<String, String> schemaMap = new HashMap<>();
        Pair<ByteArrayOutputStream, Integer> tlvPackets = new Pair<>(new ByteArrayOutputStream(), 0);
        for (SBIPerformanceDataList sendData : sendDataList) {
            // An empty list produces neither a schema packet nor a data packet.
            if (sendData.getData().isEmpty()) {
                continue;
            }
            int resSpecId = sendData.getResSpecID();
            String dataType = this.makeDataTypeClassifierString(resSpecId);
            // The schema is built only from the first record's indicator IDs, so the later records
            // in the same list are encoded against those fields.
            String schemaJson = generateBodySchema(
                    resSpecId,
                    sendData.getPeriodSecond(),
                    sendData.getData().get(0).getIndicatorIDList());
            // schemaMap remembers the last schema sent for each data type within this call only.
            // Two lists with resSpecId 12 and the same indicators yield one schema packet; if the
            // second list has a different indicator set, a second schema packet goes out before
            // its data.
            boolean bNeedAddSchemaTLV = true;
            if (schemaMap.containsKey(dataType)) {
                if (schemaJson.equalsIgnoreCase(schemaMap.get(dataType))) {
                    bNeedAddSchemaTLV = false;
                } else {
                    schemaMap.put(dataType, schemaJson);
                    LOGGER.info("Body Schema DataType: {}, Schema:{}", dataType, schemaJson);
                }
            } else {
                schemaMap.put(dataType, schemaJson);
                LOGGER.info("Body Schema DataType: {}, Schema:{}", dataType, schemaJson);
            }
            TlvPackageRequestDTO tlvDTO = TlvPackageRequestDTO.initSchemaJsonTlvPackageRequestDTO(dataType, schemaJson);
            try {
                // The schema packet must be built before packageTlvData runs, because
                // packageTlvData sets the operation to 2 on this same DTO; reversing the order
                // would give the schema packet's head that operation.
                processNeedAddSchemaTLV(listByteArrays, tlvPackets, bNeedAddSchemaTLV, tlvDTO);
                byte[] bytesData = null;
                List<SBIPerformanceDataList> sendDataInnerList = null;

                if (SPLIT_SIZE < sendData.getData().size()) {
                    sendDataInnerList = splitSBIDataToSmallDataList(sendData);
                } else {
                    bytesData = packageTlvData(tlvDTO, sendData);
                }
                if (null != sendDataInnerList) {
                    processSendInnerList(listByteArrays, tlvPackets, tlvDTO, sendDataInnerList);
                } else {
                    processSendOther(listByteArrays, tlvPackets, bytesData);
                }
            } catch (IOException e) {
                // The IOException is only logged, and processing continues with the next list.
                LOGGER.error("Exception in the convertDataToAvroTlvPackets generation");
            }
        }
        // Flushes whatever is left in the last buffer; an empty buffer adds nothing to the result.
        if (tlvPackets.getFirst().toByteArray().length != 0) {
            listByteArrays.add(tlvPackets.getFirst().toByteArray());
        }
        return listByteArrays;
    }

    private void processSendOther(List<byte[]> listByteArrays, Pair<ByteArrayOutputStream, Integer> tlvPackets,
            byte[] bytesData) throws IOException {
        // The check here is >=, so a packet that would make the buffer exactly 512000 bytes starts
        // a new buffer. bytesData is null only when the list was split, and the other branch
        // handles that case.
        if (tlvPackets.getSecond() + (bytesData == null ? 0 : bytesData.length) >= ODAE_SOCKET_STREAM_MAX_SIZE) {
            listByteArrays.add(tlvPackets.getFirst().toByteArray());
            tlvPackets.setFirst(new ByteArrayOutputStream());
            tlvPackets.setSecond(0);
        }
        if (bytesData != null) {
            tlvPackets.getFirst().write(bytesData);
            tlvPackets.setSecond(tlvPackets.getSecond() + bytesData.length);
        }
    }

    private void processSendInnerList(List<byte[]> listByteArrays, Pair<ByteArrayOutputStream, Integer> tlvPackets,
            TlvPackageRequestDTO tlvDTO, List<SBIPerformanceDataList> sendDataInnerList) throws IOException {
        for (SBIPerformanceDataList sendDataInner : sendDataInnerList) {
            byte[] bytesDataInner = packageTlvData(tlvDTO, sendDataInner);
            int bodyinnerlen = bytesDataInner.length;

            // With the limit at 512000 and a buffer holding 400000 bytes, a 150000-byte chunk
            // packet triggers a flush, and that packet starts the next buffer.
            if(tlvPackets.getSecond() + bodyinnerlen > ODAE_SOCKET_STREAM_MAX_SIZE){
                listByteArrays.add(tlvPackets.getFirst().toByteArray());
                tlvPackets.setFirst(new ByteArrayOutputStream());
                tlvPackets.setSecond(0);
            }
            LOGGER.warn("After split small data TLV body length = {}", bodyinnerlen);
            tlvPackets.getFirst().write(bytesDataInner);
            tlvPackets.setSecond(tlvPackets.getSecond() + bodyinnerlen);
        }
    }

    private void processNeedAddSchemaTLV(List<byte[]> listByteArrays, Pair<ByteArrayOutputStream, Integer> tlvPackets,
            boolean bNeedAddSchemaTLV, TlvPackageRequestDTO tlvDTO) throws IOException {
        if (bNeedAddSchemaTLV) {
            byte[] bytesSchemaJson = packageTlvSchemaJson(tlvDTO);
            if(tlvPackets.getSecond() + bytesSchemaJson.length > ODAE_SOCKET_STREAM_MAX_SIZE) {
                listByteArrays.add(tlvPackets.getFirst().toByteArray());
                tlvPackets.setFirst(new ByteArrayOutputStream());
                tlvPackets.setSecond(0);
            }
            tlvPackets.getFirst().write(bytesSchemaJson);
            tlvPackets.setSecond(tlvPackets.getSecond() + bytesSchemaJson.length);
        }
    }

    /**
     * Schema JSON 的TLV整包
     */
    private byte[] packageTlvSchemaJson(TlvPackageRequestDTO tlvDTO) {
        // 协议和版本
        Integer tlvProtocol = tlvPackageModelHelper.initTLVProtocol();
        Integer tlvVersion = tlvPackageModelHelper.initTLVVersion();
        // TLV包头
        TLVPackageHead tlvHead = tlvPackageModelHelper.initTLVHead(tlvDTO);
        // TLV各部分字节
        byte[] protocolVersionByte = createProtocolVersionByte(tlvProtocol, tlvVersion);
        byte[] tlvHeadByte = createTLVHeadByte(tlvHead);
        byte[] tlvBodyByte = createTLVJsonBodyByte(tlvDTO.getSchemaJson());
        int headLength = tlvHeadByte.length;
        int bodyLength = tlvBodyByte.length;
        byte[] headLengthByte = createTLVHeadLengthByte(headLength);
        byte[] bodyLengthByte = createTLVBodyLengthByte(bodyLength);
        // TLV整包
        return createTLVPackageByte(protocolVersionByte, headLengthByte, tlvHeadByte, bodyLengthByte, tlvBodyByte);
    }

    /**
     * 性能数据的TLV整包
     */
    private byte[] packageTlvData(TlvPackageRequestDTO tlvDTO, SBIPerformanceDataList sendData) {
        // 协议和版本
        Integer tlvProtocol = tlvPackageModelHelper.initTLVProtocol();
        Integer tlvVersion = tlvPackageModelHelper.initTLVVersion();
        // TLV包头
        tlvDTO.setOperation(2);
        TLVPackageHead tlvHead = tlvPackageModelHelper.initTLVHead(tlvDTO);
        // TLV各部分字节
        byte[] protocolVersionByte = createProtocolVersionByte(tlvProtocol, tlvVersion);
        byte[] tlvHeadByte = createTLVHeadByte(tlvHead);
        byte[] tlvBodyByte = createTLVDataBodyByte(tlvDTO.getSchemaJson(), sendData);
        int headLength = tlvHeadByte.length;
        int bodyLength = tlvBodyByte.length;
        byte[] headLengthByte = createTLVHeadLengthByte(headLength);
        byte[] bodyLengthByte = createTLVBodyLengthByte(bodyLength);
        // TLV整包
        return createTLVPackageByte(protocolVersionByte, headLengthByte, tlvHeadByte, bodyLengthByte, tlvBodyByte);
    }

    /**
     * TLV包协议和版本
     */
    private byte[] createProtocolVersionByte(Integer tlvProtocol, Integer tlvVersion) {
        // byteValue keeps only the low 8 bits, so each of protocol and version takes exactly one
        // byte.
        byte protocolByte = tlvProtocol.byteValue();
        byte versionByte = tlvVersion.byteValue();
        byte[] protocolVersionByte = new byte[NUM_2];

        protocolVersionByte[0] = protocolByte;
        protocolVersionByte[1] = versionByte;
        return protocolVersionByte;
    }

    /**
     * TLV包头
     */
    private byte[] createTLVHeadByte(TLVPackageHead tlvHead) {
        return avroHelper.createAvroHeaderPackage(tlvHead);
    }

    /**
     * 数据类型标识，格式为 networkinsight_0_metric_资源规格ID
     */
    private String makeDataTypeClassifierString(int resSpecId) {
        // The period part is fixed at 0 regardless of the data's period. For resSpecId 12 the
        // result is PRODUCT_NAME, then "_0_", DATA_CATEGORY, "_12".
        int period = 0;
        String devType = ConstValues.DATA_CATEGORY;
        StringBuffer buff = new StringBuffer(ConstValues.PRODUCT_NAME);
        buff.append('_').append(period).append('_').append(devType).append('_').append(resSpecId);
        return buff.toString();
    }

    /**
     * 生成包体Schema，指标按ID排序
     */
    private String generateBodySchema(int resSpecId, long period, List<Integer> indiIds) {
        // For resSpecId 12, period 300 and indicators [5, 3], the fields become the period as int
        // "300", then r12_i3 and r12_i5 as double. Sorting keeps the schema text identical for
        // identical indicator sets, whatever their order, which the schemaMap comparison relies
        // on.
        PerfDataRecord dataRecord = new PerfDataRecord();
        dataRecord.addField(new PerfDataField(ConstValues.PERIOD, "int", String.valueOf(period)));
        String strResSpecId = "r" + resSpecId + "_";
        List<Integer> sortedList = new ArrayList<>(indiIds);
        Collections.sort(sortedList);
        for (Integer indiId : sortedList) {
            String indicator = strResSpecId + 'i' + indiId;
            dataRecord.addField(new PerfDataField(indicator, "double", indicator));
        }
        return JsonUtil.toJson(dataRecord);
    }

    /**
     * TLV包头长度
     */
    private byte[] createTLVHeadLengthByte(int headLength) {
        byte[] headLengthByte = new byte[NUM_2];
        // Big-endian over two bytes, holding the low 16 bits of the length; for example, 300
        // becomes 0x01 0x2C.
        headLengthByte[1] = (byte) (headLength & NUM_0XFF);
        headLengthByte[0] = (byte) ((headLength >> NUM_8) & NUM_0XFF);
        return headLengthByte;
    }

    /**
     * TLV包体长度
     */
    private byte[] createTLVBodyLengthByte(int bodyLength) {
        byte[] bodyLengthByte = new byte[NUM_4];
        // Big-endian over four bytes; for example, 70000 (0x00011170) becomes 00 01 11 70.
        bodyLengthByte[NUM_3] = (byte) (bodyLength & NUM_0XFF);
        bodyLengthByte[NUM_2] = (byte) ((bodyLength >> NUM_8) & NUM_0XFF);
        bodyLengthByte[1] = (byte) ((bodyLength >> NUM_16) & NUM_0XFF);
        bodyLengthByte[0] = (byte) ((bodyLength >> NUM_24) & NUM_0XFF);
        return bodyLengthByte;
    }

    /**
     * TLV包体 格式为JSON
     */
    private byte[] createTLVJsonBodyByte(String tlvSchemaJsonBody) {
        try {
            // UTF-8 is always available on the Java platform, so the empty-array fallback is not
            // expected in practice.
            return tlvSchemaJsonBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("Unable to get the bytes from '{}'.", tlvSchemaJsonBody, e);
            return new byte[0];
        }
    }

    /**
     * TLV包体 格式为AVRO二进制流
     */
    private byte[] createTLVDataBodyByte(String schemaJson, SBIPerformanceDataList sendData) {
        // The same schema JSON that may have gone out in the schema packet is used to build and
        // serialize the records.
        List<GenericRecord> mediaList = avroHelper.createGenericRecordList(schemaJson, sendData);
        return avroHelper.serializeAvroObject(schemaJson, mediaList);
    }

    /**
     * 整包
     */
    private byte[] createTLVPackageByte(byte[] protocolVersionByte, byte[] headLengthByte, byte[] tlvHeadByte,
            byte[] bodyLengthByte, byte[] tlvBodyByte) {
        int startIndex = 0;
        int index = 0;
        // The total is 8 fixed bytes (2 protocol/version, 2 head length, 4 body length) plus the
        // head and body. Parts are copied in that order, and index advances by each part's length.
        int length = protocolVersionByte.length + headLengthByte.length + tlvHeadByte.length + bodyLengthByte.length
                + tlvBodyByte.length;
        byte[] tlvPackageByte = new byte[length];
        System.arraycopy(protocolVersionByte, startIndex, tlvPackageByte, index, protocolVersionByte.length);
        index += protocolVersionByte.length;
        System.arraycopy(headLengthByte, startIndex, tlvPackageByte, index, headLengthByte.length);
        index += headLengthByte.length;
        System.arraycopy(tlvHeadByte, startIndex, tlvPackageByte, index, tlvHeadByte.length);
        index += tlvHeadByte.length;
        System.arraycopy(bodyLengthByte, startIndex, tlvPackageByte, index, bodyLengthByte.length);
        index += bodyLengthByte.length;
        System.arraycopy(tlvBodyByte, startIndex, tlvPackageByte, index, tlvBodyByte.length);
        return tlvPackageByte;
    }

    /**
     * Data splitting of Small Data.
     */
    private List<SBIPerformanceDataList> splitSBIDataToSmallDataList(SBIPerformanceDataList sendData) {
        // For 1200 records this yields chunks of 500, 500 and 200. Each chunk copies the collect
        // time, period and resSpecID from the original and gets an empty string as its first
        // constructor argument.
        List<SBIPerformanceDataList> lstData = new ArrayList<>();
        SBIPerformanceDataList smalldata;
        int batchcount = SPLIT_SIZE;
        List<SBIPerformanceData> data;
        int count = 0;
        data = new ArrayList<>(sendData.getData().size());
        for (SBIPerformanceData record : sendData.getData()) {
            data.add(record);
            count++;
            if (count == batchcount) {
                smalldata = new SBIPerformanceDataList("", data);
                smalldata.setCollectTime(sendData.getCollectTime());
                smalldata.setPeriodSecond(sendData.getPeriodSecond());
                smalldata.setResSpecID(sendData.getResSpecID());

                lstData.add(smalldata);
                // A new list is started for each chunk so that the previous chunk keeps its own
                // records.
                data = new ArrayList<>();
                count = 0;
            }
        }
        if (!data.isEmpty()) {
            smalldata = new SBIPerformanceDataList("", data);
            smalldata.setCollectTime(sendData.getCollectTime());
            smalldata.setPeriodSecond(sendData.getPeriodSecond());
            smalldata.setResSpecID(sendData.getResSpecID());
            lstData.add(smalldata);
        }
        return lstData;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM's
     * class initialization makes that creation happen once.
     */
    private static class SingletonInstance {
        private static final TLVPackageUtil INSTANCE = new TLVPackageUtil();

        private SingletonInstance() {
        }
    }
}
