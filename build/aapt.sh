#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes, and
# links src/main/res with their resources: R for the app, for the other R packages the sources
# import, and for each AAR's package.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/aar
S=""; P="com.galtenor.kxqp.main:com.lormeno.priory:com.android.app.cloudPhone.client"
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -oq $a -d $d
  [ -f $d/classes.jar ] && unzip -oq $d/classes.jar -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  [ -d $d/res ] && { sed -i 's/<id name=/<item type="id" name=/g' $d/res/values/*.xml 2>/dev/null || true; S="$S -S $d/res"; }
  P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages $P
