#!/bin/bash
# Unpacks the support library AARs, makes R with Debian's aapt and points Robolectric at the result.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-res
res=() pkgs=()
for aar in $T/aar/*.aar; do
  n=$(basename $aar .aar); d=$T/aar-res/$n
  rm -rf $d; mkdir -p $d; unzip -q -o $aar -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  [ -d $d/res ] && res+=(-S $d/res)
  [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
pkgs+=(com.github.jdsjlzx)  # R of the LRecyclerView stand-in (stubs/src/main/res)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S stubs/src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.quatavio.shoppingguide
P
