#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies, puts their classes
# on the class path and compiles every resource with Debian's aapt into R and target/resources.ap_.
set -euo pipefail
out=$1 framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
for scope in main test; do
  dest=$out/classes; [ "$scope" = test ] && dest=$out/test-classes
  mkdir -p "$dest" "$out/aar/x/$scope"
  for aar in "$out/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/aar/x/$scope/$(basename "$aar" .aar)
    [ "$dir" -nt "$aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    rm -f "$dest"/module-info.class "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA "$dest"/META-INF/*.DSA
    # aapt1 does not know aapt2's short <id name="..."/> form.
    for f in "$dir"/res/values*/*.xml; do
      [ -e "$f" ] && sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$f"
    done
    touch "$dir"
  done
done
res_args=() packages=()
for dir in "$out"/aar/x/main/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=; [ -d "$top/src/main/assets" ] && assets=$top/src/main/assets
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
  -I "$framework" -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" ${assets:+-A "$assets"} \
  ${extra:+--extra-packages "$extra"} -J "$out/generated-sources/r" -F "$out/resources.ap_"
