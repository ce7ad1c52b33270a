/*
 * Robolectric test that drives several common utilities in one pass. It runs a two-packet ping to
 * loopback and checks interface attributes against the host's sysfs. It also covers a gzip round
 * trip of JSON text, parsing a UTC timestamp under a foreign default zone, and the connectivity
 * receiver that a proxy override registers and removes.
 */
package com.calvimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calvimex.common.net.NetworkInterface;
import com.calvimex.common.net.PingRequest;
import com.calvimex.common.net.PingResult;
import com.calvimex.common.net.ProxyConfigurator;
import com.calvimex.common.util.Compare;
import com.calvimex.common.util.Convert;
import com.calvimex.common.util.GZipUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {

    @Test
    public void pingsReadInterfacesAndCompressJson() throws Exception {
        // The padded host must come back trimmed in resolvedHost, and both packets must be
        // answered.
        PingResult ping = new PingRequest(" 127.0.0.1 ").execute(2);
        assertEquals(PingResult.SUCCESS, ping.result);
        assertEquals("127.0.0.1", ping.resolvedHost);
        assertEquals(2, ping.replies.size());
        assertEquals(2, ping.replies.get(1).sequence);
        assertEquals(2, ping.packetsReceived);
        assertTrue(ping.averageLatency >= ping.minimumLatency);

        NetworkInterface loopback = new NetworkInterface("lo");
        // The expected values come from /sys/class/net/lo, so the test needs a Linux host with
        // sysfs.
        assertEquals(sysfs("tx_queue_len"), loopback.getTransmitQueueLength());
        assertEquals(sysfs("mtu"), loopback.getMtu());
        assertEquals(sysfs("flags"), loopback.getFlags());
        assertEquals(sysfs("dev_id"), loopback.getDeviceIdentifier());

        JsonObject json = new JsonObject();
        // The non-ASCII character checks that compression and inflation keep UTF-8 text intact.
        json.addProperty("host", "exämple.test");
        String text = Convert.toJsonString(json);
        byte[] compressed = Convert.toCompressedBytes(text);
        assertNotEquals(text, new String(compressed, StandardCharsets.UTF_8));
        assertEquals(text, new String(GZipUtil.inflate(compressed), StandardCharsets.UTF_8));
        // Decompressing back to a string and parsing it must give JSON equal to the original
        // object.
        JsonObject back = Convert.toObject(Convert.toUncompressedString(compressed), JsonObject.class);
        assertTrue(Compare.isEqual(json, back));
        assertFalse(Compare.isEmpty(back));
        assertTrue(Compare.isEmpty(new JsonObject()));

        // A UTC timestamp reads the same in any default time zone.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped only inside the try and restored in finally, so other tests
        // keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(1457471295000L, Convert.toDateFromUtcTimestamp("2016-03-08T21:08:15Z").getTime());
        } finally {
            TimeZone.setDefault(zone);
        }

        // The proxy override listens for connectivity changes while it is set.
        Application application = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        ProxyConfigurator configurator = ProxyConfigurator.getInstance(application);
        // An unresolved address keeps the test from doing a DNS lookup; setting the override
        // registers one CONNECTIVITY_ACTION receiver, and setting null removes it.
        configurator.setProxyOverride(InetSocketAddress.createUnresolved("127.0.0.1", 8080));
        assertEquals(1, shadowOf(application).getReceiversForIntent(change).size());
        configurator.setProxyOverride(null);
        assertEquals(0, shadowOf(application).getReceiversForIntent(change).size());
    }

    /** A sysfs value of the loopback interface, decimal or 0x hexadecimal. */
    private static Integer sysfs(String name) throws Exception {
        String value = Files.readAllLines(Paths.get("/sys/class/net/lo", name)).get(0).trim();
        // Example: "0x9" parses as hexadecimal 9 and "65536" as decimal 65536; only the first line
        // of the file is read.
        return value.startsWith("0x") ? Integer.parseInt(value.substring(2), 16) : Integer.parseInt(value);
    }
}
