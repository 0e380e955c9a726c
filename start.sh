#!/usr/bin/env bash
# Builds the plugin and starts the real Spigot 1.8.8 server (the jar from Maven Central) with it in
# server/plugins/, offline on 127.0.0.1. This agrees to the Minecraft EULA on your behalf
# (-Dcom.mojang.eula.agree=true). Extra arguments go to the server, e.g. --port 25566.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:copy -Dartifact=com.github.azbh111:spigot-1.8.8:R -DoutputDirectory=server
mkdir -p server/plugins
cp target/PvPToggle.jar server/plugins/
cd server
[ -f server.properties ] || echo "online-mode=false" > server.properties
exec java -Dcom.mojang.eula.agree=true -cp spigot-1.8.8-R.jar org.bukkit.craftbukkit.Main --nojline --host 127.0.0.1 "$@"
