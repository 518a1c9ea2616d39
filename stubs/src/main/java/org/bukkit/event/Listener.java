/*
 * Stand-in for Bukkit's Listener (the host program's): a class whose @EventHandler methods are
 * registered.
 */
package org.bukkit.event;

public interface Listener {
}
