#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AAR dependencies onto the class
# path, links the app's and the libraries' resources with Debian's aapt into target/resources.ap_
# (read by Robolectric), writes the library R classes, checks that the linked ids match the
# committed R files, and generates the Thrift service classes.
# Usage: build/android.sh <AAR paths joined by ':'>
set -euo pipefail
aars="$1"
out=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aars" "$out/generated-sources/r" "$out/generated-sources/thrift"
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/generated-sources/thrift"

res_args=(-S src/main/res)
packages=()
IFS=':' read -ra aar_list <<< "$aars"
for aar in "${aar_list[@]}"; do
    dir="$out/aars/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # Framework classes that a library bundles belong to the platform.
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*' 'android/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt (Android 10) knows neither <id name=".."/> nor the android:lStar attribute.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
        res_args+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && res_args+=(-A "$dir/assets")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.viewpager's R is committed with the app's ids.
    [ "$package" != androidx.viewpager ] && packages+=("$package")
done

extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"

# Every id of the committed R files must be linked with the same value.
generated="$out/generated-sources/r/com/dalrovex/messagebackup/R.java"
for committed in src/main/java/com/dalrovex/messagebackup/R.java src/main/java/androidx/viewpager/R.java; do
    awk '/class [a-z]+ /{type=$5} /public static int [A-Za-z0-9_]+ = [0-9]+;/ && type != "styleable" {
            sub(";", "", $6); printf "%s.%s=0x%08x\n", type, $4, $6 }' "$committed" | sort > "$out/ids.committed"
    awk '/class [a-z]+ /{type=$5} /public static final int [A-Za-z0-9_]+=0x/ && type != "styleable" {
            sub(";", "", $5); print type "." $5 }' "$generated" | sort > "$out/ids.linked"
    missing=$(comm -23 "$out/ids.committed" "$out/ids.linked")
    if [ -n "$missing" ]; then
        echo "Linked resource ids differ from $committed:" >&2
        echo "$missing" >&2
        exit 1
    fi
done
rm "$generated"

# BackupResult.thrift holds SResult and EResultType; BackupTypes.thrift, which ThriftBackup.thrift
# includes, declares the structs committed in the thift package and is not generated.
for idl in BackupResult ThriftBackup; do
    thrift --gen java:generated_annotations=suppress -out "$out/generated-sources/thrift" "src/main/thrift/$idl.thrift"
done
