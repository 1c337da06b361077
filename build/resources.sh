#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of each AAR in target/aars on the class path
# (target/classes), and links the app's and the AARs' resources with aapt2 into target/freeswim.ap_,
# keeping the numeric ids that src/main/java/.../R.java gives. The libraries' R classes go to
# target/generated-sources/r; R.java stays the app's R.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/generated-sources/r
links=(); pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$d.zip"; links+=(-R "$d.zip")
  fi
done
# R.java's "public static int name = value;" lines become stable ids: PKG:type/name = 0x...
awk '/static final class/ {t=$5} /public static int/ {n=$4; if (t=="style") gsub("_",".",n);
  printf "net.obtalia.freeswim2025:%s/%s = 0x%08x\n", t, n, $6+0}' \
  src/main/java/net/obtalia/freeswim2025/R.java > $T/ids.txt
aapt2 compile --dir src/main/res -o $T/app.zip
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^androidx.appcompat$' | sort -u | paste -sd: -)
aapt2 link -o $T/freeswim.ap_ -I $FW --manifest src/main/AndroidManifest.xml --stable-ids $T/ids.txt \
  --auto-add-overlay "${links[@]}" -R $T/app.zip --java $T/generated-sources/r \
  --custom-package androidx.appcompat --extra-packages "$extra"
