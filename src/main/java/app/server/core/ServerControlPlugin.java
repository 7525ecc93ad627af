package app.server.core;

import app.server.monitor.MetricsReporter;
import app.server.monitor.PlayerEventListener;
import app.server.monitor.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.bstats.bungeecord.Metrics;

/**
 * The class the proxy starts: fills PluginBase, copies config.yml and the utils scripts out of the
 * jar, registers the listener, reports to bStats and starts the status website.
 */
public class ServerControlPlugin extends Plugin {

    /** The id bStats gives this plug-in; 0 until it is registered there. */
    static final int BSTATS_SERVICE_ID = 0;

    @Override
    public void onEnable() {
        PluginBase.plugin = this;
        PluginBase.dataFolder = getDataFolder();
        try {
            Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(copyOut("config.yml"));
            PluginBase.debugMode = config.getBoolean("debugMode");
            // A relative path is taken from the proxy's working directory. rsync creates only the
            // last level below it.
            PluginBase.tempFolder = new File(config.getString("tempFolder")).getAbsoluteFile();
            PluginBase.tempFolder.mkdirs();
            copyOut("utils/AutoStart.sh").setExecutable(true);
            copyOut("utils/AutoStartTemp.sh").setExecutable(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        new PlayerEventListener(this);
        PluginBase.metrics = new Metrics(this, BSTATS_SERVICE_ID);
        MetricsReporter.reportAll();
        new Thread(() -> WebServer.main(new String[0]), "WebServer").start();
    }

    /**
     * Copies a file of the jar to the same path in the data folder, unless it is there already.
     */
    private File copyOut(String name) throws IOException {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = getResourceAsStream(name)) {
                Files.copy(in, file.toPath());
            }
        }
        return file;
    }
}
