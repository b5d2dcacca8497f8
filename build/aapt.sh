#!/bin/bash
# Unpacks the aar dependencies (classes into target/classes, test ones into target/test-classes)
# and makes R.java and the resource apk (target/app.ap_) from src/main/res and the aars' res.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for f in $t/aars/*.aar $t/test-aars/*.aar; do
  n=$(basename "$f" .aar) d=$t/aar/$n out=$t/classes
  case $f in $t/test-aars/*) [ -e $t/aars/$n.aar ] && continue; out=$t/test-classes;; esac
  unzip -qo "$f" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
  [ $out = $t/classes ] || continue
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/app.ap_
