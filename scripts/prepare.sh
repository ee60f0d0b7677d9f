#!/usr/bin/env bash
# Unzips each AAR's classes into target/classes, then makes R and the compiled resources with aapt,
# and writes the file through which Robolectric finds them. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
mkdir -p "$target"
target=$(cd "$target" && pwd)
# R_OUT and AP_OUT let scripts/check-tree.sh make R elsewhere while a build runs
r_out=${R_OUT:-$target/generated-sources/r}
ap_out=${AP_OUT:-$target/resources.ap_}
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$r_out" "$target/aar-res"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # test-scope AARs (androidx.test) go on the test class path only
        out="$target/classes"
        case "$name" in androidx.test.*) out="$target/test-classes" ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$r_out" -F "$ap_out"
base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dalverix.studybuddy
PROPS
