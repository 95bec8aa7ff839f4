#!/bin/bash
# Unpacks the AAR dependencies listed by maven-dependency-plugin, puts their classes on the class paths and
# links their res/ with the app's in one aapt run that writes every R class and target/resources.ap_.
# $1: the flavour's resource folder, linked first so that its values win.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
unpack() { # list file, classes dir
  [ -s "$1" ] || return 0
  tr ':' '\n' < "$1" | while read -r aar; do
    [ -n "$aar" ] || continue
    v=$(basename "$(dirname "$aar")"); a=$(basename "$(dirname "$(dirname "$aar")")")
    g=$(dirname "$(dirname "$(dirname "$aar")")"); g=${g#*repository/}; g=${g//\//.}
    d=$T/aar/${g}_${a}-${v}
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    echo "$d"
  done
}
unpack $T/test-aars.txt $T/test-classes > /dev/null
RES=(-S "$1" -S src/main/res)
PKGS=()
for d in $(unpack $T/aars.txt $T/classes); do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$(basename "$d")" in
    androidx.*) [ -s "$d/R.txt" ] && PKGS+=("$pkg");;
    *) if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); PKGS+=("$pkg");
       elif [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi;;
  esac
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
