#!/usr/bin/env bash
# Build step (generate-sources): Maven puts no AAR on a class path, so this unpacks the AARs that
# dependency:copy-dependencies left in target/dependency/<scope>/, puts their classes on the class
# path, and runs aapt for R and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=()
PKGS=()
declare -A SEEN
for aar in $T/dependency/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        # androidx and support libraries can ship byte-identical res trees: add each tree once
        sum=$(cd "$d/res" && find . -type f | sort | xargs md5sum | md5sum | cut -d' ' -f1)
        if [ -z "${SEEN[$sum]:-}" ]; then
            SEEN[$sum]=1
            RES+=(-S "$d/res")
        fi
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=kr.welvazo.momo2
EOF
