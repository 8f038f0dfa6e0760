#!/usr/bin/env bash
# Unpacks the Android libraries (aars) into target/classes and runs Debian's aapt on the app's resources,
# writing R (target/generated-sources/r), target/resources.ap_ and the config Robolectric reads.
# Argument 1: the resolved class path (maven-dependency-plugin build-classpath).
set -e
cp="$1"
out=target/aar; rm -rf "$out"; mkdir -p "$out" src/main/assets target/classes target/generated-sources/r target/test-classes/com/android/tools
res=(); pkgs=(com.qq.control)
for f in ${cp//:/ }; do
  case "$f" in *.aar) ;; *) continue;; esac
  d="$out/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    grep -rl '<id ' "$d/res" | xargs -r sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
  > target/test-classes/com/android/tools/test_config.properties
