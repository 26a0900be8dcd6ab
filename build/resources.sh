#!/usr/bin/env bash
# Unpacks the AARs that Maven copied and makes them usable: their classes go where javac and surefire look, and aapt
# builds R (app and libraries) and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for kind in aars test-aars; do
  for aar in "$t/$kind-files"/*.aar; do
    d="$t/$kind/$(basename "$aar" .aar)"
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$aar" -d "$d"; }
  done
done
for jar in "$t"/aars/*/classes.jar "$t"/aars/*/libs/*.jar; do
  [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
done
for jar in "$t"/test-aars/*/classes.jar; do
  [ -f "$jar" ] && unzip -qo "$jar" -d "$t/test-classes"
done
res=() pkgs=()
for d in "$t"/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$extra" -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=game.com.sml_etopup
PROPS
