# Run by the build: puts each AAR's classes on the class path, then makes R and the resource APK
# with Debian's aapt, and tells Robolectric where they are.
set -e
t=$PWD/target; mkdir -p $t/gen $t/classes/com/android/tools
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] && res+=" -S $d/res"
  pk+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res --extra-packages ${pk#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/resources.ap_
find $t/gen -name Manifest.java -delete
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.beltevex.vocalkeyboard\n' \
  $PWD/src/main/AndroidManifest.xml $t/resources.ap_ > $t/classes/com/android/tools/test_config.properties
