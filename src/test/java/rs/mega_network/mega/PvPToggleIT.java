/*
 * Runs the packaged plugin in a real server started as a child JVM inside a temporary directory
 * under target. The test waits for the startup line in the console log, types "pvp" and "stop"
 * into the server console, and then checks the log and the config.yml that saveDefaultConfig wrote
 * to the plugin folder.
 */
package rs.mega_network.mega;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

// the packaged plugin in the real Spigot 1.8.8 server
class PvPToggleIT {
	
	@Test
	void startsInTheRealServer() throws Exception {
		Path dir = Files.createTempDirectory(Paths.get("target"), "server");
		Files.createDirectories(dir.resolve("plugins/PluginMetrics"));
		// the build must set pluginJar to the packaged plugin jar.
		Files.copy(Paths.get(System.getProperty("pluginJar")), dir.resolve("plugins/PvPToggle.jar"));
		Files.write(dir.resolve("plugins/PluginMetrics/config.yml"), "opt-out: true\n".getBytes());
		Files.write(dir.resolve("server.properties"), "online-mode=false\n".getBytes());
		int port;
		// binding port 0 lets the OS choose a free port; the socket closes here so the server can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// the server classpath is the jar that holds the Bukkit class on the test classpath.
		String spigot = new File(Bukkit.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Path log = dir.resolve("console.txt");
		Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dcom.mojang.eula.agree=true", "-cp", spigot, "org.bukkit.craftbukkit.Main",
				"--nojline", "--host", "127.0.0.1", "--port", String.valueOf(port))
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		try {
			// polls the log every 500 ms for up to 180 seconds and fails early if the process
			// exits.
			long deadline = System.currentTimeMillis() + 180000;
			while (!new String(Files.readAllBytes(log)).contains("Done (")) {
				assertTrue(server.isAlive() && System.currentTimeMillis() < deadline, "server did not start");
				Thread.sleep(500);
			}
			OutputStream console = server.getOutputStream();
			// "pvp" from the console must trigger the player-only refusal; "stop" then ends the
			// server.
			console.write("pvp\nstop\n".getBytes());
			console.flush();
			assertTrue(server.waitFor(60, TimeUnit.SECONDS), "server did not stop");
		} finally {
			// kills the server even when an assertion above fails, so no process outlives the
			// test.
			server.destroyForcibly();
		}
		String output = new String(Files.readAllBytes(log));
		assertTrue(output.contains("[PvPToggle] Enabling PvPToggle"), output);
		assertTrue(output.contains("You have to be a player to execute this command!"), output);
		assertTrue(Files.readAllLines(dir.resolve("plugins/PvPToggle/config.yml")).contains("    ID: 306"));
	}
}
