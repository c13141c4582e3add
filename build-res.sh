#!/bin/bash
# Run by Maven at generate-sources: puts the AARs' classes on the class path and, with Debian's
# aapt, makes R and the resource apk that Robolectric reads (test_config.properties points at it).
set -e
cd "$(dirname "$0")/target"
res=() packages=()
for aar in aars/*/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  [ "$(basename "$(dirname "$aar")")" = main ] && out=classes || out=test-classes
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  mkdir -p $out && unzip -qo "$dir/classes.jar" -d $out
  if [ $out = classes ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  fi
done
rm -rf generated-sources/r && mkdir -p generated-sources/r test-classes/com/android/tools
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' "$PWD/app.apk" \
  "$(dirname "$PWD")/src/main/AndroidManifest.xml" com.kannadatyping.wallpapers.keyboard > test-classes/com/android/tools/test_config.properties
