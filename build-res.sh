#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied, puts their classes beside the
# project's (main and test), and runs aapt over the app's and the AARs' resources: R classes for
# the app and each AAR package, and the resource table Robolectric loads.
# Usage: build-res.sh TARGET_DIR FRAMEWORK_RES_APK
set -e
target=$1
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=() packages=()
for kind in main test; do
  out=$target/classes
  [ "$kind" = test ] && out=$target/test-classes
  for aar in "$target/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --custom-package com.brinedor.weather.widget \
  ${extra:+--extra-packages "$extra"} -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$2" -J "$target/generated-sources/r" -F "$target/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
