#!/usr/bin/env bash
# Compiles parts 001_com to 006_folding in one javac run: their classes reference each other in
# cycles, and a class that stands in more than one part is built from one copy (build/left-out.txt
# names the others by part, which compiler includes cannot do).
#   compile.sh in  OUTDIR CLASSPATH   the files that are in the build (all but build/pending.txt)
#   compile.sh all OUTDIR CLASSPATH   every file, reporting every error (mvn -Pall compile)
set -euo pipefail
mode=$1 out=$2 cp=$3
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
mkdir -p "$out"
list=$(dirname "$out")/sources-$mode.txt
# replacements of outside code that use the parts' classes are compiled with them
stubs_with_parts=$(ls -d stubs/src/main/java/complete stubs/src/main/java/uo 2>/dev/null || true)
skip=$(mktemp)
trap 'rm -f "$skip"' EXIT
grep -v '^#' build/left-out.txt | sed '/^$/d' > "$skip"
if [ "$mode" = in ]; then grep -v '^#' build/pending.txt | sed '/^$/d' >> "$skip"; fi
find 001_com 002_y 003_yfiles 004_yfiles 005_yfiles 006_folding $stubs_with_parts -path '*/src/main/java/*' \
    -name '*.java' | sort | grep -vxFf "$skip" > "$list" || true
# only the classes are rebuilt: the resources copied in before stay
find "$out" -name "*.class" -delete
extra=()
[ "$mode" = all ] && extra=(-XDshould-stop.ifError=FLOW -Xmaxerrs 1000000)
echo "javac: $(wc -l < "$list") files ($mode)"
exec "${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}/bin/javac" \
    -J-Xmx8g -J-Xss8m -d "$out" -encoding UTF-8 -source 17 -target 17 -nowarn -Xlint:none \
    --add-exports java.desktop/sun.print=ALL-UNNAMED -sourcepath "" -cp "$cp" "${extra[@]}" @"$list"
