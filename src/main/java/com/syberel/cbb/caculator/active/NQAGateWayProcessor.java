/*
 * Handles one batch of test results in place. It drops elements that are not results, posts each
 * non-Y1564 result to the URLs of its cached test, and removes on-demand results. It then encodes
 * what is left to binary with an adaptor picked by the first element's class, sends the bytes to
 * the socket and super AP clients, and passes the same list to the next processors. Callers
 * therefore see the filtered list, which must support Iterator.remove. Both collaborators come
 * through setters, and resultAdaptors must be set before a non-empty batch arrives.
 */
package com.syberel.cbb.caculator.active;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.TestResult;
import com.syberel.cbb.caculator.DataProcessor;
import com.syberel.cbb.caculator.model.SimpleTest;
import com.syberel.cbb.caculator.odae.socket.SocketClientManager;
import com.syberel.cbb.common.api.RestSender;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NQAGateWayProcessor implements DataProcessor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(NQAGateWayProcessor.class);

    private final SocketClientManager socketClientMgr = SocketClientManager.getInstance();

    private final SuperApClientMgr superApClientMgr = SuperApClientMgr.getInstance();

    private List<DataProcessor> nextProcessors;

    private Map<String, ResultAdaptor> resultAdaptors;

    @Override
    public void process(List<?> list)
    {
        EnumTestType testType = null;

        Iterator<?> it = list.iterator();
        while (it.hasNext())
        {
            Object obj = it.next();
            // Elements that are not results leave the batch, since the adaptors and the next
            // processors handle results only.
            if (!(obj instanceof TestResult))
            {
                LOGGER.error("can not process {}", obj.getClass().getName());
                it.remove();
                continue;
            }
            TestResult result = (TestResult)obj;
            if (testType == null)
            {
                testType = result.getTestType();
            }

            // Y1564和流拨测的结果不转发给其他处理器
            if (result.getTestType() == EnumTestType.Y1564FLOW || result.getTestType() == EnumTestType.Y1564)
            {
                // Y1564 results are not posted and not removed, so they are still encoded and
                // passed on.
                continue;
            }
            else
            {
                SimpleTest test = TestCache.INSTANCE.getTest(result.getTestType(), result.getTestId());
                if (test == null)
                {
                    LOGGER.error("can not find test test type:{},testid:{}",
                        result.getTestType(),
                        result.getTestId());
                    // A result whose test is not cached stays in the batch, unposted.
                    continue;
                }
                if (test.getSenderType() == EnumSenderType.ONDEMAND)
                {
                    send2OtherProcesser(test, result);
                    // On-demand results are posted and then removed, so they are neither encoded
                    // nor seen by later processors; all other results get both.
                    it.remove();
                }
                else
                {
                    send2OtherProcesser(test, result);
                }
            }
        }
        saveToDruid(list);
    }

    private void saveToDruid(List<?> list)
    {
        // 发送二进制
        if (!CollectionUtils.isEmpty(list) && !CollectionUtils.isEmpty(pareAvro(list)))
        {
            List<byte[]> avros = pareAvro(list);
            long start = System.currentTimeMillis();
            socketClientMgr.sendBinaryData(avros);
            // Both clients get the same packet list, the socket client first.
            superApClientMgr.sendData(avros);
            if (LOGGER.isWarnEnabled())
            {
                LOGGER.warn("send data cost {} ms", System.currentTimeMillis() - start);
            }
        }

        // The next processors run even when nothing was encoded or sent.
        if (this.nextProcessors == null)
        {
            return;
        }

        for (DataProcessor processor : this.nextProcessors)
        {
            processor.process(list);
        }
    }

    // 发送URL的结果，不判断阈值
    private void send2OtherProcesser(SimpleTest test, TestResult result)
    {
        // Each URL receives a body holding the single key "result".
        Map<String, Object> param = new HashMap<>();
        param.put("result", result);
        String[] urls = test.getResultProcessorUrls();
        if (ArrayUtils.isEmpty(urls))
        {
            return;
        }
        for (String url : urls)
        {
            try
            {
                RestSender.post(url, param);
            }
            catch (ServiceException e)
            {
                // A failed post is logged and the loop goes on to the remaining URLs.
                LOGGER.error("post result to url:{} error", url, e);
            }
        }
    }

    // 处理完输出的数据转化成二进制
    private List<byte[]> pareAvro(List<?> resultList)
    {
        if (CollectionUtils.isEmpty(resultList))
        {
            return Collections.emptyList();
        }
        TestResult rst = (TestResult)resultList.get(0);
        // The batch is assumed to hold one result class, since only the first element picks the
        // adaptor; a batch of IcmpJitterTestResult looks up the key "IcmpJitterTestResult".
        ResultAdaptor adaptor = this.resultAdaptors.get(rst.getClass().getSimpleName());
        if (adaptor == null)
        {
            // With no adaptor registered for that class, nothing is encoded and nothing is sent.
            return Collections.emptyList();
        }
        return adaptor.pareAvro(resultList);
    }

    public void setNextProcessors(List<DataProcessor> nextProcessors)
    {
        this.nextProcessors = nextProcessors;
    }

    public void setResultAdaptors(Map<String, ResultAdaptor> resultAdaptors)
    {
        this.resultAdaptors = resultAdaptors;
    }
}
