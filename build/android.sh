#!/usr/bin/env bash
# Run by Maven (generate-sources). Android's build steps that Maven lacks: unpacks the AARs that Maven
# copied to target/aars (their classes into target/classes, their res for aapt; the tests' AARs' classes
# into target/test-classes), packages the app's
# resources and assets with Debian's aapt into target/app.ap_ and writes R for the app and for each
# library package, then builds the engine stand-in stubs/rainpass-jni into target/native.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/generated-sources/r $t/native
res=() pkgs=(com.solvelin.rainpass.lib)
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
for aar in $t/test-aars/*.aar; do
  unzip -q -o -p "$aar" classes.jar > $t/test-aar.jar && unzip -q -o $t/test-aar.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/app.ap_
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  stubs/rainpass-jni/rainpass-jni.c -lcrypto -o $t/native/librainpass-jni.so
