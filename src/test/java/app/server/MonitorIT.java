/*
 * Tests the monitoring parts of the plug-in loaded by LoadedPlugin: the dpkg package check, the
 * port check, the registration of the player listener and the charts handed to bStats. Each test
 * reaches the plug-in's classes by name through LoadedPlugin's reflection helpers, and reads
 * library internals through hidden.
 */
package app.server;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import com.google.common.collect.Multimap;
import net.md_5.bungee.api.ProxyServer;
import org.junit.jupiter.api.Test;

import static app.server.LoadedPlugin.PLUGIN;
import static app.server.LoadedPlugin.base;
import static app.server.LoadedPlugin.call;
import static app.server.LoadedPlugin.hidden;
import static app.server.LoadedPlugin.request;
import static app.server.LoadedPlugin.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MonitorIT {

    @Test
    void packageCheckAsksDpkg() throws Exception {
        // The test machine must have screen installed; "scree" is a prefix of that name, so the
        // false answer shows that a partial package name does not count.
        assertEquals(true, call("monitor.PackageChecker", "isPackageInstalled", "screen"));
        assertEquals(false, call("monitor.PackageChecker", "isPackageInstalled", "scree"));
        assertEquals(false, call("monitor.PackageChecker", "isPackageInstalled", "no-such-package-here"));
    }

    @Test
    void portCheckMatchesWholePortsOnly() throws Exception {
        // The request only waits until the web server listens on 8080. Port 8 is a prefix of 8080,
        // so its false answer shows that only whole port numbers match.
        request("GET / HTTP/1.1");
        assertEquals(true, call("monitor.PortChecker", "isPortInUse", 8080));
        assertEquals(false, call("monitor.PortChecker", "isPortInUse", 8));
    }

    @Test
    @SuppressWarnings("unchecked")
    void startRegistersThePlayerListener() throws Exception {
        // listenersByPlugin is a private field of BungeeCord's PluginManager, keyed by the plug-in
        // that registered each listener.
        Multimap<Object, ?> listeners = (Multimap<Object, ?>) hidden(ProxyServer.getInstance().getPluginManager(), "listenersByPlugin");
        assertEquals(type("monitor.PlayerEventListener"), listeners.get(PLUGIN).iterator().next().getClass());
    }

    @Test
    @SuppressWarnings("unchecked")
    void reportHandsTheServerActionsToBStats() throws Exception {
        ((Map<String, Integer>) base("serverActions")).put("server_started", 2);
        call("monitor.MetricsReporter", "reportAll");
        Set<String> requests = new HashSet<>();
        // metricsBase and customCharts are private fields of the bStats classes; each chart's
        // getRequestJsonObject is called with null and false and builds the JSON for that chart.
        for (Object chart : (Set<?>) hidden(hidden(base("metrics"), "metricsBase"), "customCharts")) {
            Method data = chart.getClass().getMethod("getRequestJsonObject", BiConsumer.class, boolean.class);
            requests.add(String.valueOf(data.invoke(chart, null, false)));
        }
        // The count of 2 must show up twice: as the single value of server_started and under
        // Started in the server_actions drilldown.
        assertTrue(requests.contains("{\"chartId\":\"server_started\",\"data\":{\"value\":2}}"), requests::toString);
        assertTrue(requests.contains("{\"chartId\":\"server_actions\",\"data\":{\"values\":{\"Started\":{\"All started Server\":2}}}}"), requests::toString);
    }
}
