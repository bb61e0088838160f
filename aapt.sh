#!/bin/sh
# Unpacks the Android libraries (target/aars, copied by Maven), puts their classes on the
# classpath, and packs the app's and the libraries' resources with Debian's aapt v1, writing R
# for every library package (shared/android-build.md). The committed R classes are compiled,
# not aapt's copies.
set -e
T=target
# Nothing to do while the packed resources are newer than every input.
[ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml aapt.sh -newer $T/resources.ap_)" ] && exit 0
FW=/usr/share/android-framework-res/framework-res.apk
RES=""
PKGS=""
for f in $T/aars/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$f" -d "$d"
        [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $T/classes
    fi
    [ -n "$(ls "$d/res" 2>/dev/null)" ] || continue
    # The four things aapt v1 rejects in these libraries' resources.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="android:lStar" */>#<attr format="float" name="android_lStar"/>#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES \
    --auto-add-overlay --custom-package com.lanlatia.app --extra-packages "${PKGS#:}" \
    -I $FW -F $T/resources.ap_
rm -f $T/generated-sources/r/com/lanlatia/app/R.java $T/generated-sources/r/androidx/cardview/R.java
