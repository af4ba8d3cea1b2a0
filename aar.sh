set -e
cd target
res= packages=
for aar in dependency/*.aar; do
    dir=${aar%.aar}
    mkdir -p $dir classes/com/android/tools
    (cd $dir && jar xf ../$(basename $aar))
    [ -f $dir/classes.jar ] && (cd classes && jar xf ../$dir/classes.jar)
    [ -d $dir/res ] && res="$res -S $dir/res"
    packages=$packages:$(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | cut -d'"' -f2)
done
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ --extra-packages ${packages#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=io.cordova.ubuntudrive\n' \
    $PWD/resources.ap_ $(dirname $PWD)/src/main/AndroidManifest.xml > classes/com/android/tools/test_config.properties
