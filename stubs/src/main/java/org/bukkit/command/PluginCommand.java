// Stand-in for Bukkit's PluginCommand: a declared command with its executor and tab completer.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage) {
        super(name, usage);
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** The tab completer, or the executor when it completes too, as the server falls back. */
    public TabCompleter getTabCompleter() {
        if (tabCompleter == null && executor instanceof TabCompleter completer) return completer;
        return tabCompleter;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }
}
