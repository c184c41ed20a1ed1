#!/usr/bin/env bash
# The start: builds when a source changed, then runs the app under Robolectric (its host here) with
# the server stand-in and stubconsole.AppConsole standing in for Unity and the player; it reads
# lines from standard input (see README). PORT=<n> picks the server's port (default: a free one).
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -f target/cp.txt ] || [ -n "$(find pom.xml src stubs -newer target/cp.txt -type f | head -n 1)" ]; then
    mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
fi
exec java -Drobolectric.usePreinstrumentedJars=false -Dport="${PORT:-0}" \
    -cp "target/test-classes:target/classes:$(cat target/cp.txt)" org.junit.runner.JUnitCore stubconsole.AppConsole
