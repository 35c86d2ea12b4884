#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the support library AARs that
# copy-dependencies left in target/aars, puts their classes on the class path and runs aapt over
# the app's resources and theirs, writing R for the app and for every library package.
set -e
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-libs $T/res $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  case $(basename "$a") in
    com.android.support.*) out=$T/classes ;;
    *) out=$T/test-libs ;;  # androidx.test parts that Robolectric needs (surefire adds them)
  esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  if [[ $out == $T/classes ]]; then
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/res/resources.apk --extra-packages "$extra"
# The app keeps its own Manifest.java in src/main/java; the libraries need none.
find $T/generated-sources/r -name Manifest.java -delete
