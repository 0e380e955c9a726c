/*
 * Unit tests for the /pvp command executor, run against a mocked Bukkit server and a mocked plugin
 * whose config is read from the real resources config.yml, so the expected kit follows that file.
 * Each test builds mock players with a chosen game mode, permission answer and mock inventory,
 * calls onCommand, and checks the return value, the chat messages, the inventory calls and the
 * static Pvp.pvp_on map. The server is installed once for the class, while pvp_on is emptied
 * before every test because it is static and would otherwise carry players over.
 */
package Commands;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import rs.mega_network.mega.PvPToggle;

class PvpTest {
	
	/**
	 * the path is relative to the working directory, so these tests expect to run from the project
	 * root.
	 */
	YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
	Command command = mock(Command.class);
	Pvp pvp;
	
	@BeforeAll
	static void server() {
		Server server = mock(Server.class);
		// ItemStack.getItemMeta goes through the server's item factory, so without this the kit's
		// names, lore and unbreakable flags could not be read.
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		when(server.getLogger()).thenReturn(Logger.getLogger("server"));
		// Bukkit keeps a single server per JVM, which is why this runs once in a static BeforeAll
		// and not before each test.
		Bukkit.setServer(server);
		net.minecraft.server.v1_8_R3.Enchantment.ARROW_INFINITE.getClass(); // registers the enchantments
	}
	
	@BeforeEach
	void plugin() {
		Pvp.pvp_on.clear();
		// only getConfig is stubbed, so the kit Pvp hands out comes from the loaded config alone.
		PvPToggle plugin = mock(PvPToggle.class);
		when(plugin.getConfig()).thenReturn(config);
		when(command.getName()).thenReturn("pvp");
		pvp = new Pvp(plugin);
	}
	
	/**
	 * every mock player gets its own mock inventory so that verify calls can be pinned to one
	 * player.
	 */
	Player player(GameMode mode, boolean permitted) {
		Player player = mock(Player.class);
		PlayerInventory inventory = mock(PlayerInventory.class);
		when(player.getGameMode()).thenReturn(mode);
		when(player.hasPermission("pvptoggle.use")).thenReturn(permitted);
		when(player.getInventory()).thenReturn(inventory);
		return player;
	}
	
	@Test
	void usageAndRefusals() {
		ConsoleCommandSender console = mock(ConsoleCommandSender.class);
		// the console is refused with false and the player-only message before anything else is
		// checked.
		assertFalse(pvp.onCommand(console, command, "pvp", new String[0]));
		verify(console).sendMessage("You have to be a player to execute this command!");
		Player creative = player(GameMode.CREATIVE, true);
		assertFalse(pvp.onCommand(creative, command, "pvp", new String[] {"on"}));
		verify(creative).sendMessage(contains("You must be in Survival mode"));
		Player unpermitted = player(GameMode.SURVIVAL, false);
		assertFalse(pvp.onCommand(unpermitted, command, "pvp", new String[] {"on"}));
		// neither the creative nor the unpermitted player ended up in pvp mode.
		assertTrue(Pvp.pvp_on.isEmpty());
		Player player = player(GameMode.SURVIVAL, true);
		// no argument prints the three usage lines and still returns true.
		assertTrue(pvp.onCommand(player, command, "pvp", new String[0]));
		verify(player).sendMessage(ChatColor.AQUA + "Usage:");
		verify(player).sendMessage(ChatColor.AQUA + "/pvp on  - Enable PVP Mode");
		verify(player).sendMessage(ChatColor.AQUA + "/pvp off - Disable PVP Mode");
	}
	
	@Test
	void onGivesTheConfiguredKit() {
		Player player = player(GameMode.SURVIVAL, true);
		PlayerInventory inventory = player.getInventory();
		assertTrue(pvp.onCommand(player, command, "pvp", new String[] {"on"}));
		verify(inventory).setArmorContents(null);
		verify(inventory).clear();
		verify(player).sendMessage(ChatColor.GREEN + "Pvp mode Enabled!");
		// the captor keeps the call order, four armor setters and then three setItem calls, so
		// capture index i lines up with keys[i].
		ArgumentCaptor<ItemStack> kit = ArgumentCaptor.forClass(ItemStack.class);
		verify(inventory).setHelmet(kit.capture());
		verify(inventory).setChestplate(kit.capture());
		verify(inventory).setLeggings(kit.capture());
		verify(inventory).setBoots(kit.capture());
		String[] keys = {"Armor.Helmet", "Armor.Chestplate", "Armor.Leggings", "Armor.Boots", "Items.Sword", "Items.Bow", "Items.Arrow"};
		// starts at 4 because the first four keys are armor placed by their own setters; each item
		// must land in the slot its .Slot value gives.
		for (int i = 4; i < keys.length; i++) {
			verify(inventory).setItem(eq(config.getInt(keys[i] + ".Slot")), kit.capture());
		}
		for (int i = 0; i < keys.length; i++) {
			ItemStack item = kit.getAllValues().get(i);
			ItemMeta meta = item.getItemMeta();
			// the config holds numeric item ids, looked up with the 1.8 Material.getMaterial(int).
			assertEquals(Material.getMaterial(config.getInt(keys[i] + ".ID")), item.getType());
			assertEquals(config.getString(keys[i] + ".Name"), meta.getDisplayName());
			assertEquals(config.getStringList(keys[i] + ".Lore"), meta.getLore());
			// i < 6 means the four armor pieces, the sword and the bow must be unbreakable, while
			// the arrow at index 6 must not.
			assertEquals(i < 6, meta.spigot().isUnbreakable(), keys[i]);
		}
		// index 5 is Items.Bow, which must carry infinity at level 1.
		assertEquals(1, kit.getAllValues().get(5).getEnchantmentLevel(Enchantment.ARROW_INFINITE));
		
		assertTrue(pvp.onCommand(player, command, "pvp", new String[] {"on"}));
		verify(player).sendMessage(ChatColor.GREEN + "Your pvp mode is already Enabled!");
		Player flying = player(GameMode.SURVIVAL, true);
		when(flying.isFlying()).thenReturn(true);
		pvp.onCommand(flying, command, "pvp", new String[] {"on"});
		verify(flying).sendMessage(ChatColor.RED + "You can't fly and pvp at the same time!");
		// a flying player is refused and never enters the map.
		assertFalse(Pvp.pvp_on.containsKey(flying));
	}
	
	@Test
	void offGivesTheSavedInventoryBack() {
		Player player = player(GameMode.SURVIVAL, true);
		PlayerInventory inventory = player.getInventory();
		ItemStack[] contents = {new ItemStack(Material.DIRT)};
		ItemStack[] armor = {new ItemStack(Material.GOLD_BOOTS)};
		// these exact arrays are returned when "on" reads the inventory, so the later verify
		// proves the same saved instances are given back on "off".
		when(inventory.getContents()).thenReturn(contents);
		when(inventory.getArmorContents()).thenReturn(armor);
		// "off" before "on" only warns and returns true.
		assertTrue(pvp.onCommand(player, command, "pvp", new String[] {"off"}));
		verify(player).sendMessage(ChatColor.RED + "Your pvp mode is not Enabled!");
		pvp.onCommand(player, command, "pvp", new String[] {"on"});
		assertTrue(pvp.onCommand(player, command, "pvp", new String[] {"off"}));
		verify(inventory).setContents(contents);
		verify(inventory).setArmorContents(armor);
		verify(player).sendMessage(ChatColor.RED + "Pvp mode Disabled!");
		assertFalse(Pvp.pvp_on.containsKey(player));
	}
}
