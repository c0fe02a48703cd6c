#!/usr/bin/env bash
# Does what an Android build does with the AARs that Maven copied into target/aar (main) and
# target/aar-test (tests): unpacks them, puts their classes on the class paths, then links the app's
# resources with theirs by Debian's aapt into R.java for each package and a resource APK that
# Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    unzip -qo "$aar" -d "${aar%.aar}"
done
for jar in "$target"/aar/*/classes.jar; do unzip -qo "$jar" -d "$target/classes"; done
for jar in "$target"/aar-test/*/classes.jar; do unzip -qo "$jar" -d "$target/test-classes"; done
args=(-S src/main/res)
packages=()
for dir in "$target"/aar/*/; do
    if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
        args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.privomex.app
PROPS
