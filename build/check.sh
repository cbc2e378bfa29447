#!/usr/bin/env bash
# Developer aid: compiles the WHOLE tree (src/main/java + stubs + generated R), ignoring the pom's
# exclude list, and prints javac's errors. Pass a grep pattern to keep only the errors of some paths.
# Run `mvn -q generate-sources` first when resources change.
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
out=$(mktemp -d)
find src/main/java stubs target/generated-sources/r -name '*.java' ! -name '*.[0-9]*.java' > "$out/files"
javac -d "$out" -cp "$(cat target/cp.txt):target/aar-classes" -encoding UTF-8 -nowarn -Xmaxerrs 100000 \
  -XDshould-stop.ifError=FLOW -proc:none @"$out/files" 2>&1 | awk '/^[^ ].*\.java:[0-9]+: error/{if(e)print e; e=$0; next} /^ *symbol:/{e=e " [" $0 "]"} END{if(e)print e}' | sed 's/ \[ *symbol: */ [/' > "$out/errors"
if [ -n "${1:-}" ]; then grep -E "$1" "$out/errors"; else cat "$out/errors"; fi
echo "errors: $(wc -l < "$out/errors") total, $(grep -cE "${1:-.}" "$out/errors") shown" >&2
rm -rf "$out"
