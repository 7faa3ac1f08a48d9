#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here:
#  - the classes of each AAR (copied to target/aar by maven-dependency-plugin) go to target/classes,
#    those of the test AARs (target/aar-test) to target/aar-test/classes;
#  - aapt (Debian) makes R for the app and for each AAR with resources, and target/resources.ap_,
#    which Robolectric reads.
set -euo pipefail
T="$1"
cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/aar-test/classes" "$T/aar-res" "$T/generated-sources/r"
res_args=()
extra="com.daldavo:com.daldavo.locker.ui"  # R for the files that use it by import and for those in ui that use it unimported
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest="$T/classes"
    case "$aar" in "$T"/aar-test/*) dest="$T/aar-test/classes" ;; esac
    entries=$(unzip -Z1 "$aar")
    if grep -qx classes.jar <<<"$entries"; then
        unzip -o -q -p "$aar" classes.jar > "$T/aar-res/$name.jar"
        unzip -o -q "$T/aar-res/$name.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: nothing but META-INF
    fi
    if [ "$dest" = "$T/classes" ] && grep -q '^res/..*/.' <<<"$entries"; then
        rm -rf "$T/aar-res/$name"
        unzip -o -q "$aar" 'res/*' AndroidManifest.xml -d "$T/aar-res/$name"
        res_args+=(-S "$T/aar-res/$name/res")
        extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-res/$name/AndroidManifest.xml" | head -n 1)"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
