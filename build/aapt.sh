#!/bin/bash
# Unpacks the support library AARs, puts their classes on the class path and links all resources
# and assets with Debian's aapt into target/resources.ap_ (R.java into target/generated-sources/r).
set -e
res=""; pk=""
mkdir -p target/classes target/generated-sources/r
for a in target/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk="$pk:$p"
done
# -0 wav stores the sounds uncompressed, so getAssets().openFd() works on them.
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets -0 wav $res --extra-packages "${pk#:}" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
