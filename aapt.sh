# AAR classes into target/classes; R and the resource file Robolectric loads.
set -e
cd target
mkdir -p classes/com/android/tools gen x
P=
S=
for a in dependency/*.aar; do
  d=x/$(basename $a)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages ${P#:} -F app.ap_
javac -nowarn -d classes $(find gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' ../src/main/AndroidManifest.xml $PWD/app.ap_ \
  > classes/com/android/tools/test_config.properties
