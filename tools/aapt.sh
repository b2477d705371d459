#!/bin/sh
# Build step run by the pom (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes in target/classes, and compiles the app's and the libraries' resources with Debian's aapt:
# R.java for every package (target/generated-sources/r) and the resource package that
# Robolectric reads (target/resources.ap_).
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-res $T/classes $T/generated-sources/r
RES="-S src/main/res"
PACKAGES="com.galmetra.tes.easylearn:com.galmetra.tes.lib.media:com.ralnenor.lib.base"
for a in $T/aar/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $T/classes
    done
    [ -d "$d/res" ] || continue
    PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    cp -r "$d/res" $T/aar-res/$n
    # aapt 1 reads neither <id name="x"/> nor a format on a framework attribute.
    find $T/aar-res/$n -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
    RES="$RES -S $T/aar-res/$n"
done
# Nor a layout's @id/x that no file before it declares: each such id is declared here.
mkdir -p $T/aar-res/ids/values
{ echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' $T/aar-res/*/layout* | sort -u | sed 's/"@id\/\(.*\)"/<item type="id" name="\1"\/>/'
  echo '</resources>'; } > $T/aar-res/ids/values/ids.xml
RES="$RES -S $T/aar-res/ids"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml $RES -I $FRAMEWORK \
    -J $T/generated-sources/r --extra-packages "$PACKAGES" \
    --rename-manifest-package com.galmetra.tes.easylearn \
    -F $T/resources.ap_
