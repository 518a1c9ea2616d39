/*
 * When a player who has the checkworlditem permission right-clicks while holding the configured
 * item, chat reports facts about their current world: its name, player count, player list and, for
 * the three configured worlds, the max size and the players needed for a reset. Settings are read
 * from the plugin's config on each interact event, so config changes take effect without
 * re-registering the listener.
 */
package com.gallavan.adventworld;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class CheckWorldItem
  implements Listener
{
  /**
   * Used only to read the config; the listener keeps no other state.
   */
  private AdventWorld plugin;

  public CheckWorldItem(AdventWorld plugin)
  {
    this.plugin = plugin;
  }

  @EventHandler
  public void onPlayerInteractEvent(PlayerInteractEvent event)
  {
    // When the feature toggle is off, the handler returns before any config lookups.
    if (!this.plugin.getConfig().getBoolean("Check World Item On")) {
      return;
    }
    Player player = event.getPlayer();
    // matchMaterial returns null for an unrecognised name; a held item's type is never null, so in
    // that case the check below never passes.
    Material itemCheckWorld = Material.matchMaterial(this.plugin.getConfig().getString("Check World Item"));
    World playerWorld = player.getWorld();
    // These values are read before the click checks, so this happens for every interact event. Max
    // sizes are kept as strings and printed exactly as written in the config.
    String maxWorldOneSize = this.plugin.getConfig().getString("worlds.FirstWorld.Max Player Size");
    int minimumPlayersForReloadWorldOne = this.plugin.getConfig().getInt("worlds.FirstWorld.Minimum Players For Reload");

    String maxWorldTwoSize = this.plugin.getConfig().getString("worlds.SecondWorld.Max Player Size");
    int minimumPlayersForReloadWorldTwo = this.plugin.getConfig().getInt("worlds.SecondWorld.Minimum Players For Reload");

    String maxWorldThreeSize = this.plugin.getConfig().getString("worlds.ThirdWorld.Max Player Size");
    int minimumPlayersForReloadWorldThree = this.plugin.getConfig().getInt("worlds.ThirdWorld.Minimum Players For Reload");

    // All three conditions must hold, so left clicks and physical actions such as stepping on
    // plates print nothing.
    if ((player.hasPermission("adventworld.checkworlditem")) && (player.getInventory().getItemInHand().getType() == itemCheckWorld) && (
      (event.getAction() == Action.RIGHT_CLICK_BLOCK) || (event.getAction() == Action.RIGHT_CLICK_AIR)))
    {
      player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
      player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
      player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "World name: " + ChatColor.GOLD + playerWorld.getName());
      player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Amount of players on this world: " + ChatColor.GOLD + playerWorld.getPlayers().size());

      String worldOneName = this.plugin.getConfig().getString("worlds.FirstWorld.WorldName");
      // Bukkit.getWorld returns null when no loaded world has that name, and a null world never
      // matches the player's world below.
      World worldOne = Bukkit.getWorld(worldOneName);

      String worldTwoName = this.plugin.getConfig().getString("worlds.SecondWorld.WorldName");
      World worldTwo = Bukkit.getWorld(worldTwoName);

      String worldThreeName = this.plugin.getConfig().getString("worlds.ThirdWorld.WorldName");
      World worldThree = Bukkit.getWorld(worldThreeName);

      // The three checks are independent, so if two configured names resolve to the same world,
      // both blocks of lines are printed.
      if (player.getWorld() == worldOne) {
        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + maxWorldOneSize);
        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players needed for reset: " + ChatColor.GOLD + minimumPlayersForReloadWorldOne);
      }
      if (player.getWorld() == worldTwo) {
        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + maxWorldTwoSize);
        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players needed for reset: " + ChatColor.GOLD + minimumPlayersForReloadWorldTwo);
      }
      if (player.getWorld() == worldThree) {
        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + maxWorldThreeSize);
        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players needed for reset: " + ChatColor.GOLD + minimumPlayersForReloadWorldThree);
      }
      // This is the fallback for worlds that match none of the three configured ones. For example,
      // a player in a world named "nether", with configured worlds "a", "b" and "c", sees
      // "Unlimited" and "N/A". Configured names that resolve to null also count as non-matching,
      // because equals(null) is false.
      if ((!player.getWorld().equals(worldOne)) && (!player.getWorld().equals(worldTwo)) && (!player.getWorld().equals(worldThree)))
      {
        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Max player size: " + ChatColor.GOLD + "Unlimited");
        player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players needed for reset: " + ChatColor.GOLD + "N/A");
      }
      // This prints the player list's own string form, not a count; the count was already printed
      // above.
      player.sendMessage(ChatColor.BLUE + "[AdventWorld] " + ChatColor.RED + "Players online: " + ChatColor.GOLD + playerWorld.getPlayers());
      player.sendMessage(ChatColor.YELLOW + "---" + ChatColor.GOLD + "AdventWorld-Core" + ChatColor.YELLOW + "---");
      player.sendMessage(ChatColor.YELLOW + "" + ChatColor.GOLD + ChatColor.YELLOW + "");
      // The effects play at the player's location once the report is done, the same cue used for
      // the update notice.
      player.getWorld().playEffect(player.getLocation(), Effect.MOBSPAWNER_FLAMES, 4);
      player.getWorld().playEffect(player.getLocation(), Effect.GHAST_SHRIEK, 4);
    }
  }
}
