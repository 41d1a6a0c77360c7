#!/bin/bash
# Unpacks the library AARs that Maven resolved (target/aars-*.txt, in resolution order): their classes into
# target/classes (test-only AARs into target/test-classes), then runs aapt over the app's and the libraries'
# resources for the R classes and target/resources.ap_, and points Robolectric at them.
set -e
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/assets" "$T/generated-sources/r"

unpack() { # aar, classes dir
    local dir="$T/aar/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    return 0
}

RES=() PACKAGES=""
IFS=: read -r -a RUNTIME < <(cat "$T/aars-runtime.txt"; echo)
for aar in "${RUNTIME[@]}"; do
    [ -n "$aar" ] || continue
    unpack "$aar" "$T/classes"
    dir="$T/aar/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
    if [ -s "$dir/R.txt" ]; then
        PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
IFS=: read -r -a TEST < <(cat "$T/aars-test.txt"; echo)
for aar in "${TEST[@]}"; do
    [[ -z "$aar" || ":$(cat "$T/aars-runtime.txt"):" == *":$aar:"* ]] || unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A "$T/assets" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "${PACKAGES#:}" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.talmelia.zooperuniverse
EOF
