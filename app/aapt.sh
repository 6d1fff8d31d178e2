#!/bin/bash
# R de la app y de cada biblioteca (un solo juego de ids) y el paquete de recursos
# (target/resources.ap_) que lee Robolectric. Uso: aapt.sh RAIZ DIR_AARS TARGET
set -euo pipefail
raiz="$1"; aars="$2"; t="$3"
fw=/usr/share/android-framework-res/framework-res.apk
res="$t/aar-res"; gen="$t/generated-sources/r"
rm -rf "$res" "$gen"; mkdir -p "$res" "$gen"
args=(); pkgs=()
for d in "$aars"/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$res/$n"
    # aapt 1 no lee <id name="x"/> ni android:lStar (API 31): se arreglan las copias.
    find "$res/$n" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    args+=(-S "$res/$n")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$raiz/src/main/AndroidManifest.xml" \
  -S "$raiz/src/main/res" "${args[@]}" -I "$fw" -J "$gen" -F "$t/resources.ap_" \
  --extra-packages "$extra"
