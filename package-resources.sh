#!/bin/bash
# Links src/main/res, R.java's ids and the bundled npm assets into target/app.apk against the android-all jar in $1.
set -e
r=src/main/java/com/ixdador/mobile/R.java
g=target/res
mkdir -p $g/values $g/raw $g/drawable
awk 'BEGIN { print "<resources>" }
  /final class/ { t = $5 }
  /= 0x/ { if (t == "style") gsub(/_/, ".", $4); sub(/;/, "", $6); print "  <public type=\"" t "\" name=\"" $4 "\" id=\"" $6 "\"/>" }
  END { print "</resources>" }' $r > $g/values/public.xml
find node_modules -name '*.ttf' -o -name '*.png' | while read -r f; do
  n=$(echo "${f%.*}" | tr A-Z/ a-z_ | tr -cd a-z0-9_)
  grep -q " $n = " $r || continue
  case $f in *.ttf) d=raw ;; *) d=drawable ;; esac
  cp "$f" $g/$d/$n.${f##*.}
done
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S $g --auto-add-overlay -I "$1" -F target/app.apk
