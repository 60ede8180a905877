// Stand-in for Bukkit's Registry: only the attribute registry, iterated by the plug-in.
package org.bukkit;

import java.util.Arrays;
import java.util.Iterator;

import org.bukkit.attribute.Attribute;

public interface Registry<T> extends Iterable<T> {

    Registry<Attribute> ATTRIBUTE = () -> Arrays.asList(Attribute.values()).iterator();

    @Override
    Iterator<T> iterator();
}
