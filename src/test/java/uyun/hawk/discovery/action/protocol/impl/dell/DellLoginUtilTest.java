package uyun.hawk.discovery.action.protocol.impl.dell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import stubs.dell.Idrac;
import uyun.hawk.discovery.action.protocol.common.util.DellLoginUtil;

/**
 * Job 21: DellLoginUtil.main against the iDRAC stand-in stubs.dell.Idrac (https, self-signed), which
 * allows one session for monitor (taken at the end by a login of the test's own). The setting
 * dell.url.prefix must be set before DellLoginUtil loads.
 */
class DellLoginUtilTest {
    static Idrac idrac;

    @BeforeAll
    static void start() throws Exception {
        idrac = new Idrac(0, "monitor", "<password>", 1);
        System.setProperty("dell.url.prefix", "https://127.0.0.1:" + idrac.getPort() + "/");
    }

    @AfterAll
    static void stop() {
        idrac.stop();
    }

    static String runMain() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            DellLoginUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8).trim();
    }

    @Test
    void mainPrintsSixPartsThenIsRefusedWhenTheSessionIsTaken() {
        // each run logs out, so the one session allowed is free for the next
        assertTrue(runMain().startsWith("getT() = {"));
        // a vdisk list that is empty or lacks its object fails at once, with no retry
        for (String reply : new String[] {"", "{}"}) {
            idrac.vdiskList = reply;
            assertEquals("getT() = null", assertTimeoutPreemptively(Duration.ofSeconds(20), DellLoginUtilTest::runMain));
        }
        idrac.vdiskList = null;
        String printed = runMain();
        assertTrue(printed.startsWith("getT() = {"), printed);
        JSONObject t = JSON.parseObject(printed.substring("getT() = ".length())).getJSONObject("t");
        assertEquals(Set.of("memory", "processor", "fan", "pdisk", "vdisk", "power"), t.keySet());
        assertEquals(3, JSON.parseObject(t.getString("memory")).getJSONObject("Memory").size());
        JSONObject os = t.getJSONObject("vdisk").getJSONObject("Disk.Virtual.0:RAID.Integrated.1-1");
        assertEquals("RAID-1/571392/Online", os.getString("raidLevel") + "/" + os.getLong("size") + "/" + os.getString("state"));
        assertEquals("Full", JSON.parseObject(t.getString("power")).getJSONObject("root").getString("psRedundancy"));

        DellLoginUtil.login(Map.of("user", "monitor", "password", "<password>"), "https://127.0.0.1:" + idrac.getPort() + "/data/login");
        int requests = idrac.dataRequests();
        assertEquals("getT() = null", runMain());
        assertEquals(requests, idrac.dataRequests());
    }
}
