#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs into target/classes, makes R with Debian's aapt
# and writes Robolectric's test_config.properties. Argument: the project's folder.
set -e
cd "$1"
A=target/aar
for f in $A/*.aar; do d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $f -d $d; done
for d in $A/*/; do
  n=$(basename $d)
  if [ "$n" = support-compat ]; then
    unzip -qo $d/classes.jar 'android/support/*' -x 'android/support/v4/os/*' 'android/support/v4/app/INotificationSideChannel*' 'android/support/v4/graphics/drawable/IconCompatParcelizer*' -d target/classes
    continue
  fi
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -x 'META-INF/*' -d target/classes; done
  [ -d $d/res ] && RES="$RES -S $d/res"
done
mkdir -p target/generated-sources/r src/main/assets
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout:androidx.fragment:androidx.recyclerview:androidx.transition:androidx.viewpager2:com.google.android.material:com.sothree.slidinguppanel.library \
  -J target/generated-sources/r -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.android.realgeography.topocache\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
