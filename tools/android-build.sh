#!/usr/bin/env bash
# Android build steps that Maven has no plugin for.
#   classes <android-libs target dir>              jetify vlayout and SmartRefreshLayout, unpack every AAR's classes into classes/ or test-classes/
#   resources <app target dir> <project root> <framework-res.apk>   aapt2 over the AARs' and the app's res/, R.java, test_config
set -euo pipefail
mode=$1; target=$2

unzip_ok() { unzip -qo "$@" 2>/dev/null || [ $? -eq 11 ]; }   # 11: an exclude pattern matched nothing

if [ "$mode" = classes ]; then
  tools=$(cd "$(dirname "$0")" && pwd)
  for in in "$target"/aar/main/vlayout-*.aar "$target"/aar/main/refresh-*.aar; do
    out="$target/jetified/$(basename "$in")"
    if [ ! -f "$out" ]; then
      mkdir -p "$target/jetified"
      java -cp "$(ls "$target"/jetifier/*.jar | tr '\n' :)" "$tools/Jetify.java" "$in" "$out"
    fi
    cp -f "$out" "$in"
  done
  for scope in main test; do
    out="$target/$([ $scope = main ] && echo classes || echo test-classes)"
    mkdir -p "$out"
    for f in "$target/aar/$scope"/*.aar; do
      [ -e "$f" ] || continue
      x="$target/exploded/$(basename "$f" .aar)"
      rm -rf "$x"; mkdir -p "$x"; unzip -qo "$f" -d "$x"
      for j in "$x/classes.jar" "$x"/libs/*.jar; do
        [ -f "$j" ] && unzip_ok "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*/module-info.class'
      done
    done
  done
  # Kotlin 2.x module metadata crashes kotlinc 1.7.22
  find "$target/test-classes" -name '*.kotlin_module' -delete
  exit 0
fi

if [ "$mode" = resources ]; then
  root=$3; framework=$4
  a="$target/android"; rm -rf "$a"; mkdir -p "$a/flat" "$a/exploded" "$target/generated-sources/r"
  pkgs=(); overlays=()
  for f in $(ls "$target"/aar/*.aar | sort); do
    n=$(basename "$f" .aar); x="$a/exploded/$n"; mkdir -p "$x"
    unzip -qo "$f" 'AndroidManifest.xml' 'res/*' -d "$x" 2>/dev/null || true
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      aapt2 compile --dir "$x/res" -o "$a/flat/$n.zip"
      overlays+=(-R "$a/flat/$n.zip")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
  aapt2 compile --dir "$root/src/main/res" -o "$a/flat/app.zip"
  pkgs+=(com.al.open)
  aapt2 link -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
    --min-sdk-version 21 --version-code 1 --version-name 1.0 --auto-add-overlay \
    --stable-ids "$root/src/main/stable-ids.txt" \
    "${overlays[@]}" -R "$a/flat/app.zip" \
    --java "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    --output-text-symbols "$a/R.txt" -o "$a/resources.apk"
  cfg="$target/generated-test-resources/robolectric/com/android/tools"; mkdir -p "$cfg"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.aldevio.taobaoke\n' \
    "$root/src/main/AndroidManifest.xml" "$a/resources.apk" > "$cfg/test_config.properties"
  exit 0
fi
echo "unknown mode $mode" >&2; exit 2
