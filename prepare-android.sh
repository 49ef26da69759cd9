#!/usr/bin/env bash
# Build step run by Maven: puts each AAR's classes on the classpath, makes R for the app and every
# library package and the resource apk with aapt, and makes the yts.am certificate, trust store and
# hosts file through which the YTS stand-in answers the app's unchanged URLs.
set -euo pipefail
pass=$1; t=$PWD/target; package=com.talveza.apps.torrentsearchformovies
res=(-S src/main/res); packages=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
    name=$(basename "$aar" .aar); into=$t/classes
    if [[ $aar == */test-aars/* ]]; then
        [ -e "$t/aars/$name.aar" ] && continue
        into=$t/test-classes
    fi
    dir=$t/aars/$name; rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$into"
    done
    [ "$into" = "$t/classes" ] || continue
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --custom-package $package \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" $package \
    > "$t/test-classes/com/android/tools/test_config.properties"
printf '127.0.0.1 localhost yts.am\n::1 localhost\n' > "$t/hosts"
if [ ! -f "$t/trust.p12" ]; then
    keytool -genkeypair -alias yts -keyalg RSA -keysize 2048 -dname CN=yts.am -ext san=dns:yts.am \
        -validity 3650 -keystore "$t/yts.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
    keytool -exportcert -alias yts -keystore "$t/yts.p12" -storepass "$pass" -file "$t/yts.cer"
    keytool -importcert -noprompt -alias yts -file "$t/yts.cer" -keystore "$t/trust.p12" \
        -storetype PKCS12 -storepass "$pass"
fi
