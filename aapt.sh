#!/bin/bash
# Puts the support library's AARs on the class paths and makes R and the resource APK with aapt.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res=() pkgs=()
for aar in $t/aars/*/*.aar; do
	scope=$(basename $(dirname $aar)) d=$t/aar/$(basename $aar .aar)
	rm -rf $d && unzip -qo $aar -d $d
	out=$t/classes
	[ $scope = test ] && out=$t/test-classes
	[ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out -x 'META-INF/*' 2>/dev/null
	[ $scope = test ] && continue
	[ -d $d/res ] && res+=(-S $d/res)
	pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages $extra \
	-J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.syretro.scanplus.play
P
