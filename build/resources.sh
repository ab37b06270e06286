#!/usr/bin/env bash
# Build step (Maven, generate-sources): unpacks the AAR libraries, puts their classes in the
# output folder, links their resources with the app's through aapt2 (R classes and the resource
# APK that Robolectric reads) and writes BuildConfig and Robolectric's test_config.properties.
# Usage: build/resources.sh <build dir> <build type> <api url> <geo-ip url>
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
T=$(mkdir -p "$1" && cd "$1" && pwd)
stamp="$T/aar/.done"
if [ ! -f "$stamp" ]; then
  rm -rf "$T/aar" "$T/flat"; mkdir -p "$T/aar" "$T/flat" "$T/classes"
  for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then aapt2 compile --dir "$d/res" -o "$d/res.flat.zip"; fi
  done
  rm -f "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA
  touch "$stamp"
fi
packages=com.network.tools.fast.vpn
libs=()
for d in "$T"/aar/*/; do
  if [ -f "$d/res.flat.zip" ]; then
    libs+=(-R "$d/res.flat.zip")
    packages="$packages:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
mkdir -p "$T/flat"; rm -f "$T/flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$T/flat/app.zip"
gen="$T/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen/com/fenledex/vpn"
rm -f "$T/resources.ap_"
status=0
aapt2 link -I "$T"/link/android-all-*.jar --manifest "$base/src/main/AndroidManifest.xml" \
  -o "$T/resources.ap_" -A "$base/src/main/assets" --java "$gen" --auto-add-overlay --extra-packages "$packages" \
  --stable-ids "$base/build/stable-ids.txt" "${libs[@]}" -R "$T/flat/app.zip" > "$T/aapt2.log" 2>&1 || status=$?
grep -v "Unknown chunk type '200'" "$T/aapt2.log" || true
[ "$status" = 0 ] && [ -f "$T/resources.ap_" ] || { echo "aapt2 link failed ($status)"; exit 1; }
cat > "$gen/com/fenledex/vpn/BuildConfig.java" <<JAVA
package com.fenledex.vpn;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.fenledex.vpn";
    public static final String BUILD_TYPE = "$2";
    public static final String API_URL = "$3";
    public static final String GEO_IP_URL = "$4";
}
JAVA
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.fenledex.vpn
PROPS
