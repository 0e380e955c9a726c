package rs.mega_network.mega;

import org.bukkit.entity.Player;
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
	
	// gives the players in pvp mode their old items back before the server stops or reloads
	
	@Override
	public void onDisable() {
		// pvp_on, savedItems and savedArmor are static, so they still hold every player who is in
		// pvp mode when the plugin stops.
		for (Player player : Pvp.pvp_on.keySet()) {
			player.getInventory().setContents(Pvp.savedItems.get(player));
			player.getInventory().setArmorContents(Pvp.savedArmor.get(player));
		}
	}
}
