#!/usr/bin/env bash
# aapt-package.sh MANIFEST APP_RES AARS_DIR GEN_DIR OUT_APK FRAMEWORK_RES [ASSETS_DIR]
set -euo pipefail
manifest=$1; app_res=$2; aars=$3; gen=$4; out=$5; fw=$6; assets=${7:-}
args=(-S "$app_res"); pkgs=()
if [ -n "$assets" ] && [ -d "$assets" ]; then args+=(-A "$assets"); fi
for d in $(ls -d "$aars"/*/ 2>/dev/null | sort); do
  d=${d%/}; [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  [ -n "$p" ] && pkgs+=("$p")          # every library gets an R class
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
mkdir -p "$gen" "$(dirname "$out")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${args[@]}" -I "$fw" -J "$gen" -F "$out" \
  --extra-packages "$extra" --output-text-symbols "$(dirname "$out")"
