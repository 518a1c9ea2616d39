package com.gallavan.adventworld;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.World;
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
            
            // This array is sized to the number of loaded worlds and gets one name per pass of the
            // loop below
            String[] worldNames = new String[Bukkit.getServer().getWorlds().size()];
            int count = 0;
            
            // This hides online players from the joining player (and the other way) when their world is not the listed name
            for (World w : Bukkit.getServer().getWorlds()) {
                worldNames[count] = w.getName();
                count++;
                for (String worldName : worldNames) {
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        // This is a one-element list holding only this player's world name
                        ArrayList<String> ignore = new ArrayList<String>(Arrays.asList(new String[]{player.getWorld().getName()}));
                        // Players whose world is the current name are left visible
                        if (ignore.contains(worldName)) {
                            continue;
                        }
                        if (player != null) {
                            player.hidePlayer(event.getPlayer());
                            event.getPlayer().hidePlayer(player);
                        }
                    }
                }
            }
        }
    }
}
