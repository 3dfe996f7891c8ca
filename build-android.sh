#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path and runs Debian's aapt over the
# app's and the AARs' resources: it writes the R classes and the resource APK that Robolectric reads.
set -euo pipefail
aar=$1 target=$2 framework=$3
mkdir -p "$target/classes" "$target/generated-sources/r"
res=() packages=com.handmark.pulltorefresh.library
for f in "$aar"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$f" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
for f in "$aar"/test/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}; mkdir -p "$d" && unzip -qo "$f" -d "$d" && cp "$d/classes.jar" "$aar/test/monitor.jar"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_"
