package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

/** Stand-in for Bukkit's PluginManager: permissions, enabling and disabling plug-ins, and calling their event handlers. */
public class PluginManager {

    private final Set<Plugin> enabled = new LinkedHashSet<>();
    private final List<Object[]> handlers = new ArrayList<>();

    /**
     * This body is empty, whereas Bukkit stores the permission and throws when that name is
     * already added.
     */
    public void addPermission(Permission perm) {
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Object[] {method, listener});
            }
        }
    }

    /**
     * Here a handler's exception reaches the caller, whereas Bukkit logs it and calls the next
     * handler.
     */
    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[0];
            if (method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(handler[1], event);
            }
        }
    }

    /** Runs onEnable; as on a server, an exception from it is logged. */
    public void enablePlugin(Plugin plugin) {
        if (enabled.add(plugin)) {
            try {
                plugin.onEnable();
            } catch (Throwable e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getName(), e);
            }
        }
    }

    /** Runs onDisable once, also when called from inside onEnable. */
    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
        }
    }

    public void disablePlugins() {
        for (Plugin plugin : new ArrayList<>(enabled)) {
            disablePlugin(plugin);
        }
    }
}
