#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes) and links the app's resources with
# theirs through Debian's aapt: writes R.java (package com.liteWRX.wifi and each AAR's package)
# under target/generated-sources/r and the resource apk target/app-resources.apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK="${1:-/usr/share/android-framework-res/framework-res.apk}"
T=target
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/generated-sources/r"
RES_ARGS=(-S src/main/res)
PACKAGES=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -qo "../../../$aar")
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && (cd "$T/classes" && unzip -qqo "../../$jar" -x 'META-INF/*' >/dev/null 2>&1)
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/app-resources.apk" \
  ${EXTRA:+--extra-packages "$EXTRA"}
