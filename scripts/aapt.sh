#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes
# and has aapt write R for the app, for each library package and for de.blinkt.openvpn.
set -e
framework_res="$1"
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res="-S src/main/res"
packages="de.blinkt.openvpn"
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -I "$framework_res" \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$packages"
