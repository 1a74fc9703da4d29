#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
# 1. copies src/main/java and each folder of stubs/ into target/generated-sources/app, less the files the pom excludes;
# 2. unpacks the AARs that maven-dependency-plugin copied into target/aars and puts their classes on the class path;
# 3. compiles src/main/res with Debian's aapt into R.java and target/resources.ap_;
# 4. writes the config Robolectric reads to find the app's resources.
set -euo pipefail
excluded="${1:-}"
T=target
FW=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/generated-sources/app" "$T/generated-sources/r"
mkdir -p "$T/generated-sources/app" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
cp -r src/main/java/. "$T/generated-sources/app/"
for d in stubs/*/; do [ -d "$d" ] && cp -r "$d". "$T/generated-sources/app/"; done
for f in $excluded; do rm -f "$T/generated-sources/app/$f"; done
mkdir -p "$T/classes/backend" && cp stubs/server/data.json stubs/server/placeholder.mp4 "$T/classes/backend/" 

res_args=(); packages=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$T/aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    dest="$T/classes"; [[ $name == monitor-* ]] && dest="$T/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$dest" || [ $? = 11 ]; }
    done
  fi
  case $name in support-*|asynclayoutinflater-2*|collections-*|coordinatorlayout-28*|cursoradapter-28*|customview-28*|documentfile-*|drawerlayout-28*|exifinterface-*|interpolator-28*|loader-28*|localbroadcastmanager-*|print-*|slidingpanelayout-*|swiperefreshlayout-28*|versionedparcelable-28*|viewpager-28*|runtime-1*|livedata-1*|livedata-core-1*|viewmodel-1*|monitor-*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra" >/dev/null

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.garmelin.sayedaty
PROPS
