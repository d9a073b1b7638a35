# AARs: classes, <id/> fix, aapt, R.java
set -e
for a;do d=target/${a##*/};unzip -qo $a -d $d;unzip -qo $d/classes.jar -d target/classes;done
sed -i 's/<id /<item type="id" /' target/*.aar/res/values/values.xml
aapt p -fm --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S src/main/res `printf ' -S %s' target/*.aar/res` --extra-packages `sed -n 's/.*package="\([^"]*\)".*/\1/p' target/*.aar/AndroidManifest.xml|paste -sd:` -J target/classes -F target/r.ap_
javac `find target/classes -name R.java`
