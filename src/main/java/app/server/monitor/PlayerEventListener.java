/*
 * Registers itself with the proxy's plugin manager as an event listener; its login and disconnect
 * handlers have empty bodies, so both events arrive and change nothing.
 */
package app.server.monitor;

import app.server.core.PluginBase;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class PlayerEventListener extends PluginBase implements Listener {

    /**
     * This method registers an instance of this class as listener for network events.
     */
    public PlayerEventListener(Plugin plugin){
        // Registration happens in the constructor, so each new instance is registered again under
        // the given plugin.
        ProxyServer.getInstance().getPluginManager().registerListener(plugin, this);
    }

    @EventHandler
    public void onPostLogin(PostLoginEvent e){
    }

    @EventHandler
    public void onPlayerDisconnect(PlayerDisconnectEvent e){
    }
}
