#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res for aapt)
# and runs Debian's aapt to make R.java for the app and each library package, and the resource apk
# that Robolectric loads.
set -euo pipefail
target=$1
pkg=$2
base=$(cd "$target/.." && pwd)
aars=$target/aars
unpacked=$target/aar-unpacked
resdirs=$target/aar-res
mkdir -p "$unpacked" "$resdirs" "$target/classes" "$target/generated-sources/r"

packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    chmod -R u+rwX "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
      rm -rf "$resdirs/$name" && cp -r "$dir/res" "$resdirs/$name"
      # aapt v1 does not know two aapt2-only forms found in AAR values files.
      find "$resdirs/$name" -path '*values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"\s*/>#<attr name="\1"/>#g'
    fi
    touch "$dir/.done"
  fi
  chmod -R u+rwX "$target/classes"
  if [ -f "$dir/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -d "$resdirs/$name" -o -n "$(unzip -l "$dir/classes.jar" 2>/dev/null | grep -F "${p//.//}/R\$" | head -1)" ] && packages+=("$p")
  fi
done

# Res of AARs no longer among the dependencies must not reach aapt.
for r in "$resdirs"/*; do [ -f "$aars/$(basename "$r").aar" ] || rm -rf "$r"; done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$pkg" | paste -sd: -)
args=(package -f -m --auto-add-overlay --no-version-vectors
  -M "$base/src/main/AndroidManifest.xml"
  -I /usr/share/android-framework-res/framework-res.apk
  -S "$base/src/main/res")
for r in "$resdirs"/*; do [ -d "$r" ] && args+=(-S "$r"); done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
args+=(-J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/app.ap_")
aapt "${args[@]}"
