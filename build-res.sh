#!/bin/bash
# Usage: build-res.sh <basedir>   (run from Maven in generate-sources, after copy-dependencies of AARs to target/aars)
set -euo pipefail
B=${1:-.}; T=$B/target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar" "$T/generated-sources/r" && mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
RES_ARGS=(); PKGS=()
# priority order: app first, then libraries (material before appcompat etc.); unlisted ones after
ORDER="material constraintlayout databinding-adapters databinding-runtime recyclerview appcompat appcompat-resources fragment coordinatorlayout transition viewpager2 cardview"
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"; mkdir -p "$d"
  unzip -qo "$f" 'classes.jar' 'AndroidManifest.xml' 'res/*' 'assets/*' 'libs/*' 'jni/*' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
done
declare -A SEEN
add() { local d=$1; [ -n "${SEEN[$d]:-}" ] && return; SEEN[$d]=1
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then python3 "$B/fix-res.py" "$d/res" "$d/res-v1"; RES_ARGS+=(-S "$d/res-v1"); fi
  local p; p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case " $OWN_R " in *" $p "*) ;; *) PKGS+=("$p") ;; esac; }
# R classes the project writes itself
OWN_R="androidx.lifecycle.viewmodel.savedstate com.google.android.play.corecommon"
for p in $ORDER; do for d in "$T"/aar/$p-[0-9]*; do [ -d "$d" ] && add "$d"; done; done
for d in "$T"/aar/*; do add "$d"; done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(-A "$B/src/main/assets"); [ -n "${NO_ASSETS_IN_APK:-}" ] && ASSETS=()
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" --custom-package com.rennero.locationtracker -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
set +x
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(realpath "$B/src/main/AndroidManifest.xml")
android_merged_assets=$(realpath "$B/src/main/assets")
android_resource_apk=$(realpath "$T/resources.ap_")
android_custom_package=com.rennero.locationtracker
P
