package Events;

import Commands.Pvp;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Events_2 implements Listener {
	
	// resets players fly and health when joining the server and also removes them from pvp hashmap 
	
    @EventHandler
    public void Reset(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if(player.hasPermission("pvptoggle.use")) {
            // Nobody starts a session in PvP mode; a health of 20 is full health at the default
            // maximum.
            Pvp.pvp_on.remove(player);
            player.setHealth(20);
            player.setFlying(false);
            player.setAllowFlight(false);
        }
    }
    
    /* clears the drops on death so nobody can take the pvp armor or items, gives the player his old items
    back and takes the player out of pvp mode */
    
    @EventHandler
    public void Reset(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if (Pvp.pvp_on.containsKey(player) && player.hasPermission("pvptoggle.use")) {
            // With the drops cleared the kit never lands on the ground, and keepInventory makes
            // the player respawn with the pre-PvP items restored below.
            event.getDrops().clear();
            event.setKeepInventory(true);
            player.getInventory().setContents(Pvp.savedItems.get(player));
            player.getInventory().setArmorContents(Pvp.savedArmor.get(player));
            Pvp.pvp_on.remove(player);
        }
    }
    
    // gives the player his old items back when leaving in pvp mode, the saved ones are only in the ram
    
    @EventHandler
    public void Reset(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (Pvp.pvp_on.containsKey(player)) {
            // Writing the saved arrays back before the player leaves means the player's own items,
            // not the kit, are what the server keeps for them.
            player.getInventory().setContents(Pvp.savedItems.get(player));
            player.getInventory().setArmorContents(Pvp.savedArmor.get(player));
            Pvp.pvp_on.remove(player);
        }
    }
    
    /* removes players ability to move items in the inventory 
     * it's needed because if player move the items out of the ram the plugin will not be able to restore their
     * old items
     */
    
    @EventHandler
    public void onInventoryClick(final InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (Pvp.pvp_on.containsKey(player) && player.hasPermission("pvptoggle.use")) {
            event.setCancelled(true);
        }
    }
    
    //	removes players ability to drop items is need same reason as above
    
    @EventHandler
    public void onPlayerDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (Pvp.pvp_on.containsKey(player) && player.hasPermission("pvptoggle.use")) {
            event.setCancelled(true);
        }
    }
    
    // stops food level changes for players with the pvp permission
    
    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        Player player = (Player) event.getEntity();
        // Hunger is frozen for every player with the permission, whether or not PvP mode is on.
        if(player.hasPermission("pvptoggle.use")) {
            event.setCancelled(true);
        }
    }
    
    // stops players to change their gamemode while in pvp mode to avoid glitches
    
    @EventHandler
    public void GameMode(PlayerGameModeChangeEvent event) {
        Player player = event.getPlayer();
        GameMode mode = event.getNewGameMode();
        if (player.hasPermission("pvptoggle.use")) {
        	if (Pvp.pvp_on.containsKey(player)) {
        		// Only switches away from Survival are blocked, and only while in PvP mode.
        		if (mode != GameMode.SURVIVAL) {
        			event.setCancelled(true);
        			player.sendMessage(ChatColor.RED + "Game mode change not allowed!");
        		}	
        	}
        }
    }
    
    
    // stops player's ability to fly. Should be enabled only when players have enabled fly mode.
    
    @EventHandler
    public void fly(PlayerMoveEvent event) {
    	Player player = event.getPlayer();
    	// This runs on every move, and the cheap flight check comes first so most moves exit at
    	// once; flight granted during PvP mode is taken away at the player's next step.
    	if (player.getAllowFlight()) {
	    	if (Pvp.pvp_on.containsKey(player)) {
	    		if (player.hasPermission("pvptoggle.use")) {
	    			player.setFlying(false);
	    			player.setAllowFlight(false);
	    			player.sendMessage(ChatColor.RED + "Flying is not allowed while you pvp!");
	    		}
	    	}
    	}
    }
    
    // allows only players in pvp mode mode to attack each other
    
    @EventHandler
    public void Melee_Bow(EntityDamageByEntityEvent event) {
    	if (event.getDamager() instanceof Arrow) {
    		if (event.getEntity() instanceof Player) {
    			Arrow arrow = (Arrow)event.getDamager();
    			Player shootedplayer = (Player)event.getEntity();
    			if (arrow.getShooter() instanceof Player) {
    				Player shooter = (Player) arrow.getShooter();
    				// Together the three checks let arrow damage between players through only when
    				// shooter and target are both in PvP mode.
    				if (event.getEntity() instanceof Player) {
	    				// if Player1 and Player2 don't have enable pvp they won't attack each other
    					if (!Pvp.pvp_on.containsKey(shootedplayer) && !Pvp.pvp_on.containsKey(shooter)) { 
	    					event.setCancelled(true);
	    				} 
	    				// if Player1 doesn't have pvp mode enabled but Player2 does
	    				if (!Pvp.pvp_on.containsKey(shootedplayer) && Pvp.pvp_on.containsKey(shooter)) {
	    					event.setCancelled(true);
	    				}  // if Player2 doesn't have pvp mode enabled but Player1 does
	    				if (Pvp.pvp_on.containsKey(shootedplayer) && !Pvp.pvp_on.containsKey(shooter)) {
	    					event.setCancelled(true);
	    				}
	    			} else 
	    				if (event.getEntity()instanceof Entity) {
	    					// Arrows whose shooter is not a player never damage a player.
	    					event.setCancelled(true);
	    				}
    			}
    		}
	 	} else { // cancels damage to players unless the damager and the damaged player are both in pvp mode
    		if (event.getEntity() instanceof Player) {
    			// Any non-arrow damage to a player is cancelled unless the damager is in PvP mode,
    			// so mobs and other non-player damagers never hurt players.
    			if (!Pvp.pvp_on.containsKey(event.getDamager())) {
    				event.setCancelled(true);
    			}
    			// Between two players a melee hit only lands when both are in PvP mode.
    			if (event.getDamager()instanceof Player) {
    				if (!Pvp.pvp_on.containsKey(event.getEntity())) {
	    				event.setCancelled(true);
	    			}
    			}
    		}
    	}
    } 
}
