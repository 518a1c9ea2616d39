package com.gallavan.adventworld;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * This shows players only to others in the same world by pairing showPlayer and hidePlayer calls
 */
public class FixOnlineList implements Listener {

    private AdventWorld plugin;
    public FixOnlineList(AdventWorld plugin) {
      this.plugin = plugin;
    }
    
    @EventHandler
    public void fixOnlineList(final PlayerChangedWorldEvent event) {
        // The flag is read on every event, so turning it off stops new show and hide calls but
        // does not undo earlier ones
        if (plugin.getConfig().getBoolean("Separate world tab list")) {
            // This shows the players of the new world and the player who changed world to each other
            for (final Player player : event.getPlayer().getWorld().getPlayers()) {
                if (player != null) {
                    player.showPlayer(event.getPlayer());
                    event.getPlayer().showPlayer(player);
                }
            }
            // This hides the players of the old world (the event's from world) and the player from each other
            for (final Player player : event.getFrom().getPlayers()) {
                if (player != null) {
                    player.hidePlayer(event.getPlayer());
                    event.getPlayer().hidePlayer(player);
                }
            }
        }
    }
    
    @EventHandler
    public void fixOnlineList(PlayerJoinEvent event) {
        if (plugin.getConfig().getBoolean("Separate world tab list")) {
            // This shows the joining player and the players of their world to each other
            for (Player player : event.getPlayer().getWorld().getPlayers()) {
                if (player != null) {
                    player.showPlayer(event.getPlayer());
                    event.getPlayer().showPlayer(player);
                }
            }
            
            // This hides online players from the joining player (and the other way) when their world is not the joiner's
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player != null && player.getWorld() != event.getPlayer().getWorld()) {
                    player.hidePlayer(event.getPlayer());
                    event.getPlayer().hidePlayer(player);
                }
            }
        }
    }
}
