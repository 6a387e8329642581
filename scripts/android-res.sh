#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied, puts their classes
# on the class paths, links the app's resources with Debian's aapt into R and an .ap_ file, and
# tells Robolectric where the manifest and resources are. "--res-only" runs just the aapt step.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PKG=com.galmevex.cut.paste.background.changer.fs
if [ "${1:-}" != "--res-only" ]; then
  rm -rf $T/aar $T/aar-test
  unpack() { # $1: folder of copied .aar files, $2: where to unpack them, $3: class folder
    mkdir -p "$2" "$3"
    for a in "$1"/*.aar; do
      d="$2/$(basename "$a" .aar)"
      unzip -qo "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$3"; fi
      done
      # aapt 1 reads no <id name=".."/> in values files
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' {} +
      fi
    done
  }
  unpack $T/aars $T/aar $T/classes
  unpack $T/test-aars $T/aar-test $T/test-classes
fi
res=() pkgs=()
for d in $T/aar/*/; do
  if [ -d "${d}res" ]; then res+=(-S "${d}res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/tmp
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$PKG
PROPS
