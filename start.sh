#!/usr/bin/env bash
# Starts the stand-in game with the mod loaded: type commands on standard input (try "help").
# The game folder (config/, player saves, the Java preferences) is the working folder.
set -euo pipefail
root="$(cd "$(dirname "$0")" && pwd)"
export JAVA_HOME="${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}"
(cd "$root" && mvn -q -B -DskipTests compile </dev/null)
exec "$JAVA_HOME/bin/java" -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" standin.launch.Launcher "$@"
