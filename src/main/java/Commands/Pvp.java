/*
 * Handles the /pvp command for players who are not in creative or adventure mode and who hold the
 * pvptoggle.use permission. "on" records the player in pvp_on, stores the current inventory and
 * armor arrays in savedItems and savedArmor, empties the inventory, and equips unbreakable armor
 * plus a sword, bow and arrow built from the IDs, names, lores and slots in the plugin config.
 * "off" removes the kit and writes the stored arrays back. The three static maps are keyed by
 * Player and are also read and changed by the Events_2 listener, so "on" must run before "off" or
 * those handlers can restore anything.
 */
package Commands;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import rs.mega_network.mega.PvPToggle;

public class Pvp implements CommandExecutor {
	
	// defining variables
	
	private PvPToggle plugin;
	
	/**
	 * Keeps the plugin instance so that onCommand can read its configuration each time the command
	 * runs.
	 */
	public Pvp(PvPToggle pl){
		this.plugin = pl;
	}
	/**
	 * Inventory contents taken when PvP mode turns on, restored by /pvp off and by the death and
	 * quit handlers in Events_2; an entry is replaced on the next "on" and is not removed here.
	 */
	public static HashMap<Player, ItemStack[]> savedItems = new HashMap<Player, ItemStack[]>();
	public static HashMap<Player, ItemStack[]> savedArmor = new HashMap<Player, ItemStack[]>();
    /**
     * Only the presence of a key is tested, through containsKey, to tell whether the player is in
     * PvP mode.
     */
    public static HashMap<Player, String> pvp_on = new HashMap<Player, String>();
	
    // the command
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
		/** the plugin will only work with survial players don't get mad :) If you want to allow other gamerode players
		to use it simply delete the if below. But it will mess up their items and armor if you do so I suggest to not
		delete it. */
		
		if (sender instanceof Player == false) {
			sender.sendMessage("You have to be a player to execute this command!");
			// Returning false makes Bukkit also send the command's usage text.
			return false;
		}
		Player player = (Player) sender;
		// Only creative and adventure are rejected, so a player in any other game mode passes this
		// check.
		if(player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.ADVENTURE) {
			sender.sendMessage(ChatColor.AQUA + "You must be in Survival mode to use the " + ChatColor.GRAY + "/pvp " + ChatColor.AQUA + "command!");
			return false;
		}
		
		// defining config for get variables in config
		
		FileConfiguration gc =  plugin.getConfig();
		
		// simple check. if command is /pvp and if player has permission "pvptoggle.use".
        if (command.getName().equalsIgnoreCase("pvp") && player.hasPermission("pvptoggle.use")) {
        	
        	// With no argument, the usage lines are sent and true is returned, so Bukkit adds no
        	// usage text of its own.
        	if (args.length == 0) {
        		player.sendMessage(ChatColor.AQUA + "Usage:");
        		player.sendMessage(ChatColor.AQUA + "/pvp on  - Enable PVP Mode");
        		player.sendMessage(ChatColor.AQUA + "/pvp off - Disable PVP Mode");
        		
        		return true;
        	}
        	
        	// checks and enables pvp mode.
        	
        	if (args.length == 1) {
        		// These guards stop a repeated toggle; a second "on" would otherwise overwrite
        		// savedItems with the PvP kit and lose the player's real items.
        		if (args[0].equalsIgnoreCase("off") && !pvp_on.containsKey(player)) {
        			player.sendMessage(ChatColor.RED + "Your pvp mode is not Enabled!");
        			player.playSound(player.getEyeLocation(), Sound.ARROW_HIT, 50, 5);
                	return true;
        		}
        		if (args[0].equalsIgnoreCase("on") && pvp_on.containsKey(player)) {
        			player.sendMessage(ChatColor.GREEN + "Your pvp mode is already Enabled!");
        			player.playSound(player.getEyeLocation(), Sound.ARROW_HIT, 50, 5);
                	return true;
        		}
        	}
        	
        	if (args.length == 1) {
        		if (args[0].equalsIgnoreCase("on")) {
        			// The kit is handed out only when isFlying is false; a flying player drops
        			// through to the message below.
        			if(!player.isFlying()) {
        				
        				
        				// putting players fly mode off
        				
        				player.setFlying(false);
        	        	// Flight permission is removed as well, so the player cannot start flying
        	        	// again while in PvP mode.
        	        	player.setAllowFlight(false);
        	        	pvp_on.put(player, player.getName());
                		// These arrays are what "off", death and quit write back, so they must be
                		// taken before the inventory is cleared below.
                		savedItems.put(player, player.getInventory().getContents());
                		savedArmor.put(player, player.getInventory().getArmorContents());
                		
                		
                		// clearing players armor and items
                		
        				player.getInventory().setArmorContents(null);
        				player.getInventory().clear();
        				
        				
        				// taking stuff from config easier to do edits or make from scratch all the armor or items :)
        				
        				int helmet_id = gc.getInt("Armor.Helmet.ID");
        				int chestplate_id = gc.getInt("Armor.Chestplate.ID");
        				int leggings_id = gc.getInt("Armor.Leggings.ID");
        				int boots_id = gc.getInt("Armor.Boots.ID");
        				// Each piece is looked up by the numeric item ID from config, then given
        				// its configured name, lore and unbreakable flag; all four armor pieces
        				// follow the same pattern.
        				ItemStack helmet = new ItemStack(Material.getMaterial(helmet_id));
        				ItemMeta helmet_meta = helmet.getItemMeta();
        				helmet_meta.setDisplayName(gc.getString("Armor.Helmet.Name"));
        				helmet_meta.setLore(gc.getStringList("Armor.Helmet.Lore"));
        				// spigot().setUnbreakable comes from the Spigot API and keeps the kit from
        				// losing durability.
        				helmet_meta.spigot().setUnbreakable(true);
        				helmet.setItemMeta(helmet_meta);
        				ItemStack chestplate = new ItemStack(Material.getMaterial(chestplate_id));
        				ItemMeta chestplate_meta = chestplate.getItemMeta();
        				chestplate_meta.setDisplayName(gc.getString("Armor.Chestplate.Name"));
        				chestplate_meta.setLore(gc.getStringList("Armor.Chestplate.Lore"));
        				chestplate_meta.spigot().setUnbreakable(true);
        				chestplate.setItemMeta(chestplate_meta);
        				ItemStack leggings = new ItemStack(Material.getMaterial(leggings_id));
        				ItemMeta leggings_meta = leggings.getItemMeta();
        				leggings_meta.setDisplayName(gc.getString("Armor.Leggings.Name"));
        				leggings_meta.setLore(gc.getStringList("Armor.Leggings.Lore"));
        				leggings_meta.spigot().setUnbreakable(true);
        				leggings.setItemMeta(leggings_meta);
        				ItemStack boots = new ItemStack(Material.getMaterial(boots_id));
        				ItemMeta boots_meta = boots.getItemMeta();
        				boots_meta.setDisplayName(gc.getString("Armor.Boots.Name"));
        				boots_meta.setLore(gc.getStringList("Armor.Boots.Lore"));
        				boots_meta.spigot().setUnbreakable(true);
        				boots.setItemMeta(boots_meta);
        				
        				// setting new armor to player armor slot
        				
        				player.getInventory().setHelmet(new ItemStack(helmet));
        				// Each slot receives a new ItemStack copied from the piece built above.
        				player.getInventory().setChestplate(new ItemStack(chestplate));
        				player.getInventory().setLeggings(new ItemStack(leggings));
        				player.getInventory().setBoots(new ItemStack(boots));
        				
        				// taking stuff from config easier to do edits or make from scratch all the armor or items :)
        				
        				int sword_slot = gc.getInt("Items.Sword.Slot");
        				// Slots are inventory indexes read from config; if two items share a
        				// number, the later setItem overwrites the earlier one.
        				int bow_slot = gc.getInt("Items.Bow.Slot");
        				int arrow_slot = gc.getInt("Items.Arrow.Slot");
        				
        				// taking stuff from config easier to do edits or make from scratch all the armor or items :)
        				
        				int sword_id = gc.getInt("Items.Sword.ID");
        				int bow_id = gc.getInt("Items.Bow.ID");
        				int arrow_id = gc.getInt("Items.Arrow.ID");
        				ItemStack sword = new ItemStack(Material.getMaterial(sword_id));
        				ItemMeta sword_meta = sword.getItemMeta();
        				sword_meta.setDisplayName(gc.getString("Items.Sword.Name"));
						sword_meta.setLore(gc.getStringList("Items.Sword.Lore"));
						sword_meta.spigot().setUnbreakable(true);
						sword.setItemMeta(sword_meta);
						ItemStack bow = new ItemStack(Material.getMaterial(bow_id));
						ItemMeta bow_meta = bow.getItemMeta();
        				bow_meta.setDisplayName(gc.getString("Items.Bow.Name"));
        				// Infinity level 1 lets the single arrow stack serve any number of shots.
        				bow_meta.addEnchant(Enchantment.ARROW_INFINITE, 1, false);
        				bow_meta.setLore(Arrays.asList(""));
						bow_meta.setLore(gc.getStringList("Items.Bow.Lore"));
						bow_meta.spigot().setUnbreakable(true);
						bow.setItemMeta(bow_meta);
						// Unlike the armor, sword and bow, the arrow is not marked unbreakable.
						ItemStack arrow = new ItemStack(Material.getMaterial(arrow_id));
						ItemMeta arrow_meta = arrow.getItemMeta();
        				arrow_meta.setDisplayName(gc.getString("Items.Arrow.Name"));
						arrow_meta.setLore(gc.getStringList("Items.Arrow.Lore"));
						arrow.setItemMeta(arrow_meta);
						
						// setting new items to player item slots
						
        				player.getInventory().setItem(sword_slot, new ItemStack(sword));
						player.playSound(player.getEyeLocation(), Sound.ITEM_PICKUP, 50, 5);
						player.getInventory().setItem(bow_slot, new ItemStack(bow));
						player.playSound(player.getEyeLocation(), Sound.ITEM_PICKUP, 50, 5);
						player.getInventory().setItem(arrow_slot, new ItemStack(arrow));
						player.playSound(player.getEyeLocation(), Sound.ITEM_PICKUP, 50, 5);
						
						// sending informations
						
						player.sendMessage(ChatColor.GREEN + "Pvp mode Enabled!");
	            		player.playSound(player.getEyeLocation(), Sound.LEVEL_UP, 50, 5);
	            		// Returning here skips the flying message and the "off" block below.
	            		return true;
        			}
        		}
        		// Reached for "on" only when the player is flying, and also for any other single
        		// argument; the message shows only when the player is flying, after which control
        		// falls through to the "off" block.
        		if (player.isFlying()) {
        			player.sendMessage(ChatColor.RED + "You can't fly and pvp at the same time!");
        		}
        	}
        	
        	// disables pvp mode
        	
        	if (args.length == 1) {
        		// Only a player who is in pvp_on reaches here, because the earlier guard already
        		// answered "off" for anyone else.
        		if (args[0].equalsIgnoreCase("off") && pvp_on.containsKey(player)) {
        			
        			// removing player from pvp hashmap
        			
        			pvp_on.remove(player);
        			
        			// removing pvp armor and items
        			
        			player.getInventory().setArmorContents(null);
        			// The kit is wiped before restoring, so no PvP item stays in a slot that the
        			// saved arrays leave empty.
        			player.getInventory().clear();
        			
        			// setting players back old items
        			
        			if (savedItems.containsKey(player)) {
        				// Restoring is skipped when nothing was saved; the saved entries stay in
        				// both maps after being written back.
        				player.getInventory().setContents(savedItems.get(player));
        			}
        			if (savedArmor.containsKey(player)) {
        				player.getInventory().setArmorContents(savedArmor.get(player));
        			}
        			
            		player.sendMessage(ChatColor.RED + "Pvp mode Disabled!");
            		player.playSound(player.getEyeLocation(), Sound.BURP, 50, 5);
                	return true;
        		}
        	}
        }
        
		// Reached when the command name or permission check fails, when more than one argument is
		// given, or when a single argument matched no branch, such as an unknown word or "on"
		// while flying.
		return false;
	}

}
