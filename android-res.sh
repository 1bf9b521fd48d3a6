#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# target/aar (main: classes to target/classes) and target/aar-test (test only: classes to
# target/test-libs, which Surefire adds), makes R and resources.ap_ with aapt, and tells Robolectric
# where the manifest and resources are.
set -e
t=target
res="-S src/main/res"
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for a in $(find $t/aar $t/aar-test -name '*.aar' | sort); do
    d=${a%.aar}
    [ -d $d ] || unzip -qo $a -d $d
    case $a in
        $t/aar-test/*)
            out=$t/test-libs ;;
        *)
            out=$t/classes
            [ -d $d/res ] && res="$res -S $d/res" ;;
    esac
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f $j ] && unzip -qo $j -d $out -x 'META-INF/*'
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.transition:android.support.v7.cardview \
    -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pelnero.freerecharge\n' \
    $PWD/src/main/AndroidManifest.xml $PWD/$t/resources.ap_ > $t/test-classes/com/android/tools/test_config.properties
