package app.server.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.plugin.Plugin;
import org.bstats.bungeecord.Metrics;

/**
 * The state the plug-in's classes share, filled by ServerControlPlugin when the proxy enables it. A
 * plain class, not a Plugin: the proxy refuses a second Plugin instance in a plug-in's class loader.
 */
public class PluginBase {

    static Plugin plugin;
    /** The plug-in's data folder; its utils/ holds the start scripts and the website. */
    public static File dataFolder;
    /** Absolute; a server's temporary copy goes to tempFolder/<screen name>. */
    public static File tempFolder;
    public static boolean debugMode;
    /** Counts by chart id, such as server_started, that MetricsReporter reports. */
    public static final Map<String, Integer> serverActions = new HashMap<>();
    public static Metrics metrics;

    /**
     * @return the running plug-in.
     */
    public static Plugin getPlugin() {
        return plugin;
    }
}
