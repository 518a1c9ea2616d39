/*
 * Stand-in for Bukkit's EventHandler (the host program's): marks a listener's method that the
 * plugin manager calls with each event of its parameter's type.
 */
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
}
