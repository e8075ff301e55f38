package com.syberel.cbb.caculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The tunnel path query against the controller's answers and the inventory in the demo
 * data: vpn-1 has TE tunnel te-1 and SR policy sr-1, each of four hops PE1, P1, P1, PE2.
 */
public class PathJobTest {
    private static final String L3_QUERY = "/restconf/v1/operations/huawei-nce-l3vpn-svc:query-vpn-tunnel-info";

    private static final String L2_QUERY = "/restconf/v1/operations/huawei-nce-l2evpn-svc:query-vpn-tunnel-info";

    private static final String TE_QUERY = "/restconf/operations/huawei-nce-tunnel-trail:query-tetunnel-trail-lsp";

    /**
     * Created before and closed after each test, so no answer file or recorded post carries over
     * to the next.
     */
    private StandInFixture fixture;

    @Before
    public void start() throws Exception {
        fixture = new StandInFixture();
    }

    @After
    public void stop() throws IOException {
        fixture.close();
    }

    @Test
    public void teAndSrPolicyPathsOfAnL3Vpn() throws Exception {
        List<List<JSONObject>> paths = PoorQosNodeBPath.getPath("vpn-1", "L3", "ne-uuid-1", "ne-uuid-2");

        assertEquals(2, paths.size());
        // The four hops PE1, P1, P1, PE2 give three devices. The two P1 hops become one entry
        // holding both its incoming and its outgoing interface. The head has no incoming interface
        // and the tail no outgoing one.
        List<JSONObject> te = path(paths, "ne-uuid-1");
        assertEquals(3, te.size());
        assertDevice(te.get(0), "ne-uuid-1", "PE1", "10.1.1.1", "PE-router", null, null, "ltp-pe1-out", "GE0/1/0");
        assertDevice(te.get(1), "ne-uuid-3", "P1", "10.1.1.2", "P-router", "ltp-p1-in", "GE0/1/0", "ltp-p1-out",
            "GE0/1/1");
        assertDevice(te.get(2), "ne-uuid-2", "PE2", "10.1.2.2", "PE-router", "ltp-pe2-in", "GE0/1/0", null, null);
        List<JSONObject> sr = path(paths, "1.1.1.1");
        assertEquals(3, sr.size());
        assertDevice(sr.get(0), "1.1.1.1", "PE1", "10.2.1.1", "PE-router", null, null, "if-pe1-sr", "GE0/2/0");
        assertDevice(sr.get(1), "3.3.3.3", "P1", "10.2.1.2", "P-router", "if-p1-sr-in", "GE0/2/0", "if-p1-sr-out",
            "GE0/2/1");
        assertDevice(sr.get(2), "2.2.2.2", "PE2", "10.2.2.2", "PE-router", "if-pe2-sr", "GE0/2/0", null, null);
        assertEquals("{\"input\":{\"vpn-id\":\"vpn-1\",\"src-device-id\":\"ne-uuid-1\",\"snk-device-id\":\"ne-uuid-2\"}}",
            fixture.posts(L3_QUERY).get(0));
        // The trail query carries the tunnel id te-1, taken from the VPN query's answer.
        assertEquals("{\"input\":{\"tunnel-trail\":[{\"id\":\"te-1\"}]}}", fixture.posts(TE_QUERY).get(0));
    }

    @Test
    public void vpnTypeL2QueriesTheL2UrlAndAnyOtherTheL3One() throws Exception {
        assertEquals(1, PoorQosNodeBPath.getPath("vpn-1", "L2", "ne-uuid-1", "ne-uuid-2").size());
        assertEquals(1, fixture.posts(L2_QUERY).size());
        assertEquals(0, fixture.posts(L3_QUERY).size());

        // A type other than L2, here L9, goes to the L3 URL. The L3 count is 1 because the first
        // call posted only to L2.
        assertEquals(2, PoorQosNodeBPath.getPath("vpn-1", "L9", "ne-uuid-1", "ne-uuid-2").size());
        assertEquals(1, fixture.posts(L3_QUERY).size());
    }

    @Test
    public void emptyArgumentGivesAnEmptyListWithoutAQuery() throws Exception {
        assertTrue(PoorQosNodeBPath.getPath("vpn-1", "L3", "", "ne-uuid-2").isEmpty());
        // rest.posts is empty, so no request to any path was made.
        assertTrue(fixture.rest.posts.isEmpty());
    }

    @Test
    public void hopWhoseDirectionDisagreesWithItsPlaceEmptiesThatPath() throws Exception {
        String answer = FileUtils.readFileToString(new File(fixture.folder.toFile(), TE_QUERY + ".json"),
            StandardCharsets.UTF_8);
        // Only the first "incoming" in the TE answer becomes "outgoing". The TE path then comes
        // back as an empty list, while the SR path keeps its three devices and the outer list
        // still has two entries.
        fixture.write(TE_QUERY, answer.replaceFirst("\"incoming\"", "\"outgoing\""));

        List<List<JSONObject>> paths = PoorQosNodeBPath.getPath("vpn-1", "L3", "ne-uuid-1", "ne-uuid-2");

        assertEquals(2, paths.size());
        assertTrue(paths.contains(Collections.emptyList()));
        assertEquals(3, path(paths, "1.1.1.1").size());
    }

    @Test
    public void controllerAnswerWithoutOutputFails() throws Exception {
        fixture.write(L3_QUERY, "{}");
        // An L3 answer without output makes getPath throw NullPointerException rather than return
        // an empty list.
        assertThrows(NullPointerException.class,
            () -> PoorQosNodeBPath.getPath("vpn-1", "L3", "ne-uuid-1", "ne-uuid-2"));

        fixture.write(L3_QUERY, "{\"output\": {\"tunnel-infos\": [{\"tunnel-type\": \"te-tunnel\", \"tunnel-id\": \"te-1\"}]}}");
        // The VPN answer now names a TE tunnel, so the failure comes from the trail answer, which
        // has no output.
        fixture.write(TE_QUERY, "{\"result\": \"no output\"}");
        assertThrows(NullPointerException.class,
            () -> PoorQosNodeBPath.getPath("vpn-1", "L3", "ne-uuid-1", "ne-uuid-2"));
    }

    private static List<JSONObject> path(List<List<JSONObject>> paths, String headUuid) {
        for (List<JSONObject> path : paths) {
            // Empty paths are skipped, since they have no head to read a uuid from.
            if (!path.isEmpty() && headUuid.equals(path.get(0).getString("uuid"))) {
                return path;
            }
        }
        throw new AssertionError("no path from " + headUuid + " in " + paths);
    }

    /**
     * A null expected value asserts that the key is absent or null, as on the head's incoming side
     * and the tail's outgoing side.
     */
    private static void assertDevice(JSONObject device, String uuid, String name, String ip, String productType,
        String inIfId, String inIfName, String outIfId, String outIfName) {
        assertEquals(uuid, device.getString("uuid"));
        assertEquals(name, device.getString("name"));
        assertEquals(ip, device.getString("ip"));
        assertEquals(productType, device.getString("productType"));
        assertEquals(inIfId, device.getString("inIfId"));
        assertEquals(inIfName, device.getString("inIfName"));
        assertEquals(outIfId, device.getString("outIfId"));
        assertEquals(outIfName, device.getString("outIfName"));
    }
}
