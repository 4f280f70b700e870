#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aar into target/classes, makes R and
# the resource package with Debian's aapt, and tells Robolectric where the app's resources are.
set -euo pipefail
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt 1 refuses <id name="x"/>
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf '%s\n' "android_resource_apk=$PWD/$t/app.apk" "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_merged_assets=$PWD/src/main/assets" > $t/test-classes/com/android/tools/test_config.properties
