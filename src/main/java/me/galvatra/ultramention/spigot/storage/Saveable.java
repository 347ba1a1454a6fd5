/*
 * Contract for objects that write their state to a Persist and read it back.
 */
package me.galvatra.ultramention.spigot.storage;

public interface Saveable {
    void save(Persist persist);
    void load(Persist persist);
}
