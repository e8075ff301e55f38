package host;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.sqm.common.EnumTestType;
import com.syberel.cbb.caculator.DataProcessor;
import com.syberel.cbb.caculator.PoorQosNodeBPath;
import com.syberel.cbb.caculator.active.OverThresholdUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Does the host's part, as the platform that loads this module would: loads its Spring context and
 * hands it work.
 * <pre>
 * process &lt;seconds&gt; &lt;batch.json&gt;...   waits that long before each batch, then hands it to
 *                                   nqaGateWayProcessor (alarms start after the one-minute
 *                                   registration); a batch file names its result class and holds
 *                                   the results
 * path &lt;vpnId&gt; &lt;L2|L3&gt; &lt;src&gt; &lt;snk&gt;   prints PoorQosNodeBPath.getPath
 * over &lt;testType&gt; &lt;testId&gt; &lt;value&gt; &lt;indicatorId&gt;   prints computeOverThreshold
 * </pre>
 */
public final class ExampleHost {
    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring/caculator.xml")) {
            switch (args[0]) {
                case "process":
                    process(context.getBean("nqaGateWayProcessor", DataProcessor.class), args);
                    break;
                case "path":
                    System.out.println(PoorQosNodeBPath.getPath(args[1], args[2], args[3], args[4]));
                    break;
                case "over":
                    System.out.println(context.getBean(OverThresholdUtil.class).computeOverThreshold(
                        EnumTestType.valueOf(args[1]), Long.parseLong(args[2]), Double.parseDouble(args[3]),
                        Integer.parseInt(args[4])));
                    break;
                default:
                    System.out.println("usage: process <seconds> <batch.json>... | path <vpnId> <L2|L3> <src> <snk>"
                        + " | over <testType> <testId> <value> <indicatorId>");
            }
        }
        // Closing the context shut the alarm executor down; its queued alarm work still runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Active alarmExecutor")) {
                thread.join();
            }
        }
        System.exit(0);
    }

    private static void process(DataProcessor gateway, String[] args) throws Exception {
        for (int i = 2; i < args.length; i++) {
            TimeUnit.SECONDS.sleep(Long.parseLong(args[1]));
            List<Object> results = readBatch(new File(args[i]));
            System.out.println("process " + args[i] + ": " + results.size() + " results");
            gateway.process(results);
        }
    }

    /**
     * The results of a batch file, as instances of the result class it names.
     */
    public static List<Object> readBatch(File file) throws Exception {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        JsonNode batch = mapper.readTree(file);
        Class<?> resultClass = Class.forName(batch.get("resultClass").asText());
        List<Object> results = new ArrayList<>();
        for (JsonNode result : batch.get("results")) {
            results.add(mapper.treeToValue(result, resultClass));
        }
        return results;
    }
}
