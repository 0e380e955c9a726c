package rs.mega_network.mega;

import org.bukkit.plugin.java.JavaPlugin;

import Commands.Pvp;
import Events.Events_2;

public class PvPToggle extends JavaPlugin {
	
	// writes the default config, sets the /pvp command and registers the events
	
	@Override
	public void onEnable() {
		saveDefaultConfig();
		getCommand("pvp").setExecutor(new Pvp(this));
		getServer().getPluginManager().registerEvents(new Events_2(), this);
	}
}
