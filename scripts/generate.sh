#!/bin/bash
# generate-sources step (run by Maven's exec plugin): unpacks the AARs that the dependency plugin
# copied to target/aar, links the resources with aapt v1 (R classes + resources.ap_ for Robolectric)
# and turns the .aidl interfaces into Java.
set -e
cd "$(dirname "$0")/.."

res=()
pkgs=com.android.audio.player
for aar in target/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar/x/$name
    out=target/test-classes
    [ -f target/aar/main/$name.aar ] && out=target/classes
    rm -rf "$dir" && mkdir -p "$dir" "$out"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    rm -rf "$out/META-INF" "$out/module-info.class"
    # Test-only AARs and the old support library (classes only, for Glide 3) are not linked.
    case $out/$name in target/test-classes/* | */support-*) continue ;; esac
    pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # What aapt v1 can't read: <id> tags, format= on android: attrs, @id/ before its @+id/.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's#</id>#</item>#g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S "$dir/res")
    fi
done

mkdir -p target/generated-sources/r target/generated-sources/aidl target/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J target/generated-sources/r --extra-packages "$pkgs" -F target/resources.ap_

aidls=$(grep -rlw interface src/main/aidl 2>/dev/null || true)
[ -z "$aidls" ] || aidl --lang=java -I src/main/aidl -o target/generated-sources/aidl $aidls
