/*
 * Unit tests for the Events_2 listener, calling its handler methods directly with real Bukkit
 * events or mocks, without any event bus. Before each test pvp1 and pvp2 are put into the static
 * Pvp.pvp_on map while other stays out, and all three report the pvptoggle.use permission. Each
 * test then checks whether the handler cancelled the event, what it sent to the player, and how it
 * changed the map and the saved inventories.
 */
package Events;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Commands.Pvp;

class Events_2Test {
	
	Events_2 events = new Events_2();
	/**
	 * JUnit creates a new instance per test, so these mocks are fresh each time, but pvp_on is
	 * static and must be cleared below.
	 */
	Player pvp1 = player(true), pvp2 = player(true), other = player(true);
	
	@BeforeEach
	void pvpMode() {
		Pvp.pvp_on.clear();
		// the tests only ever look up keys; the string values are just labels.
		Pvp.pvp_on.put(pvp1, "pvp1");
		Pvp.pvp_on.put(pvp2, "pvp2");
	}
	
	static Player player(boolean permitted) {
		Player player = mock(Player.class);
		when(player.hasPermission("pvptoggle.use")).thenReturn(permitted);
		return player;
	}
	
	/**
	 * returns whether the listener cancelled a one-point melee hit.
	 */
	boolean hit(Entity damager, Player target) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, target, DamageCause.ENTITY_ATTACK, 1.0);
		events.Melee_Bow(event);
		return event.isCancelled();
	}
	
	/**
	 * the arrow's shooter is a player, so the listener has to resolve the shooter to decide
	 * whether the shot counts as pvp.
	 */
	boolean shoot(Player shooter, Player target) {
		Arrow arrow = mock(Arrow.class);
		when(arrow.getShooter()).thenReturn(shooter);
		return hit(arrow, target);
	}
	
	@Test
	void locksPlayersInPvpMode() {
		// click events are mocks, so cancellation is checked with verify and not with isCancelled.
		InventoryClickEvent click = mock(InventoryClickEvent.class), free = mock(InventoryClickEvent.class);
		when(click.getWhoClicked()).thenReturn(pvp1);
		when(free.getWhoClicked()).thenReturn(other);
		events.onInventoryClick(click);
		events.onInventoryClick(free);
		verify(click).setCancelled(true);
		verify(free, never()).setCancelled(true);
		PlayerDropItemEvent drop = new PlayerDropItemEvent(pvp1, mock(Item.class));
		events.onPlayerDrop(drop);
		assertTrue(drop.isCancelled());
		PlayerGameModeChangeEvent change = new PlayerGameModeChangeEvent(pvp1, GameMode.CREATIVE);
		events.GameMode(change);
		assertTrue(change.isCancelled());
		verify(pvp1).sendMessage(ChatColor.RED + "Game mode change not allowed!");
		PlayerGameModeChangeEvent allowed = new PlayerGameModeChangeEvent(other, GameMode.CREATIVE);
		events.GameMode(allowed);
		assertFalse(allowed.isCancelled());
		when(pvp1.getAllowFlight()).thenReturn(true);
		// the from and to locations are null, which works only while the fly handler doesn't read
		// them.
		events.fly(new PlayerMoveEvent(pvp1, null, null));
		verify(pvp1).setAllowFlight(false);
		verify(pvp1).sendMessage(ChatColor.RED + "Flying is not allowed while you pvp!");
	}
	
	/**
	 * damage goes through only when both sides are in the map; one side outside, or a zombie
	 * attacker, gets the event cancelled.
	 */
	@Test
	void onlyPvpModePlayersHurtEachOther() {
		assertFalse(hit(pvp1, pvp2));
		assertTrue(hit(pvp1, other));
		assertTrue(hit(other, pvp1));
		assertFalse(shoot(pvp1, pvp2));
		assertTrue(shoot(pvp1, other));
		assertTrue(shoot(other, pvp1));
		// a fresh player shot by another outsider is also cancelled, so the rule isn't limited to
		// pvp-mode targets.
		assertTrue(shoot(other, player(true)));
		assertTrue(hit(mock(Zombie.class), pvp1));
	}
	
	@Test
	void deathOrQuitInPvpModeGivesTheInventoryBack() {
		ItemStack[] contents = {new ItemStack(Material.DIRT)}, armor = {new ItemStack(Material.GOLD_BOOTS)};
		for (Player player : Arrays.asList(pvp1, pvp2)) {
			// separate inventory mocks let the verify below tell the two players apart.
			when(player.getInventory()).thenReturn(mock(PlayerInventory.class));
			Pvp.savedItems.put(player, contents);
			Pvp.savedArmor.put(player, armor);
		}
		// the drops list must be a mutable ArrayList because the handler empties it.
		PlayerDeathEvent death = new PlayerDeathEvent(pvp1, new ArrayList<ItemStack>(Arrays.asList(new ItemStack(Material.IRON_SWORD))), 0, "died");
		events.Reset(death);
		assertTrue(death.getDrops().isEmpty());
		// keepInventory stops the kit from dropping before the saved items come back.
		assertTrue(death.getKeepInventory());
		events.Reset(new PlayerQuitEvent(pvp2, "left"));
		for (Player player : Arrays.asList(pvp1, pvp2)) {
			verify(player.getInventory()).setContents(contents);
			verify(player.getInventory()).setArmorContents(armor);
			assertFalse(Pvp.pvp_on.containsKey(player));
		}
	}
	
	@Test
	void joinResetsThePlayer() {
		// joining takes the player out of pvp mode, heals to 20 and turns flight off.
		events.Reset(new PlayerJoinEvent(pvp1, "joined"));
		assertFalse(Pvp.pvp_on.containsKey(pvp1));
		verify(pvp1).setHealth(20);
		verify(pvp1).setFlying(false);
		verify(pvp1).setAllowFlight(false);
	}
	
	@Test
	void hungerStopsOnlyWithThePermission() {
		// other is outside pvp mode yet keeps its food, so hunger depends on the permission alone.
		FoodLevelChangeEvent food = new FoodLevelChangeEvent(other, 5);
		events.onFoodLevelChange(food);
		assertTrue(food.isCancelled());
		FoodLevelChangeEvent unpermitted = new FoodLevelChangeEvent(player(false), 5);
		events.onFoodLevelChange(unpermitted);
		assertFalse(unpermitted.isCancelled());
	}
}
