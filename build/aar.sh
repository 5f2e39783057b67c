#!/bin/bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar, jetifies the
# ones built on the old support library, puts their classes on the class path (target/classes,
# or target/test-classes for the test-only ones) and packages the app's and the libraries'
# resources with Debian's aapt into R.java and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
X=$T/aar-x
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $X $T/generated-sources/r
mkdir -p $X/jetified $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# material-dialogs and materialprogressbar still name android.support classes
java -cp "$T/jetifier/*" build/Jetify.java \
  $T/aar/core-0.9.6.0.aar $X/jetified/core-0.9.6.0.aar \
  $T/aar/library-1.4.2.aar $X/jetified/library-1.4.2.aar

RES=()
PACKAGES=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f $X/jetified/$name.aar ] && aar=$X/jetified/$name.aar
  dir=$X/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case $name in
    monitor-*|espresso-idling-resource-*) out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads neither <id name=".."/> nor "@id/" before the id is declared
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$dir/res")
    PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FRAMEWORK --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.torremex.www.denizspa
PROPS
