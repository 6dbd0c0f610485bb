#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the support AARs' classes on the class paths,
# builds the native engine stand-in (stubs/native) into armeabi.zip, and runs aapt for the R
# classes and the resources apk that Robolectric reads.
# Usage: tools/prepare.sh <java.home> <framework-res.apk>
set -euo pipefail
java_home=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
mkdir -p "$target/classes" "$target/test-classes" "$target/aar"

# 1. AARs: classes.jar and libs/*.jar into the class dirs; res/ kept for aapt
res_dirs=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && "$java_home/bin/jar" xf "$aar")
        out=$target/classes
        case "$name" in androidx.test.*) out=$target/test-classes ;; esac
        for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd "$out" && "$java_home/bin/jar" xf "$j")
        done
        rm -rf "$out/META-INF"
    fi
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
done

# 2. native stand-in: one library holds the functions, the other twelve are empty
libs=(gnustl_shared framecore32 net32 avnet h264dec h264enc avdevice vp8codecplus vncmp filemanager filemp wmultiwhiteboard fmclientcommon)
native=$target/native
assets=$target/assets
mkdir -p "$native" "$assets"
stamp=$native/.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$base/stubs/native" -newer "$stamp" -type f)" ]; then
    echo > "$native/empty.c"
    for l in "${libs[@]}"; do
        src=$native/empty.c
        [ -f "$base/stubs/native/lib$l.c" ] && src=$base/stubs/native/lib$l.c
        gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$native/lib$l.so" "$src"
    done
    rm -f "$assets/armeabi.zip"
    (cd "$native" && "$java_home/bin/jar" cfM "$assets/armeabi.zip" lib*.so)
    touch "$stamp"
fi
cp -rp "$base/src/main/assets/." "$assets/"

# 3. aapt: R classes for the app and the SDK packages, and the resources apk with the assets
gen=$target/generated-sources/r
rstamp=$gen/.stamp
if [ ! -f "$rstamp" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$assets" -newer "$rstamp")" ]; then
    mkdir -p "$gen"
    aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
        -S "$base/src/main/res" "${res_dirs[@]}" -A "$assets" -J "$gen" -F "$target/resources.ap_" \
        --extra-packages com.drabefen.fastmeetingcloud:com.drabefen.manager:android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat
    touch "$rstamp"
fi

# 4. where Robolectric finds the app
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zenranex.hsttest
EOF
