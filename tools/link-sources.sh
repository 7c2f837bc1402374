#!/bin/bash
# Mirrors the sources to compile into target/sources as symbolic links (run by the build in
# generate-sources, from the project root), so that kotlinc and javac each see one package root.
#   included  the included set: every path listed in tools/included.txt (a folder counts with all
#             that is below it; a line "!path" takes a path back out; # starts a comment)
#   all       every file of src/main/java (the all-sources mode, -Pall)
# The stand-ins in stubs/<name>/ are always linked too, but for the API server's (stubs/apiserver),
# which the tests and the start compile (pom.xml, test-compile).
# Extra paths given after the mode are added to the set (tools/all-errors.sh uses that).
set -euo pipefail
mode=${1:-included}; shift || true
SRC=src/main/java
OUT=target/sources
rm -rf "$OUT"; mkdir -p "$OUT"
list() {
  if [ "$mode" = all ]; then (cd "$SRC" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||'); return; fi
  local adds=() drops=()
  while IFS= read -r line; do
    line=${line%%#*}; line=$(echo "$line" | xargs)
    [ -z "$line" ] && continue
    if [[ $line == !* ]]; then drops+=("${line#!}"); else adds+=("$line"); fi
  done < tools/included.txt
  adds+=("$@")
  for p in "${adds[@]}"; do
    # a path moved since it was listed is passed over (the list is merged from several branches)
    [ -e "$SRC/$p" ] || { echo "link-sources: $SRC/$p does not exist: passed over" >&2; continue; }
    (cd "$SRC" && find "$p" -type f \( -name '*.kt' -o -name '*.java' \))
  done | sort -u | while IFS= read -r f; do
    keep=1
    for d in "${drops[@]+"${drops[@]}"}"; do [[ $f == "$d" || $f == "$d"/* ]] && keep=0; done
    [ $keep = 1 ] && echo "$f"
  done
}
n=0
while IFS= read -r f; do
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$PWD/$SRC/$f" "$OUT/$f"
  n=$((n + 1))
done < <(list "$@")
# the stand-ins: each folder of stubs/ is a package root of its own, always compiled
s=0
for root in stubs/*/; do
  [ -d "$root" ] && [ "$root" != stubs/apiserver/ ] || continue
  while IFS= read -r f; do
    mkdir -p "$OUT/$(dirname "$f")"
    ln -s "$PWD/$root$f" "$OUT/$f"
    s=$((s + 1))
  done < <(cd "$root" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||')
done
echo "link-sources: $n source files ($mode), $s stand-in files"
