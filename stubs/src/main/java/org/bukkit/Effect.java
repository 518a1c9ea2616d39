/*
 * Stand-in for Bukkit's Effect (the host program's), written from the plugin's calls.
 */
package org.bukkit;

public enum Effect {
	MOBSPAWNER_FLAMES, GHAST_SHRIEK
}
