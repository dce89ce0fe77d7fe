#!/usr/bin/env bash
# Runs in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs that
# copy-dependencies left in target/aar: their classes go onto the class path (target/classes, or
# target/test-classes for the test-only ones), their res/ goes to aapt with --extra-packages so that
# the libraries' own R classes exist. Then Debian's aapt makes R and the resources apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/aar $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  n=$(basename "$aar" .aar) d=$t/aar-x/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  case $n in *.monitor-*|*.espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qn "$j" -d "$out"
  done
  if [ $out = $t/classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# The almanac database (manager/HuangliDatabase) is made from its SQL and packed as the asset
# etouch_ecalendar.zip that the app unpacks at its start (common/ZipUtils); a fixed date keeps the zip
# the same from build to build.
mkdir -p $t/assets
rm -f $t/etouch_ecalendar.db
python3 - src/main/sql/etouch_ecalendar.sql $t/etouch_ecalendar.db $t/assets/etouch_ecalendar.zip <<'EOF'
import sqlite3, sys, zipfile
sql, db, out = sys.argv[1:]
c = sqlite3.connect(db)
c.executescript(open(sql, encoding="utf-8").read())
c.commit()
c.execute("vacuum")
c.close()
with zipfile.ZipFile(out, "w") as z:
    z.writestr(zipfile.ZipInfo("etouch_ecalendar.db", (1980, 1, 1, 0, 0, 0)), open(db, "rb").read(), zipfile.ZIP_DEFLATED)
EOF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets -A $t/assets \
  -I "$fw" -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages "$extra"}
